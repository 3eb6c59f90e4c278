/*
 * Fetches one collection by number from /collection/<number>. make builds the object and calls
 * getRequest, which first passes any cached text to fromCache on the calling thread, then returns
 * a Volley request that the caller must still enqueue. A successful reply is parsed as JSON,
 * tagged with a requestID field holding the collection number, stored in ApiCache under the URL,
 * and sent to fromServer.
 */
package cn.garlania.kichikumoji.api.request;

import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.api.ApiConfig;
import cn.garlania.kichikumoji.api.listener.ReponseListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionItemRequest extends BaseRequest {
    /**
     * Evaluated once when the class loads, so changing the kichikumoji.api property afterwards
     * does not change this URL.
     */
    private static final String BaseRequestURL = ApiConfig.getApiPath() + "/collection";
    private ReponseListener reponseListener;

    public static Request make(String collectionNum, ReponseListener reponseListener) {
        return new CollectionItemRequest(collectionNum, reponseListener).getRequest();
    }

    private CollectionItemRequest(String collectionNum, ReponseListener reponseListener){
        this.reponseListener = reponseListener;
        requestURL = makeRequestURL(collectionNum);
        this.collectionNum = collectionNum;
    }


    private String requestURL;
    String collectionNum;

    public String makeRequestURL(String collectionNum) {
        // For collectionNum 42 this gives the API path followed by /collection/42.
        return BaseRequestURL + '/' + collectionNum;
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
        try {
            JSONObject json = new JSONObject(response);
            json.put("requestID", collectionNum);
            response = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not a JSON object is reported through volleyError and is neither
            // cached nor sent to fromServer.
            onErrorResponse(new VolleyError(e));
            return;
        }
        ApiCache.getInstance().addCache(requestURL, response);
        reponseListener.fromServer(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        reponseListener.volleyError(error);
    }
}
