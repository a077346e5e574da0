/*
 * Callback through which pushed messages are handed to the app.
 */
package com.renrovel.pushmsg;

/** 推送消息的回调接口 */
public interface PushMsgListener {
    void processPushedMessage(PushMessage pushMessage);
}
