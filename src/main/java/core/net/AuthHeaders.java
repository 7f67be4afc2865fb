package core.net;

import android.text.TextUtils;

import core.config.AppConfig;
import frame.platform.core.net.ApiClient;

/**
 * Headers of requests made outside Retrofit (downloads).
 */
public class AuthHeaders {
    /**
     * The Authorization value of the signed-in user ("Bearer &lt;token&gt;"), "" without a token.
     */
    public static String getToken() {
        String token = AppConfig.getString(ApiClient.TOKEN_KEY);
        return TextUtils.isEmpty(token) ? "" : "Bearer " + token;
    }
}
