/*
 * Stand-in for the JSON library for Java ME (org.json.me), which no registry serves: the members
 * the app calls. Parsing is handed on to Android's org.json.
 */
package org.json.me;

import java.util.Vector;

public class JSONArray {

    /** The elements, nested objects and arrays wrapped. */
    public final Vector myArrayList = new Vector();

    JSONArray(org.json.JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            myArrayList.addElement(JSONObject.wrap(array.opt(i)));
        }
    }

    public Object get(int index) throws JSONException {
        if (index < 0 || index >= myArrayList.size()) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return myArrayList.elementAt(index);
    }

    @Override
    public String toString() {
        // Gives Vector's own text, such as [a, b], not JSON text as the library's JSONArray does,
        // so strings come out without quotes and elements are set apart by a comma and a space.
        return myArrayList.toString();
    }
}
