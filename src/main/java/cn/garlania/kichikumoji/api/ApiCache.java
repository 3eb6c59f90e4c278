/*
 * Persists API response text in a SharedPreferences file so a request can show the last known
 * result before the network answers. Each key is a fixed prefix plus the MD5 of the request URL
 * followed by any post data, so each URL-only overload of add, check and get behaves exactly like
 * its two-argument form with empty post data.
 */
package cn.garlania.kichikumoji.api;

import cn.garlania.kichikumoji.util.HashUtil;
import cn.garlania.kichikumoji.util.SharedPreferencesHelper;

public class ApiCache {
    private static final String CACHE_FILE_NAME = "API_CACHE";
    private static final String CACHE_KEY__HEAD = "API_CACHE";

    private SharedPreferencesHelper sph;

    private static ApiCache instance;

    public static ApiCache getInstance() {
        if (instance == null) {
            instance = new ApiCache();
        }
        return instance;
    }


    ApiCache(){
        sph = new SharedPreferencesHelper(CACHE_FILE_NAME);
    }

    public void addCache(String RequestUrl, String Value) {
        addCache(RequestUrl, "", Value);
    }

    public void addCache(String RequestUrl, String postData, String Value) {
        String cacheKey = CACHE_KEY__HEAD + HashUtil.md5(RequestUrl + postData);
        sph.set(cacheKey, Value);
    }

    public boolean hasIt(String RequestUrl) {
        return hasIt(RequestUrl, "");
    }

    public boolean hasIt(String RequestUrl, String postData) {
        String cacheKey = CACHE_KEY__HEAD + HashUtil.md5(RequestUrl + postData);
        // True only when the stored string for the key is non-empty; an entry whose value is empty
        // reads as absent.
        return !sph.getStr(cacheKey).equals("");
    }

    public String getCache(String RequestUrl) {
        return getCache(RequestUrl, "");
    }

    public String getCache(String RequestUrl, String postData) {
        String cacheKey = CACHE_KEY__HEAD + HashUtil.md5(RequestUrl + postData);
        return sph.getStr(cacheKey);
    }

    public void cleanCache(){
        sph.clear();
    }
}
