/* Stand-in for CCB's pay SDK (billing, not served by any registry): hands a message to a listener. */
package com.ccb.ccbnetpay.util;

public class SyncMessageReminder implements Runnable {
    private final int what;
    private final String message;
    private final OnSyncMessageReceivedListener listener;

    public SyncMessageReminder(int what, String message, OnSyncMessageReceivedListener listener) {
        this.what = what;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.receivedMessage(what, message);
        }
    }

    public interface OnSyncMessageReceivedListener {
        void receivedMessage(int what, String param);
    }
}
