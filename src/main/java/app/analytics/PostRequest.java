/*
 * Volley request that sends a map as its parameters and delivers the reply to one success
 * listener. The reply is decoded as text and passed through parse, which subclasses override to
 * build other result types.
 */
package app.analytics;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Posts a map as form fields and hands the reply text to its listener.
 */
public class PostRequest extends Request<Object> {

    final Response.Listener listener;
    final Map params;

    public PostRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener listener, Map params) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // For POST and PUT, Volley encodes this map as form fields in the body; the map is
        // returned as given.
        return params;
    }

    /**
     * Turns the reply text into what the listener gets.
     */
    Object parse(String text) throws Exception {
        return text;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header.
            final String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(parse(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object reply) {
        listener.onResponse(reply);
    }
}
