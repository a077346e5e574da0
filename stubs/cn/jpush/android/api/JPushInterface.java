/* Stand-in for the JPush service (not served by any registry). An alias is checked against the
 * service's rules and answered through the callback: 0 when accepted, 6003 for characters outside
 * letters, digits, Chinese and _@!#$&*+=.|, 6004 for more than 40 bytes. */
package cn.jpush.android.api;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class JPushInterface {
    public static final int ERROR_ALIAS_INVALID = 6003;
    public static final int ERROR_ALIAS_TOO_LONG = 6004;

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        int code = 0;
        if (alias == null || !alias.matches("[\\w@!#$&*+=.|\\u4e00-\\u9fa5]*")) {
            code = ERROR_ALIAS_INVALID;
        } else if (alias.getBytes(StandardCharsets.UTF_8).length > 40) {
            code = ERROR_ALIAS_TOO_LONG;
        }
        if (callback != null) {
            // The callback runs at once on the calling thread, before setAlias returns; JPush
            // answers later, once its server replies.
            callback.gotResult(code, alias, null);
        }
    }
}
