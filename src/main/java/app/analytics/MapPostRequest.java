/*
 * Posts form fields as PostRequest does, but parses the JSON reply into a Registration instead of
 * passing on the raw text.
 */
package app.analytics;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

import net.mprep.android.ds.Registration;

/**
 * Posts a map and maps the JSON reply onto a {@link Registration}.
 */
public final class MapPostRequest extends PostRequest {

    public MapPostRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener listener, Map params) {
        super(method, url, errorListener, listener, params);
    }

    @Override
    Object parse(String text) throws Exception {
        // getJSONObject throws when "mprep" or its "status" is missing, and PostRequest turns that
        // into a ParseError for the error listener.
        final JSONObject mprep = new JSONObject(text).getJSONObject("mprep");
        final JSONObject status = mprep.getJSONObject("status");
        final Registration registration = new Registration();
        // optString gives "" for absent keys, so {"mprep":{"cid":"7","status":{}}} yields cid "7"
        // and "" for ckey and for every status field.
        registration.mprep.cid = mprep.optString("cid");
        registration.mprep.ckey = mprep.optString("ckey");
        registration.mprep.status.proceed = status.optString("proceed");
        registration.mprep.status.clear = status.optString("clear");
        registration.mprep.status.clearac = status.optString("clearac");
        registration.mprep.status.userMessage = status.optString("userMessage");
        return registration;
    }
}
