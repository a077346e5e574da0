/*
 * Plain data holder for one push task. KeepSocketThread fills it from the server's JSON payload,
 * and NotificationService rebuilds it field by field from notification intent extras, where the
 * no-argument constructor leaves id null until it is set.
 */
package com.renrovel.pushmsg;

public class PushMessage { 

    /**
     * Boxed Long, so it stays null after the no-argument constructor until assigned.
     */
    public Long id;
    public String largeicon = null;           // 大图标
    public String smallicon = null;           // 小图标
    public String ticker = null;          // tiker，通知栏滚动标题
    public String title = null;               // 标题
    public String message = null;        // 文本
    public String extMsg = null;              // 额外信息，用于自定义处理
    public boolean isProdRecommend = false;   // 是否是商品推荐
    public String pushInfo = null;            // 来源推送信息

    public PushMessage() {}

    public PushMessage(Long id, String largeicon, String smallicon, String ticker, String title, String message
            , String extMsg, String isProdRecStr, String pushInfo) {
        this.id = id;
        this.largeicon = largeicon;
        this.smallicon = smallicon;
        this.ticker = ticker;
        this.title = title;
        this.message = message;
        this.extMsg = extMsg;
        this.pushInfo = pushInfo;

        // Only the exact string "1" sets the flag; "0", "true" or "" all leave it false.
        if (isProdRecStr.equals("1")) {
            isProdRecommend = true;
        } else {
            isProdRecommend = false;
        }
    }


    @Override
    public String toString() {
        return new StringBuffer("")
                .append("id = " + id).append("\n")
                .append("ticker = " + ticker).append("\n")
                .append("title = " + title).append("\n")
                .append("message = " + message).append("\n")
                .append("extMsg = " + extMsg).append("\n")
                .append("largeicon = " + largeicon).append("\n")
                .append("smallicon = " + smallicon).append("\n")
                .append("isProdRecommend = " + isProdRecommend).append("\n")
                .append("pushInfo = " + pushInfo).append("\n")
                .toString();
    }
}
