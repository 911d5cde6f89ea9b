// Replacement for the app's API server, which the build cannot have: a small in-memory HTTP server on 127.0.0.1
// (JDK HttpServer + Gson) serving the endpoints of ApiService and HangUpApi. Every answer is computed from its state
// and the request: controllers with their key layouts, collect, like, rename, delete, upload, bind, the controller in
// use, the start notice, the hang-up state and statistics reports.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    public static final int PORT = 18080;
    /** The manual hang-up window started by hangup/start, in seconds. */
    public static final int HANG_UP_WINDOW = 3600;
    private final Gson gson = new Gson();
    private HttpServer server;
    public final Map<Integer, JsonObject> controllers = new LinkedHashMap<>();
    public final Map<String, int[]> boundControllers = new HashMap<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public JsonObject tip;
    public JsonObject hangUp = hangUpState(0, 0, true);
    public int usedControllerId = -1;
    private int nextId = 1;

    public synchronized ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject hangUpState(int state, int remaining, boolean auto) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("remaining_time", remaining);
        o.addProperty("auto", auto);
        return o;
    }

    /** Adds a controller: type 0 keyboard, 1 gamepad; mine or shared by others; layout as the app sends it. */
    public synchronized int addController(String name, int type, boolean mine, JsonObject layout) {
        int id = nextId++;
        JsonObject c = new JsonObject();
        c.addProperty("controllerID", id);
        c.addProperty("controllerName", name);
        c.addProperty("controllerType", type);
        c.addProperty("mine", mine);
        c.addProperty("isCollection", false);
        c.addProperty("isLike", false);
        c.addProperty("thumbUpNum", 0);
        c.addProperty("verifyStatus", 0);
        layout = layout == null ? new JsonObject() : layout.deepCopy();
        layout.addProperty("id", id);
        layout.addProperty("name", name);
        c.add("layout", layout);
        controllers.put(id, c);
        return id;
    }

    public synchronized void setTip(int id, String title, String content) {
        tip = new JsonObject();
        tip.addProperty("id", id);
        tip.addProperty("title", title);
        tip.addProperty("content", content);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                String[] kv = part.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject result;
        try {
            JsonElement body = ex.getRequestMethod().equals("POST") && ex.getRequestHeaders().containsKey("Content-Type")
                    ? JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) : null;
            synchronized (this) {
                result = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), query(ex), body);
            }
        } catch (RuntimeException e) {
            result = answer(500, String.valueOf(e.getMessage()), null);
        }
        byte[] bytes = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject controller(int id) {
        JsonObject c = controllers.get(id);
        if (c == null) {
            throw new IllegalArgumentException("no controller " + id);
        }
        return c;
    }

    private JsonObject route(String route, Map<String, String> q, JsonElement body) {
        JsonObject b = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (route) {
            case "POST /stat":
                Map<String, String> report = new HashMap<>();
                b.entrySet().forEach(e -> report.put(e.getKey(), e.getValue().getAsString()));
                reports.add(report);
                return answer(0, "ok", null);
            case "GET /tip":
                return tip == null ? answer(0, "no tip", null) : answer(0, "ok", tip);
            case "GET /controller/bind": {
                int[] bound = boundControllers.get(q.get("game_id"));
                JsonObject data = new JsonObject();
                data.addProperty("keyboardId", bound == null ? 0 : bound[0]);
                data.addProperty("keyboardType", bound == null ? 0 : bound[1]);
                data.addProperty("is_bind_keyboard", bound != null);
                return answer(0, "ok", data);
            }
            case "POST /controller/bind": {
                String game = b.get("game_id").getAsString();
                if (b.get("do_operation").getAsInt() == 1) {
                    controller(b.get("keyboard_id").getAsInt());
                    boundControllers.put(game, new int[]{b.get("keyboard_id").getAsInt(), b.get("keyboard_type").getAsInt()});
                } else {
                    boundControllers.remove(game);
                }
                return answer(0, "ok", null);
            }
            case "POST /controller/used":
                usedControllerId = b.get("id").getAsInt();
                return answer(0, "ok", null);
            case "GET /controller/list":
                return answer(0, "ok", gson.toJsonTree(list(Integer.parseInt(q.get("type")), q.get("keyword"),
                        Integer.parseInt(q.get("offset")), Integer.parseInt(q.get("limit")))));
            case "POST /controller/collect":
                controller(b.get("fileId").getAsInt()).addProperty("isCollection", b.get("isColl").getAsBoolean());
                return answer(0, "ok", null);
            case "POST /controller/like": {
                JsonObject c = controller(b.get("fileId").getAsInt());
                c.addProperty("isLike", true);
                c.addProperty("thumbUpNum", c.get("thumbUpNum").getAsInt() + 1);
                return answer(0, "ok", null);
            }
            case "POST /controller/delete": {
                JsonObject c = controller(Integer.parseInt(q.get("id")));
                if (!c.get("mine").getAsBoolean()) {
                    return answer(403, "not yours", null);
                }
                controllers.remove(c.get("controllerID").getAsInt());
                return answer(0, "ok", null);
            }
            case "POST /controller/rename": {
                JsonObject c = controller(Integer.parseInt(q.get("id")));
                c.addProperty("controllerName", q.get("name"));
                c.getAsJsonObject("layout").addProperty("name", q.get("name"));
                return answer(0, "ok", null);
            }
            case "POST /controller/upload": {
                JsonObject c = controller(b.get("fileId").getAsInt());
                if (c.get("verifyStatus").getAsInt() == 1) {
                    return answer(409, "under review", null);
                }
                c.addProperty("verifyStatus", 1);
                c.addProperty("controllerName", b.get("name").getAsString());
                return answer(0, "ok", null);
            }
            case "GET /controller/keyboard":
            case "GET /controller/handle":
                return answer(0, "ok", controller(Integer.parseInt(q.get("id"))).get("layout"));
            case "POST /controller/keyboard":
            case "POST /controller/handle": {
                int id = b.has("id") ? b.get("id").getAsInt() : 0;
                String name = b.has("name") ? b.get("name").getAsString() : "";
                int type = route.endsWith("keyboard") ? 0 : 1;
                if (id <= 0 || !controllers.containsKey(id)) {
                    id = addController(name, type, true, b);
                } else {
                    b.addProperty("id", id);
                    controller(id).add("layout", b);
                    controller(id).addProperty("controllerName", name);
                }
                return answer(0, "ok", controller(id).get("layout"));
            }
            case "GET /hangup/state":
                return answer(0, "ok", hangUp);
            case "POST /hangup/start":
                hangUp = hangUpState(1, HANG_UP_WINDOW, false);
                return answer(0, "ok", hangUp);
            default:
                return answer(404, "unknown " + route, null);
        }
    }

    /** Type 0 recommended (others' shared ones), 1 mine, 2 collected; a keyword keeps names that contain it. */
    private List<JsonObject> list(int type, String keyword, int offset, int limit) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : controllers.values()) {
            boolean mine = c.get("mine").getAsBoolean();
            boolean match = type == 0 ? !mine : type == 1 ? mine : c.get("isCollection").getAsBoolean();
            if (match && (keyword == null || c.get("controllerName").getAsString().contains(keyword))) {
                JsonObject row = c.deepCopy();
                row.remove("layout");
                rows.add(row);
            }
        }
        return rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size()));
    }
}
