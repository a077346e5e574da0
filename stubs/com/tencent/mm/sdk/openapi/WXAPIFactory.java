/* Stand-in for WeChat's SDK (billing, not served by any registry). No WeChat app is reachable, so a
 * payment request is answered unpaid (user cancel) at once: the app's wxapi.WXPayEntryActivity is
 * opened with the answer, as WeChat would open it. Only a test's own call to answerPaidForTest
 * makes the next answer paid. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static boolean nextPaid = false;
    /** The last API made, with what was asked of it. */
    public static StandInApi lastApi;

    public static IWXAPI createWXAPI(Context context, String appId) {
        lastApi = new StandInApi(context, appId);
        return lastApi;
    }

    public static void answerPaidForTest() {
        nextPaid = true;
    }

    public static class StandInApi implements IWXAPI {
        private final Context context;
        public final String appId;
        public String registeredAppId;
        public BaseReq lastReq;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            int code = nextPaid ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL;
            nextPaid = false;
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, code);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only intents that carry this stub's own extra, as sendReq builds them, are handled;
            // WeChat's SDK reads the answer that WeChat itself puts in the intent.
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
