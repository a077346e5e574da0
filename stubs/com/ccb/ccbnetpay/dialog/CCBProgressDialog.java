/* Stand-in for CCB's pay SDK (billing, not served by any registry): its waiting dialog. */
package com.ccb.ccbnetpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class CCBProgressDialog extends Dialog {
    public CCBProgressDialog(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText("正在支付，请稍候…");
        setContentView(text);
    }

    public void showDialog() {
        show();
    }
}
