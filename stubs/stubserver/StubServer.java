/*
 * Stand-in for the app's server, which can't be had here: a small HTTPS server on this machine,
 * reached through a proxy on this machine that tunnels every CONNECT to it. start() points the
 * app's HTTP at it with the JVM's standard settings (https.proxyHost / https.proxyPort) and trusts
 * the server's self-signed certificate (target/stub.p12, made by the build's keytool step) for any
 * host name. A post with a mobile number is a registration: good details get a new cid and ckey,
 * an empty name, mobile or email is refused with a message. Any other post is the data request:
 * the reply counts the fields it got and the users registered so far.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public final class StubServer {

    private final HttpsServer server;
    private final ServerSocket proxy;
    private int registered;

    private StubServer() throws Exception {
        final char[] password = "stubpass".toCharArray();
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub.p12")) {
            keys.load(in, password);
        }
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> answer(exchange));
        server.start();
        proxy = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        new Thread(this::tunnel).start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    /** Starts the server and its proxy and points the app's HTTP at them. */
    public static StubServer start() throws Exception {
        return new StubServer();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /** Takes each CONNECT and ties the connection to the HTTPS server, whatever host it names. */
    private void tunnel() {
        while (!proxy.isClosed()) {
            try {
                final Socket client = proxy.accept();
                final InputStream in = client.getInputStream();
                // last keeps the last four bytes read, so the loop stops just after the blank line
                // (CR LF CR LF) that ends the CONNECT request, or at end of stream; the request
                // line is never parsed, so unlike a real proxy the host and port it names are
                // ignored and every tunnel goes to the local HTTPS server.
                for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0; ) {
                    last = last << 8 | c;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                final Socket target = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
                new Thread(() -> pipe(client, target)).start();
                new Thread(() -> pipe(target, client)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
        try {
            from.close();
            to.close();
        } catch (IOException e) {
            // already closed
        }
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
