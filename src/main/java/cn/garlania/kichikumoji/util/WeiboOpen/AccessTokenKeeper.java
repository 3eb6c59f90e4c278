/*
 * Saves a Weibo OAuth token's uid, token string and expiry time in a private SharedPreferences
 * file, and rebuilds a token from them.
 */
package cn.garlania.kichikumoji.util.WeiboOpen;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权 token 的本地存储
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "WeiboAccessToken";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    private AccessTokenKeeper() {
    }

    /**
     * A null token is not stored.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (token == null) {
            return;
        }
        // Each write replaces all three values. commit writes synchronously, so a read right after
        // this call sees them.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .commit();
    }

    /**
     * Returns null while no token has been stored.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Only the access-token key decides whether a token exists. If it is stored without the
        // others, uid and expiry fall back to their defaults.
        if (!sp.contains(KEY_ACCESS_TOKEN)) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(sp.getString(KEY_UID, ""));
        token.setToken(sp.getString(KEY_ACCESS_TOKEN, ""));
        // The expiry is restored exactly as stored, and whether it has passed is left to the
        // caller.
        token.setExpiresTime(sp.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }
}
