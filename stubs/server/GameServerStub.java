// Stand-in for the game's server (the PHP scripts and the content hosts), used by tests and the
// runner. It is not the real server: a small HTTP server on loopback that keeps its own state in
// memory and computes each answer from the request and that state.
//   POST/GET <base>/serverside/<script>  -> the scripts (StubScripts)
//   GET      <base>/contentnp/<path>     -> icons, image.jpg/image.enc files, statics/tags_<lang>.json (StubCatalog)
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public final class GameServerStub {
    /** One HTTP answer. */
    record Reply(int status, String type, byte[] body, Map<String, String> headers) {
        static Reply json(int status, JsonObject j) {
            return new Reply(status, "application/json; charset=utf-8", j.toString().getBytes(StandardCharsets.UTF_8), Map.of());
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final StubCatalog catalog;
    private final StubScripts scripts;
    private volatile boolean failing;

    private GameServerStub(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        long now = System.currentTimeMillis();
        // content URLs name the app's content host (NetworkManager.storageUrl); puzzleplus.server routes them here
        catalog = new StubCatalog("https://cdn.example", now);
        scripts = new StubScripts(catalog, now);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static GameServerStub start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new GameServerStub(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** E.g. "http://127.0.0.1:12345". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: the server reports a subscription of this sku until expiresAtMillis (<= 0 removes it). */
    public void setSubscription(String sku, long expiresAtMillis) {
        scripts.setSubscription(sku, expiresAtMillis);
    }

    /** Test hook: the account ("anon" without sign-in) wins a gift card; its blitz data lists it, and once as new. */
    public void awardCard(String account, String code, String nominal) {
        scripts.awardCard(account, code, nominal);
    }

    /** Test hook: the feedback received, one entry per feedback.php call ("key=value&..." of its URL query). */
    public List<String> feedbackReceived() {
        return scripts.feedbackReceived();
    }

    /** Test hook: the next request carrying a token answers {"error":"auth"} once (a later request with the same token is accepted again). */
    public void setTokenExpired(boolean expired) {
        scripts.setTokenExpired(expired);
    }

    /** Test hook: while on, every request that is not a token exchange answers {"error":"auth"}. */
    public void setRefusingAuth(boolean refusing) {
        scripts.setRefusingAuth(refusing);
    }

    /** Test hook: adds a free pack of one image, carrying the given tags (space separated), to a category. */
    public void addPack(String id, String name, String cat, String imgTags) {
        synchronized (scripts) {
            catalog.add(id, name, cat, "free", 0, imgTags);
        }
    }

    /** Test hook: while set, every script answers HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public static void main(String[] args) throws InterruptedException {
        GameServerStub server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Reply r;
            try {
                if (path.startsWith("/serverside/")) {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    r = failing ? error(500, "server", "failing (test hook)")
                            : scripts.call(path.substring("/serverside/".length()), query(ex.getRequestURI().getRawQuery()), body);
                } else if (path.startsWith("/contentnp/") && List.of("GET", "HEAD").contains(ex.getRequestMethod())) {
                    r = catalog.content(path.substring("/contentnp/".length()));
                } else {
                    r = null;
                }
            } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
                r = error(400, "bad_request", String.valueOf(e.getMessage()));
            } catch (RuntimeException e) {
                r = error(500, "server", e.toString());
            }
            if (r == null) r = error(404, "not_found", path);
            ex.getResponseHeaders().set("Content-Type", r.type());
            r.headers().forEach(ex.getResponseHeaders()::set);
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(r.status(), head || r.body().length == 0 ? -1 : r.body().length);
            if (!head) ex.getResponseBody().write(r.body());
        } finally {
            ex.close();
        }
    }

    private static Reply error(int status, String code, String text) {
        return Reply.json(status, StubJson.err(code, text));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }
}
