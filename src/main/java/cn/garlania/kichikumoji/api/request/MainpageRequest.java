/*
 * Fetches the main page data from /mainpage: getRequest passes any cached copy to fromCache first
 * and then returns the Volley request, and a successful reply overwrites the cache entry before
 * reaching fromServer.
 */
package cn.garlania.kichikumoji.api.request;

import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.api.ApiConfig;
import cn.garlania.kichikumoji.api.listener.ReponseListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public class MainpageRequest extends BaseRequest {
    private static final String BaseRequestURL = ApiConfig.getApiPath() + "/mainpage";
    private ReponseListener reponseListener;

    public static Request make(ReponseListener reponseListener) {
        return new MainpageRequest(reponseListener).getRequest();
    }

    private MainpageRequest(ReponseListener reponseListener){
        this.reponseListener = reponseListener;
        requestURL = makeRequestURL();
    }


    private String requestURL;

    /**
     * Static here, since the URL depends on nothing but the base path, which is fixed when the
     * class loads.
     */
    public static String makeRequestURL() {
        return BaseRequestURL;
    }


    /**
     * Public here, unlike the package-private base version, so code outside this package can also
     * build the request.
     */
    @Override
    public Request getRequest() {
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
