/*
 * Base for GET requests that return text: a subclass supplies the URL and the handlers, and
 * getRequest wraps them in a Volley StringRequest that uses this object as both success and error
 * listener.
 */
package cn.garlania.kichikumoji.api.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public abstract class BaseRequest implements Response.ErrorListener, Response.Listener<String> {

    Request getRequest() {
        return new StringRequest(Request.Method.GET, getRequestURL(), this, this);
    }


    @Override
    public abstract void onResponse(String response);

    @Override
    public abstract void onErrorResponse(VolleyError error);

    public abstract String getRequestURL();
}
