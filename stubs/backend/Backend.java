/*
 * Serves the app's HTTPS requests from memory. main loads users from a text file and a PKCS12 key,
 * then handle runs every request through route under one class-wide lock. route answers the
 * sign-in forms with a new random session token, serves the two map pages as HTML that call the
 * page's Android object, and returns stored photo bytes by asset path. It answers /service paths
 * only when X-Service-Token maps to a session whose user matches X-Service-Username by name or
 * email. Routes, labels and assets draw ids from one shared counter. Only a route's or label's
 * owner may change or delete it, while visibility 2 lets others view and search it. Distances and
 * other figures are recomputed from the stored points on each reply, using the haversine formula.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the web service behind https://www.routes.example and
 * https://www.tracking-service.example: users from users.txt, routes, labels and photos kept in
 * memory, and the two map pages as plain text pages.
 *
 * <p>Run: java -cp json.jar Backend.java STUBS_DIR [port] (stubs/backend/server.p12 is its key).
 */
public class Backend {
    static final String SITE = "https://www.routes.example";

    /** name -> {name, password, email, facebook} */
    static final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** token -> user name */
    static final Map<String, String> sessions = new HashMap<>();
    /** stored routes, labels and photos by id; each carries its owner */
    static final Map<Integer, JSONObject> routes = new LinkedHashMap<>();
    static final Map<Integer, JSONObject> labels = new LinkedHashMap<>();
    static final Map<Integer, JSONObject> assets = new LinkedHashMap<>();
    static final Map<Integer, byte[]> images = new HashMap<>();
    static int nextId = 1;

