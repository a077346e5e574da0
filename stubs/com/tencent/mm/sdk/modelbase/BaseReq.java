/* Stand-in for WeChat's SDK (billing, not served by any registry): a request. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
