/*
 * Searches resources by keyword one page at a time, building
 * /searchresource/<word>/page/<page>/amount/<count>. getRequest passes any cached text stored
 * under that exact URL to fromCache before returning the Volley request; a server reply goes to
 * fromServer as it arrives.
 */
package cn.garlania.kichikumoji.api.request;

import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.api.ApiConfig;
import cn.garlania.kichikumoji.api.listener.ReponseListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchRequest extends BaseRequest {
    private static final String BaseRequestURL = ApiConfig.getApiPath() + "/searchresource/%s/page/%d/amount/%d";
    /**
     * Page size used by the three-argument make; because it is static, setDefPerpage changes it
     * for every later search in the process.
     */
    private static int defPerpage = 36;
    private ReponseListener reponseListener;

    public static Request make(String searchWord, int page, ReponseListener reponseListener) {
        return new SearchRequest(searchWord, page, defPerpage, reponseListener).getRequest();
    }

    public static Request make(String searchWord, int page, int perpage, ReponseListener reponseListener) {
        return new SearchRequest(searchWord, page, perpage, reponseListener).getRequest();
    }

    private SearchRequest(String searchWord, int page, int perpage, ReponseListener reponseListener) {
        this.reponseListener = reponseListener;
        requestURL = makeRequestURL(searchWord, page, perpage);
    }


    private String requestURL;

    public static String makeRequestURL(String searchWord, int page, int perpage) {
        try {
            // Encoded as form data, so spaces become plus signs: searching cat meme for page 2 at
            // 36 per page yields .../searchresource/cat+meme/page/2/amount/36. Every Java platform
            // must support UTF-8, so the catch branch, which would keep the raw word, is not
            // expected to run.
            searchWord = URLEncoder.encode(searchWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format(BaseRequestURL,
                searchWord,
                page,
                perpage);
    }

    public static void setDefPerpage(int defPerpage) {
        SearchRequest.defPerpage = defPerpage;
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
        reponseListener.fromServer(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        reponseListener.volleyError(error);
    }

}
