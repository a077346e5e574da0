/* Stand-in for the Umeng share service (not served by any registry): the platforms. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
