/*
 * Fetches the collection list from /collection using the same cache-then-network sequence:
 * getRequest passes any cached text to fromCache before returning the Volley request, and each
 * successful reply is stored unchanged in ApiCache before fromServer receives it.
 */
package cn.garlania.kichikumoji.api.request;

import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.api.ApiConfig;
import cn.garlania.kichikumoji.api.listener.ReponseListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public class CollectionRequest extends BaseRequest {
    /**
     * Fixed at class load from ApiConfig, so the URL, and with it the cache key, stays the same
     * for the life of the process.
     */
    private static final String BaseRequestURL = ApiConfig.getApiPath() + "/collection";
    private ReponseListener reponseListener;

    public static Request make(ReponseListener reponseListener) {
        return new CollectionRequest(reponseListener).getRequest();
    }

    private CollectionRequest(ReponseListener reponseListener){
        this.reponseListener = reponseListener;
        requestURL = makeRequestURL();
    }


    private String requestURL;

    public String makeRequestURL() {
        return BaseRequestURL;
    }


    @Override
    Request getRequest() {
        if (ApiCache.getInstance().hasIt(getRequestURL())) {
            reponseListener.fromCache(ApiCache.getInstance().getCache(getRequestURL()));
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
