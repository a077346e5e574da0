/* Stand-in for WeChat's SDK (billing, not served by any registry): an answer with its code. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
