// Stand-in for the SDK maker's HTTP server (kr_host, and krStandByHost as the stand-by host).
// This class is the plumbing: two ports, routing, the settings file, the record of received
// requests and reset. The SDK endpoints are in SdkApi; other areas add theirs with route(...) from
// their own class, created in install().
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class SdkServer {
    public static final int PRIMARY_PORT = 18080;
    public static final int STANDBY_PORT = 18081;
    public static final String SETTINGS_FILE = "stubs/runner/stub/server/settings.json";

    private static SdkServer instance;

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Runnable> resetHooks = new CopyOnWriteArrayList<>();
    private final List<Req> received = new CopyOnWriteArrayList<>();
    /** Held while a handler runs; SdkApi's methods for tests take it too. */
    final Object lock = new Object();
    private volatile JSONObject settings;
    private HttpServer primary;
    private HttpServer standBy;
    private SdkApi sdk;
    private TeRoutes te;
    private PayRoutes pay;

    /** Answers one request; the result is a Reply, or any other object sent as its JSON. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private SdkServer() {
    }

    /**
     * Starts the server once per JVM. A port that something else already holds is taken to be
     * this server running in another process, and is left alone.
     */
    public static synchronized SdkServer start() {
        if (instance == null) {
            SdkServer server = new SdkServer();
            server.settings = readSettings();
            server.install();
            server.primary = server.listen(PRIMARY_PORT);
            server.standBy = server.listen(STANDBY_PORT);
            instance = server;
        }
        return instance;
    }

    public static SdkServer get() {
        return start();
    }

    /** Runs the server until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("SDK server stand-in on http://127.0.0.1:" + PRIMARY_PORT
                + " and http://127.0.0.1:" + STANDBY_PORT);
        Thread.currentThread().join();
    }

    private void install() {
        sdk = new SdkApi(this);
        te = new TeRoutes(this);
        pay = new PayRoutes(this);
        new ShareRoutes(this);
    }

    public SdkApi sdk() {
        return sdk;
    }

    /** The pay server's side: the receipts it took. */
    public PayRoutes pay() {
        return pay;
    }

    /** The analytics host's side: the events it received. */
    public TeRoutes te() {
        return te;
    }

    /** Adds a handler for a path; a path ending in "/" takes every path below it. */
    public void route(String path, Handler handler) {
        synchronized (lock) {
            routes.put(path, handler);
        }
    }

    /** Runs on reset(), after the record and settings are cleared, to drop an area's state. */
    public void onReset(Runnable hook) {
        resetHooks.add(hook);
    }

    /** The live settings: a change applies to the next request. reset() reads the file again. */
    public JSONObject settings() {
        return settings;
    }

    /** Forgets every account, token and record, reads the settings again and brings both hosts up. */
    public void reset() {
        synchronized (lock) {
            received.clear();
            settings = readSettings();
            for (Runnable hook : resetHooks) {
                hook.run();
            }
        }
        setPrimaryUp(true);
        setStandByUp(true);
    }

    /** Down, the primary port is closed, so connecting to it is refused; the stand-by stays up. */
    public synchronized void setPrimaryUp(boolean up) {
        if (up && primary == null) {
            primary = listen(PRIMARY_PORT);
        } else if (!up && primary != null) {
            primary.stop(0);
            primary = null;
        }
    }

    /** Down, the stand-by port is closed too, so neither host answers. */
    public synchronized void setStandByUp(boolean up) {
        if (up && standBy == null) {
            standBy = listen(STANDBY_PORT);
        } else if (!up && standBy != null) {
            standBy.stop(0);
            standBy = null;
        }
    }

    /** Every request received so far, in order. */
    public List<Req> requests() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    /** The requests received for one path, in order. */
    public List<Req> requests(String path) {
        List<Req> list = new ArrayList<>();
        for (Req req : received) {
            if (req.path.equals(path)) {
                list.add(req);
            }
        }
        return Collections.unmodifiableList(list);
    }

    private static JSONObject readSettings() {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(Paths.get(SETTINGS_FILE)),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SETTINGS_FILE
                    + " (the working directory must be the project root)", e);
        }
    }

    private HttpServer listen(int port) {
        HttpServer[] server = new HttpServer[1];
        // Started from a daemon thread, so that the dispatcher thread is a daemon too and does
        // not keep a test JVM alive.
        Thread starter = new Thread(() -> {
            try {
                HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                httpServer.createContext("/", this::exchange);
                httpServer.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "sdk-server-" + port);
                    t.setDaemon(true);
                    return t;
                }));
                httpServer.start();
                server[0] = httpServer;
            } catch (BindException e) {
                System.out.println("SDK server stand-in: port " + port + " is in use, taken as running");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server[0];
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            received.add(req);
            Object result;
            synchronized (lock) {
                Handler handler = find(req.path);
                result = handler == null ? null : handler.handle(req);
            }
            if (result == null) {
                reply = new Reply(404, "application/json", error(404, "no such path: " + req.path));
            } else if (result instanceof Reply) {
                reply = (Reply) result;
            } else {
                reply = Reply.json(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "application/json", error(500, String.valueOf(e)));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        String best = null;
        if (handler == null) {
            for (String key : routes.keySet()) {
                if (key.endsWith("/") && path.startsWith(key)
                        && (best == null || key.length() > best.length())) {
                    best = key;
                }
            }
        }
        return best == null ? handler : routes.get(best);
    }

    /** The usual SDK error body: {"code":code,"msg":msg}. */
    public static String error(int code, String msg) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        return json.toJSONString();
    }

    /** A reply with its own status and content type. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final String body;

        public Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object body) {
            return new Reply(200, "application/json",
                    body instanceof String ? (String) body
                            : JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect));
        }

        public static Reply html(String title) {
            return new Reply(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h1>" + title + "</h1></body></html>");
        }
    }

    /** One received request: its query, its form or JSON body and its headers. */
    public static final class Req {
        public final String method;
        public final String path;
        public final int port;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers;
        public final String body;
        public final JSONObject json;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            port = ex.getLocalAddress().getPort();
            query = decode(ex.getRequestURI().getRawQuery());
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            json = type.contains("json") && !body.isEmpty() ? JSON.parseObject(body) : null;
            form = json == null ? decode(body) : Collections.emptyMap();
            Map<String, String> headerMap = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headerMap.put(e.getKey().toLowerCase(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            headers = Collections.unmodifiableMap(headerMap);
        }

        /** A parameter from the form body, the query or the JSON body, in that order; null if none. */
        public String param(String name) {
            String value = form.get(name);
            if (value == null) {
                value = query.get(name);
            }
            if (value == null && json != null && json.get(name) != null) {
                value = String.valueOf(json.get(name));
            }
            return value;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** "http://127.0.0.1:<port>" of the port this request came in on. */
        public String base() {
            return "http://127.0.0.1:" + port;
        }

        private static Map<String, String> decode(String text) {
            Map<String, String> map = new LinkedHashMap<>();
            if (text == null || text.isEmpty()) {
                return Collections.unmodifiableMap(map);
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return Collections.unmodifiableMap(map);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + (json != null ? json : form) + " " + query;
        }
    }
}
