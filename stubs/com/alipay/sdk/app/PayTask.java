/* Stand-in for Alipay's SDK (billing, not served by any registry). No Alipay app or server is
 * reachable, so every payment is answered unpaid (6001, cancelled); only a test's own call to
 * answerPaidForTest makes the next answer 9000. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean nextPaid = false;
    /** The order of the last payment asked for. */
    public static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public static void answerPaidForTest() {
        nextPaid = true;
    }

    /**
     * Returns at once; Alipay's payV2 blocks until the payment ends and must not run on the UI
     * thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", nextPaid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", nextPaid ? "" : "用户中途取消");
        nextPaid = false;
        return result;
    }
}
