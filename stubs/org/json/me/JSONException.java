/*
 * Stand-in for the JSON library for Java ME (org.json.me), which no registry serves: the members
 * the app calls. Parsing is handed on to Android's org.json.
 */
package org.json.me;

public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
