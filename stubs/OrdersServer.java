/*
 * Stand-in for the shop's orders server, for trying and testing the app on this machine; not the
 * real one. `java stubs/OrdersServer.java PORT KEY` listens on 127.0.0.1:PORT, keeps all in memory.
 * POST /order (id, total, name, amount, url; id and total default to the place in the queue),
 * /message (title, text; sent once), /update (version, url, sha), /alert (sound, repeat).
 * GET /orders?after=N&since=S with header X-Key (else 401) answers the orders after place N;
 * "since" names this run, and a position from another run starts at the front of the queue.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrdersServer {

    static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    static final List<String> orders = new ArrayList<>();
    static final Map<String, Map<String, String>> given = new HashMap<>(Map.of("/alert", Map.of("sound", "bell", "repeat", "1")));

    public static void main(String[] args) throws IOException {
        String key = args[1];
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        s.createContext("/", x -> {
            try {
                synchronized (OrdersServer.class) { handle(x, key); }
            } catch (RuntimeException e) {
                answer(x, 400, "bad request: " + e + "\n");
            }
        });
        s.start();
        System.out.println("orders server on http://127.0.0.1:" + args[0] + ", run " + RUN);
    }

    static void handle(HttpExchange x, String key) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> f = form("POST".equals(x.getRequestMethod())
                ? new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : x.getRequestURI().getRawQuery());
        if (path.equals("/orders") && !key.equals(x.getRequestHeaders().getFirst("X-Key"))) {
            answer(x, 401, "{\"error\":\"wrong key\"}");
        } else if (path.equals("/orders")) {
            int after = RUN.equals(f.get("since")) ? Math.max(0, Integer.parseInt(f.get("after"))) : 0;
            StringBuilder b = new StringBuilder("{\"orders\":[");
            for (int i = after; i < orders.size(); i++) b.append(i > after ? "," : "").append(orders.get(i));
            Map<String, String> alert = given.get("/alert"), message = given.remove("/message"), update = given.get("/update");
            b.append("],\"after\":").append(orders.size()).append(",\"since\":").append(quote(RUN))
                    .append(",\"sound\":").append(quote(alert.get("sound")))
                    .append(",\"repeat\":").append(Integer.parseInt(alert.get("repeat")));
            if (message != null) b.append(",\"message\":").append(object(message, "title", "text"));
            if (update != null) b.append(",\"update\":").append(object(update, "version", "url", "sha"));
            answer(x, 200, b.append('}').toString());
        } else if (path.equals("/order")) {
            String seq = Integer.toString(orders.size() + 1);
            orders.add("{\"id\":" + Long.parseLong(f.getOrDefault("id", seq))
                    + ",\"total\":" + Long.parseLong(f.getOrDefault("total", seq))
                    + "," + object(f, "name", "amount", "url").substring(1));
            answer(x, 200, seq + "\n");
        } else if (path.matches("/(message|update|alert)")) {
            if (path.equals("/alert")) Integer.parseInt(f.get("repeat"));
            given.put(path, f);
            answer(x, 200, "ok\n");
        } else {
            answer(x, 404, "not found\n");
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String object(Map<String, String> m, String... names) {
        StringBuilder b = new StringBuilder("{");
        for (String n : names) b.append(b.length() > 1 ? "," : "").append(quote(n)).append(':').append(quote(m.getOrDefault(n, "")));
        return b.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    static void answer(HttpExchange x, int code, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }
}
