/*
 * Stand-in for the JSON library for Java ME (org.json.me), which no registry serves: the members
 * the app calls. Parsing is handed on to Android's org.json.
 */
package org.json.me;

public class JSONObject {

    /** The value that a JSON null reads as. */
    public static final Object NULL = org.json.JSONObject.NULL;

    final org.json.JSONObject json;

    public JSONObject(String source) throws JSONException {
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    /**
     * The value of the key, nested objects and arrays wrapped; throws when the key is missing.
     */
    public Object get(String key) throws JSONException {
        try {
            // Each call wraps anew, so two reads of the same nested key give two different
            // objects, while the library's JSONObject hands back the one object it stored.
            return wrap(json.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
