package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the SDK maker's servers, which can't be had: an HTTP server on 127.0.0.1 that the
 * example and the tests start. A request whose path ends with a registered route gets that route's
 * JSON answer; any other request is kept as a posted event ({"path", "body"}) and answered
 * {"err_code":"OK"}. Routes: get_user_act_event (the user-act events held for the posted userId)
 * and admin/get_debug_act_event (all held user-act events); the ad config server's routes (AdConfigServer).
 * Other modules add theirs with addRoute.
 */
public class StandInServer {

    /** Answers one request: the path and the parsed JSON body (an empty object for none). */
    public interface Route {
        JsonElement answer(String path, JsonObject body);
    }

    private static StandInServer shared;

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<JsonObject> postedEvents = new CopyOnWriteArrayList<>();
    private final Map<String, List<JsonObject>> userActEvents = new ConcurrentHashMap<>();
    private final AdConfigServer adConfigServer = new AdConfigServer(this);

    /** Port 0 takes a free port. */
    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        addRoute("/get_user_act_event", (path, body) -> userActAnswer(
                userActEvents.getOrDefault(body.has("userId") ? body.get("userId").getAsString() : "", new ArrayList<>())));
        addRoute("/admin/get_debug_act_event", (path, body) -> {
            List<JsonObject> all = new ArrayList<>();
            for (List<JsonObject> events : userActEvents.values()) all.addAll(events);
            return userActAnswer(all);
        });
        server.start();
    }

    /** One server for the whole process, started on a free port at the first call. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) shared = new StandInServer(0);
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The ad config server's routes: their config, floors, held configs and ban rules. */
    public AdConfigServer ads() {
        return adConfigServer;
    }

    public void addRoute(String pathSuffix, Route route) {
        routes.put(pathSuffix, route);
    }

    /** Holds a user-act event ({"name", "version", "facebook", "adjust", "firebase"}) for the user. */
    public void addUserActEvent(String userId, JsonObject event) {
        userActEvents.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(event);
    }

    /** The bodies of the events posted to this path, in arrival order. */
    public List<JsonObject> eventsAt(String path) {
        List<JsonObject> bodies = new ArrayList<>();
        for (JsonObject event : postedEvents) {
            if (event.get("path").getAsString().equals(path)) bodies.add(event.getAsJsonObject("body"));
        }
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject userActAnswer(List<JsonObject> events) {
        JsonObject answer = new JsonObject();
        answer.addProperty("err_code", "OK");
        JsonArray array = new JsonArray();
        for (JsonObject event : events) array.add(event);
        answer.add("events", array);
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            String text = bytes.toString(StandardCharsets.UTF_8);
            JsonElement parsed = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String path = exchange.getRequestURI().getPath();

            JsonElement answer = null;
            for (Map.Entry<String, Route> route : routes.entrySet()) {
                if (path.endsWith(route.getKey())) answer = route.getValue().answer(path, body);
            }
            if (answer == null) {
                JsonObject event = new JsonObject();
                event.addProperty("path", path);
                event.add("body", parsed);
                postedEvents.add(event);
                answer = JsonParser.parseString("{\"err_code\":\"OK\"}");
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }
}
