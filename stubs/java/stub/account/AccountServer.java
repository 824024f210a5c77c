// Stand-in for the account server behind MReqPublic: JDK HttpServer on 127.0.0.1.
package stub.account;

import com.common.sdk.m.CommonSdk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvato.open.utils.IiCc;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AccountServer {
    private static final Map<Integer, AccountServer> running = new HashMap<>();
    private final HttpServer server;

    private AccountServer(HttpServer server) { this.server = server; }

    public static synchronized AccountServer start(int port) {
        AccountServer s = running.get(port);
        if (s != null) return s;
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s = new AccountServer(http);
        http.createContext("/login", s::handle);
        http.createContext("/order", s::handle);
        http.start();
        running.put(s.port(), s);
        System.out.println("[account-server] listening on 127.0.0.1:" + s.port());
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        synchronized (AccountServer.class) { running.remove(port()); }
        server.stop(0);
        System.out.println("[account-server] stopped");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), body = read(ex);
        JSONObject out;
        try {
            out = reply(path, new JSONObject(body));
        } catch (JSONException e) {
            out = fail("bad request");
        }
        System.out.println("[account-server] " + ex.getRequestMethod() + " " + path + " " + body + " -> " + out);
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private JSONObject reply(String path, JSONObject in) throws JSONException {
        if (path.startsWith("/login")) {
            String token = in.optString(IiCc.ee(""));
            if (!CommonSdk.getInstance().isIssued(token)) return fail("invalid token");
            JSONObject data = new JSONObject().put("token", token)
                    .put("nickname", "player_" + token.substring(0, Math.min(8, token.length())))
                    .put("headurl", "http://127.0.0.1:" + port() + "/head/" + token + ".png");
            return new JSONObject().put("code", 0).put("data", data);
        }
        if (CommonSdk.getInstance().isPaid(in.optString("order"))) return new JSONObject().put("code", 0);
        return fail("unknown order");
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("code", 1).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
