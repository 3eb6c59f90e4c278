/*
 * Callbacks a request uses to hand over cached text, fresh server text, or a Volley failure.
 */
package cn.garlania.kichikumoji.api.listener;

import com.android.volley.VolleyError;

public interface ReponseListener{
    void volleyError(VolleyError volleyError);

    void fromCache(String response);

    void fromServer(String response);

}