    record Reply(int code, String type, byte[] body) {
        static Reply json(JSONObject json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
        static Reply status(int code) {
            return new Reply(code, "text/plain", String.valueOf(code).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        for (String line : Files.readAllLines(dir.resolve("backend/users.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 4 && !f[0].startsWith("#")) {
                users.put(f[0], new JSONObject().put("name", f[0]).put("password", f[1]).put("email", f[2]).put("facebook", f[3]));
            }
        }
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("backend/server.p12").toFile())) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Backend::handle);
        server.start();
        // Ends with the Maven run that started it, so that the next run starts with fresh data.
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
        System.out.println("backend stand-in listening on https://127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Reply reply;
            synchronized (Backend.class) {
                reply = route(exchange, body);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.code(), reply.body().length);
            exchange.getResponseBody().write(reply.body());
        } catch (java.io.IOException e) {
            // the app closed the connection without reading the answer
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> result = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return result;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return result;
    }

    static Reply route(HttpExchange exchange, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String[] p = path.substring(1).split("/");
        switch (path) {
            case "/authenticate": {
                Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
                JSONObject user = users.get(f.get("username"));
                if (user == null || !user.getString("password").equals(f.get("password"))) return Reply.status(403);
                return Reply.json(new JSONObject().put("token", newSession(user)));
            }
            case "/authenticate_facebook": {
                String token = form(new String(body, StandardCharsets.UTF_8)).get("token");
                for (JSONObject user : users.values()) {
                    if (user.getString("facebook").equals(token)) {
                        return Reply.json(new JSONObject().put("email", user.getString("email")).put("token", newSession(user)));
                    }
                }
                return Reply.status(403);
            }
            case "/route/view":
                return page("<pre id='data'></pre><ul id='images'></ul><script>function show() {"
                        + " document.getElementById('data').textContent = Android.getData();"
                        + " if (!Android.getImages) return; var list = document.getElementById('images'); list.innerHTML = '';"
                        + " JSON.parse(Android.getImages()).forEach(function (i) { var li = document.createElement('li');"
                        + " li.textContent = i.join(' '); li.onclick = function () { Android.showImage(i[3]); }; list.appendChild(li); });"
                        + " } show();</script>");
            case "/route/view-upload":
                return page("<pre id='data'></pre><img id='image'><p><input id='lat'> <input id='lng'>"
                        + " <button onclick='move()'>Move</button></p><script>function show() {"
                        + " document.getElementById('data').textContent = Android.getData();"
                        + " document.getElementById('image').src = 'data:image/jpeg;base64,' + Android.getImage();"
                        + " document.getElementById('lat').value = Android.getImageLatitude();"
                        + " document.getElementById('lng').value = Android.getImageLongitude(); }"
                        + " function move() { Android.updateImagePosition(document.getElementById('lat').value,"
                        + " document.getElementById('lng').value); show(); } show();</script>");
        }
        if (p.length == 3 && p[0].equals("asset") && images.containsKey(Integer.valueOf(p[1]))) {
            return new Reply(200, "image/jpeg", images.get(Integer.valueOf(p[1])));
        }
        if (!p[0].equals("service")) return Reply.status(404);

        String caller = sessions.get(exchange.getRequestHeaders().getFirst("X-Service-Token"));
        String name = exchange.getRequestHeaders().getFirst("X-Service-Username");
        if (caller == null || name == null
                || !(name.equals(caller) || name.equals(users.get(caller).getString("email")))) {
            return Reply.status(403);
        }
        String action = p[0] + "/" + p[1] + (p.length > 2 ? "/" + p[2] : "");
        String text = new String(body, StandardCharsets.UTF_8);
        // The JSON bodies are read only when they are declared as JSON.
        if (action.matches("service/(route|label)/(create|update)")
                && !String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/json")) {
            return Reply.status(415);
        }
        switch (action) {
            case "service/route/list": {
                JSONArray list = new JSONArray();
                for (JSONObject r : routes.values()) if (r.getString("owner").equals(caller)) list.put(routeJson(r, caller, false));
                return Reply.json(new JSONObject().put("list", list));
            }
            case "service/route/create": {
                JSONObject in = new JSONObject(text);
                JSONObject r = new JSONObject().put("id", nextId++).put("owner", caller)
                        .put("timestamp", System.currentTimeMillis() / 1000)
                        .put("locations", in.optJSONArray("locations") == null ? new JSONArray() : in.getJSONArray("locations"));
                routes.put(r.getInt("id"), r);
                update(r, in, caller);
                return Reply.json(new JSONObject().put("route", routeJson(r, caller, false)).put("tags", r.getJSONArray("tags")));
            }
            case "service/route/update": {
                JSONObject in = new JSONObject(text);
                JSONObject r = routes.get(in.optInt("id", -1));
                if (r == null || !r.getString("owner").equals(caller)) return Reply.status(404);
                update(r, in, caller);
                return Reply.json(routeJson(r, caller, false));
            }
            case "service/route/match": {
                long ts = Long.parseLong(query.getOrDefault("timestamp", "0"));
                for (JSONObject r : routes.values()) {
                    JSONArray l = r.getJSONArray("locations");
                    if (r.getString("owner").equals(caller) && l.length() > 0
                            && l.getJSONArray(0).getLong(0) <= ts && ts <= l.getJSONArray(l.length() - 1).getLong(0)) {
                        return Reply.json(routeJson(r, caller, true));
                    }
                }
                return Reply.status(404);
            }
            case "service/label/list": {
                JSONArray list = new JSONArray();
                for (JSONObject l : labels.values()) if (l.getString("owner").equals(caller)) list.put(labelJson(l, caller, false));
                return Reply.json(new JSONObject().put("labels", list));
            }
            case "service/label/create": {
                JSONObject l = new JSONObject().put("id", nextId++).put("owner", caller)
                        .put("name", new JSONObject(text).getString("label")).put("visibility", 0);
                labels.put(l.getInt("id"), l);
                return Reply.json(new JSONObject().put("label", labelJson(l, caller, false)));
            }
            case "service/label/update": {
                JSONObject in = new JSONObject(text);
                JSONObject l = labels.get(in.optInt("id", -1));
                if (l == null || !l.getString("owner").equals(caller)) return Reply.status(404);
                l.put("name", in.getString("name")).put("visibility", in.optInt("visibility", 0));
                return Reply.json(labelJson(l, caller, false));
            }
            case "service/image/create":
                return createImage(exchange, body, caller);
            case "service/search": {
                String keyword = query.getOrDefault("keyword", "").toLowerCase();
                JSONArray found = new JSONArray();
                for (JSONObject r : routes.values()) {
                    if (viewable(r, caller) && r.getString("name").toLowerCase().contains(keyword)) found.put(routeJson(r, caller, false));
                }
                JSONArray foundLabels = new JSONArray();
                for (JSONObject l : labels.values()) {
                    if (viewable(l, caller) && l.getString("name").toLowerCase().contains(keyword)) foundLabels.put(labelJson(l, caller, false));
                }
                return Reply.json(new JSONObject().put("list", new JSONArray()
                        .put(new JSONObject().put("class", "result_container").put("type", "keyword").put("list", found))
                        .put(new JSONObject().put("class", "result_container").put("type", "labels").put("list", foundLabels))));
            }
            case "service/user/statistics": {
                List<JSONObject> own = new ArrayList<>();
                for (JSONObject r : routes.values()) if (r.getString("owner").equals(caller)) own.add(r);
                return Reply.json(new JSONObject().put("class", "user").put("id", caller).put("name", caller)
                        .put("aggregations", sum(own)));
            }
        }
        if (p.length == 4 && (action.equals("service/route/details") || action.equals("service/label/details"))) {
            JSONObject item = (p[1].equals("route") ? routes : labels).get(parseId(p[3]));
            if (item == null || !viewable(item, caller)) return Reply.status(404);
            return Reply.json(p[1].equals("route") ? routeJson(item, caller, true) : labelJson(item, caller, true));
        }
        if (p.length == 4 && (action.equals("service/route/delete") || action.equals("service/label/delete"))) {
            Map<Integer, JSONObject> store = p[1].equals("route") ? routes : labels;
            JSONObject item = store.get(parseId(p[3]));
            if (item == null || !item.getString("owner").equals(caller)) return Reply.status(404);
            store.remove(item.getInt("id"));
            for (JSONObject r : routes.values()) remove(r.getJSONArray("labels"), item.getInt("id"));
            return Reply.json(new JSONObject());
        }
        if (p.length == 5 && action.equals("service/image/delete")) {
            JSONObject r = routes.get(parseId(p[3]));
            JSONObject asset = assets.get(parseId(p[4]));
            if (r == null || asset == null || !r.getString("owner").equals(caller) || asset.getInt("route") != r.getInt("id")) {
                return Reply.status(404);
            }
            assets.remove(asset.getInt("id"));
            images.remove(asset.getInt("id"));
            return Reply.json(new JSONObject());
        }
        return Reply.status(404);
    }

    static String newSession(JSONObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.getString("name"));
        return token;
    }

