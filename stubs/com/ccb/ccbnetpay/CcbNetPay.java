/* Stand-in for CCB's pay SDK (billing, not served by any registry). No CCB app or server is
 * reachable, so every payment is answered unpaid through the listener, on the UI thread, and the
 * waiting dialog is closed. */
package com.ccb.ccbnetpay;

import android.app.Activity;

import com.ccb.ccbnetpay.dialog.CCBProgressDialog;
import com.ccb.ccbnetpay.util.SyncMessageReminder;

public class CcbNetPay {
    public static final String UNPAID_MESSAGE = "未能连接建行支付，支付未完成";

    private final Activity activity;
    private final SyncMessageReminder.OnSyncMessageReceivedListener listener;
    private final CCBProgressDialog dialog;

    public CcbNetPay(Activity activity, SyncMessageReminder.OnSyncMessageReceivedListener listener,
                     CCBProgressDialog dialog) {
        this.activity = activity;
        this.listener = listener;
        this.dialog = dialog;
    }

    /**
     * params is ignored here; CCB's SDK starts the payment it describes.
     */
    public void doStartApp(String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                new SyncMessageReminder(1, UNPAID_MESSAGE, listener).run();
            }
        });
    }
}
