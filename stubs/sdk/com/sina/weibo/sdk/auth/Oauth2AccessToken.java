// Stand-in for the Weibo SDK's Oauth2AccessToken, for running this app off a phone: a token, the
// user id it belongs to, and when it expires (milliseconds since the epoch).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private String token;
    private String uid;
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    /**
     * Reads "access_token", "uid" and "expires_in" (seconds from now, as a number or a string).
     * Returns null when the bundle is null or has no access_token. A missing or unreadable
     * expires_in leaves the expiry time at 0.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String accessToken = bundle.getString("access_token");
        if (accessToken == null || accessToken.length() == 0) {
            return null;
        }
        Oauth2AccessToken result = new Oauth2AccessToken();
        result.setToken(accessToken);
        result.setUid(bundle.getString("uid"));
        Object expiresIn = bundle.get("expires_in");
        long seconds = -1;
        if (expiresIn instanceof Number) {
            seconds = ((Number) expiresIn).longValue();
        } else if (expiresIn instanceof String) {
            try {
                seconds = Long.parseLong(((String) expiresIn).trim());
            } catch (NumberFormatException e) {
                seconds = -1;
            }
        }
        if (seconds >= 0) {
            result.setExpiresTime(System.currentTimeMillis() + seconds * 1000L);
        }
        return result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