    static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Reply page(String content) {
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>" + content + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static boolean viewable(JSONObject item, String caller) {
        return item.getString("owner").equals(caller) || item.getInt("visibility") == 2;
    }

    static void remove(JSONArray ids, int id) {
        for (int i = ids.length() - 1; i >= 0; i--) if (ids.getInt(i) == id) ids.remove(i);
    }

    /** Takes name, visibility, tags, transports and the caller's labels from what the app sent. */
    static void update(JSONObject r, JSONObject in, String caller) {
        r.put("name", in.getString("name")).put("visibility", in.optInt("visibility", 0))
                .put("tags", in.optJSONArray("tags") == null ? new JSONArray() : in.getJSONArray("tags"))
                .put("transports", in.optJSONArray("transports") == null ? new JSONArray() : in.getJSONArray("transports"));
        JSONArray ids = new JSONArray();
        JSONArray given = in.optJSONArray("labels");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject l = labels.get(parseId(given.getJSONObject(i).optString("id")));
            if (l != null && l.getString("owner").equals(caller)) ids.put(l.getInt("id"));
        }
        r.put("labels", ids);
    }

    static JSONObject routeJson(JSONObject r, String caller, boolean withLocations) {
        int id = r.getInt("id");
        JSONArray routeLabels = new JSONArray();
        for (int i = 0; i < r.getJSONArray("labels").length(); i++) {
            routeLabels.put(labelJson(labels.get(r.getJSONArray("labels").getInt(i)), caller, false));
        }
        JSONObject json = new JSONObject().put("class", "route").put("id", id).put("name", r.getString("name"))
                .put("visibility", r.getInt("visibility")).put("viewable", r.getInt("visibility") == 2)
                .put("editable", r.getString("owner").equals(caller)).put("timestamp", r.getLong("timestamp"))
                .put("aggregations", aggregate(r.getJSONArray("locations"))).put("tags", r.getJSONArray("tags"))
                .put("transports", r.getJSONArray("transports")).put("labels", routeLabels).put("assets", assetsOf(List.of(r)))
                .put("urls", new JSONObject().put("web", SITE + "/share/route/" + id));
        if (withLocations) {
            JSONArray locations = new JSONArray();
            for (Object point : r.getJSONArray("locations")) {
                locations.put(new JSONArray().put(((JSONArray) point).getDouble(4)).put(((JSONArray) point).getDouble(5)));
            }
            json.put("locations", locations);
        }
        return json;
    }

