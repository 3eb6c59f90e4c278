/*
 * Fetches hot search tags from /hot?num=<limit>, with a limit of 10 unless make is given another.
 * getRequest always calls fromCache exactly once before returning the Volley request: with the
 * cached text for this URL if there is any, otherwise with a built-in list. Because the limit is
 * part of the URL, each limit has its own cache entry.
 */
package cn.garlania.kichikumoji.api.request;

import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.api.ApiConfig;
import cn.garlania.kichikumoji.api.listener.ReponseListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public class HotTagRequest extends BaseRequest {

    private static final String BaseRequestURL = ApiConfig.getApiPath() + "/hot";
    private ReponseListener reponseListener;

    public static Request make(ReponseListener reponseListener) {
        return new HotTagRequest(reponseListener).getRequest();
    }

    public static Request make(int limitNum,ReponseListener reponseListener) {
        return new HotTagRequest(reponseListener).setLimitNum(limitNum).getRequest();
    }

    private HotTagRequest(ReponseListener reponseListener) {
        this.reponseListener = reponseListener;
        requestURL = makeRequestURL();
    }

    private String requestURL;
    /**
     * Field initializers run before the constructor body, so the constructor's makeRequestURL
     * already sees 10 and produces the /hot?num=10 URL.
     */
    private int limitNum = 10;

    /**
     * Rebuilds the URL, so it has to run before getRequest for the new limit to reach both the
     * cache lookup and the request; make(int, listener) calls them in that order.
     */
    public HotTagRequest setLimitNum(int limitNum) {
        this.limitNum = limitNum;
        requestURL = makeRequestURL();
        return this;
    }

    public String makeRequestURL() {
        return BaseRequestURL + "?num=" + limitNum;
    }

    /**
     * Fallback reply with ten tags and Count 10, used whatever limitNum is.
     */
    String defReponse = ""
            + "{\"hotTagList\":["
            + "{\"content\":\"猫\"},"
            + "{\"content\":\"斗图\"},"
            + "{\"content\":\"皮卡丘\"},"
            + "{\"content\":\"丑\"},"
            + "{\"content\":\"金馆长\"},"
            + "{\"content\":\"萝莉\"},"
            + "{\"content\":\"小s\"},"
            + "{\"content\":\"尔康\"},"
            + "{\"content\":\"张学友\"},"
            + "{\"content\":\"宝宝\"}"
            + "],\"Count\":10}";

    @Override
    public Request getRequest() {
        if (ApiCache.getInstance().hasIt(getRequestURL())) {
            reponseListener.fromCache(ApiCache.getInstance().getCache(getRequestURL()));
        } else {
            // 没有缓存时先返回默认的热门标签
            reponseListener.fromCache(defReponse);
        }
        return super.getRequest();
    }

    @Override
    public String getRequestURL() {
        return requestURL;
    }

    @Override
    public void onResponse(String response) {
        ApiCache.getInstance().addCache(requestURL, response);
        reponseListener.fromServer(response);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        reponseListener.volleyError(error);
    }

}
