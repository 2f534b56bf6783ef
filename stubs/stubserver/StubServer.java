/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine. The
 * app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort), so any path it posts to
 * lands here. A post with a mobile number is a registration: good details get a new cid and ckey,
 * an empty name, mobile or email is refused with a message. Any other post is the data request:
 * the reply counts the fields it got and the users registered so far.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class StubServer {

    private int registered;

    /** Starts the server on the loopback port given, 0 for any free one. */
    public static HttpServer start(int port) throws IOException {
        final StubServer stub = new StubServer();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> stub.answer(exchange));
        server.start();
        return server;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        final Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply;
        try {
            reply = form.containsKey("mobile") ? register(form) : new JSONObject().put("fields", form.size()).put("registered", registered);
        } catch (Exception e) {
            throw new IOException(e);
        }
        final byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject register(Map<String, String> form) throws Exception {
        // The name's field key is hidden in the app; ask the app's own class for it.
        final Method key = Class.forName("app.analytics.RegistrationConfirmFragment").getDeclaredMethod("decodeString", int.class, int.class, int.class);
        key.setAccessible(true);
        final String name = form.get(key.invoke(null, -34, 7, 37));
        String message = "";
        if (name == null || name.trim().isEmpty()) {
            message = "Please enter your name";
        } else if (form.get("mobile").replaceFirst("^91", "").trim().isEmpty()) {
            message = "Please enter your mobile number";
        } else if (form.get("email") == null || form.get("email").trim().isEmpty()) {
            message = "Please enter your email";
        }
        final JSONObject status = new JSONObject().put("proceed", String.valueOf(message.isEmpty()))
                .put("clear", "false").put("clearac", "false").put("userMessage", message);
        final JSONObject mprep = new JSONObject().put("status", status);
        if (message.isEmpty()) {
            registered++;
            mprep.put("cid", "C" + registered).put("ckey", UUID.randomUUID().toString());
        }
        return new JSONObject().put("mprep", mprep);
    }
}