    static JSONObject labelJson(JSONObject l, String caller, boolean details) {
        JSONObject json = new JSONObject().put("class", "label").put("id", l.getInt("id")).put("name", l.getString("name"))
                .put("url", SITE + "/share/label/" + l.getInt("id")).put("visibility", l.getInt("visibility"))
                .put("editable", l.getString("owner").equals(caller));
        if (details) {
            List<JSONObject> members = new ArrayList<>();
            JSONArray list = new JSONArray();
            for (JSONObject r : routes.values()) {
                if (r.getJSONArray("labels").toList().contains(l.getInt("id")) && viewable(r, caller)) {
                    members.add(r);
                    list.put(routeJson(r, caller, false));
                }
            }
            json.put("routes", list).put("assets", assetsOf(members)).put("aggregations", sum(members));
        }
        return json;
    }

    static JSONArray assetsOf(List<JSONObject> owners) {
        JSONArray list = new JSONArray();
        for (JSONObject r : owners) {
            for (JSONObject a : assets.values()) {
                if (a.getInt("route") == r.getInt("id")) {
                    list.put(new JSONObject(a.toMap()).put("class", "asset")
                            .put("thumb", SITE + "/asset/" + a.getInt("id") + "/thumb")
                            .put("image", SITE + "/asset/" + a.getInt("id") + "/image"));
                }
            }
        }
        return list;
    }

    /**
     * Figures of one route from its points [time ms, offset, zone, speed m/s, latitude, longitude,
     * altitude, accuracy]: distance in km, duration and start in s, speeds in m/s, heights in m.
     */
    static JSONObject aggregate(JSONArray points) {
        double distance = 0, maxSpeed = 0, maxHeight = 0, minHeight = 0;
        long duration = 0, start = 0;
        for (int i = 0; i < points.length(); i++) {
            JSONArray pt = points.getJSONArray(i);
            maxSpeed = Math.max(maxSpeed, pt.getDouble(3));
            maxHeight = i == 0 ? pt.getDouble(6) : Math.max(maxHeight, pt.getDouble(6));
            minHeight = i == 0 ? pt.getDouble(6) : Math.min(minHeight, pt.getDouble(6));
            if (i > 0) distance += haversineKm(points.getJSONArray(i - 1), pt);
        }
        if (points.length() > 0) {
            start = points.getJSONArray(0).getLong(0) / 1000;
            duration = points.getJSONArray(points.length() - 1).getLong(0) / 1000 - start;
        }
        return new JSONObject().put("distance", distance).put("duration", duration).put("startTimestamp", start)
                .put("avgSpeed", duration > 0 ? distance * 1000 / duration : 0).put("maxSpeed", maxSpeed)
                .put("maxHeight", maxHeight).put("minHeight", minHeight).put("points", points.length());
    }

    /** Totals over several routes, as a label's or a user's figures. */
    static JSONObject sum(List<JSONObject> members) {
        double distance = 0, maxSpeed = 0, maxHeight = 0, minHeight = 0;
        long duration = 0;
        for (int i = 0; i < members.size(); i++) {
            JSONObject a = aggregate(members.get(i).getJSONArray("locations"));
            distance += a.getDouble("distance");
            duration += a.getLong("duration");
            maxSpeed = Math.max(maxSpeed, a.getDouble("maxSpeed"));
            maxHeight = i == 0 ? a.getDouble("maxHeight") : Math.max(maxHeight, a.getDouble("maxHeight"));
            minHeight = i == 0 ? a.getDouble("minHeight") : Math.min(minHeight, a.getDouble("minHeight"));
        }
        return new JSONObject().put("distance", distance).put("duration", duration).put("maxSpeed", maxSpeed)
                .put("avgSpeed", duration > 0 ? distance * 1000 / duration : 0)
                .put("maxHeight", maxHeight).put("minHeight", minHeight);
    }

    static double haversineKm(JSONArray a, JSONArray b) {
        double lat1 = Math.toRadians(a.getDouble(4)), lat2 = Math.toRadians(b.getDouble(4));
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getDouble(5) - a.getDouble(5));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The multipart form of the app's photo upload: id (route), longitude, latitude, file. */
    static Reply createImage(HttpExchange exchange, byte[] body, String caller) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            fields.put(name, part.substring(split + 4, part.length() - 2));
        }
        JSONObject r = routes.get(parseId(fields.getOrDefault("id", "")));
        if (r == null || !r.getString("owner").equals(caller) || !fields.containsKey("file")) return Reply.status(404);
        JSONObject asset = new JSONObject().put("id", nextId++).put("route", r.getInt("id"))
                .put("latitude", Double.parseDouble(fields.get("latitude")))
                .put("longitude", Double.parseDouble(fields.get("longitude")));
        assets.put(asset.getInt("id"), asset);
        images.put(asset.getInt("id"), fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
        return Reply.json(new JSONObject().put("asset", asset));
    }
}
