// Stand-in for the company's server, for tests and local runs: not the real service.
package in.solvora.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the company's server, which can't be had here: not the real service. It answers
 * the calls of in.solvora.io over HTTP on loopback, from the clients, employees, trips and cabs
 * of stubs/data.json, and keeps what the app sends in memory.
 */
public class StubServer {

    private static final Gson GSON = new Gson();
    private static final List<String> STATUS_ORDER = Arrays.asList("waiting", "boarded", "reached");

    /** Session tokens that the session check was called with. */
    public final List<String> checkedTokens = new CopyOnWriteArrayList<>();
    /** Help alerts, in the order raised. */
    public final List<Alert> alerts = new CopyOnWriteArrayList<>();

    private final JsonObject data;
    private final long startedAt = System.currentTimeMillis();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> tripStatus = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        try (FileReader reader = new FileReader("stubs/data.json")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server at " + new StubServer(8080).url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            body = answer(exchange, exchange.getRequestURI().getPath().substring(1));
        } catch (Refusal refusal) {
            code = refusal.code;
            body = refusal.getMessage();
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(HttpExchange exchange, String path) throws Exception {
        String apiToken = exchange.getRequestHeaders().getFirst("Api-Token");
        if (path.equals("config")) return client(apiToken).toString();
        if (path.equals("login")) return login(apiToken, readJson(exchange));

        String empId = exchange.getRequestHeaders().getFirst("Emp-Id");
        String token = exchange.getRequestHeaders().getFirst("Token");
        if (path.equals("session")) checkedTokens.add(String.valueOf(token));
        if (empId == null || !empId.equals(sessions.get(String.valueOf(token))))
            throw new Refusal(401, "invalid session");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "session":
                return "";
            case "trips":
                return trips(empId);
            case "trip_status":
                return markStatus(empId, query.get("trip"), query.get("status"));
            case "schedule":
                return schedule(empId, exchange);
            case "location":
                return location(query.get("cab"));
            case "help":
                return help(empId, exchange);
            default:
                throw new Refusal(404, "no such call " + path);
        }
    }

    private JsonObject client(String apiToken) {
        JsonElement client = data.getAsJsonObject("clients").get(String.valueOf(apiToken));
        if (client == null) throw new Refusal(401, "unknown api token");
        return client.getAsJsonObject();
    }

    private String login(String apiToken, JsonObject credential) {
        client(apiToken);
        String empId = credential.get("username").getAsString();
        JsonElement employee = data.getAsJsonObject("employees").get(empId);
        if (employee == null
                || !apiToken.equals(employee.getAsJsonObject().get("client").getAsString())
                || !employee.getAsJsonObject().get("password").equals(credential.get("password")))
            throw new Refusal(401, "wrong emp id or password");
        String token = UUID.randomUUID().toString();
        sessions.put(token, empId);
        JsonObject user = new JsonObject();
        user.addProperty("empId", empId);
        user.addProperty("passwordToken", token);
        user.add("name", employee.getAsJsonObject().get("name"));
        return user.toString();
    }

    private String trips(String empId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("trips")) {
            JsonObject trip = element.getAsJsonObject();
            if (!hasEmployee(trip, empId)) continue;
            JsonObject model = new JsonObject();
            model.add("id", trip.get("id"));
            model.add("cabCode", trip.get("cabCode"));
            model.addProperty("startTime", startedAt + trip.get("startMinutes").getAsLong() * 60000);
            model.addProperty("endTime", startedAt + trip.get("endMinutes").getAsLong() * 60000);
            model.addProperty("empStatus", tripStatus.get(empId + "/" + trip.get("id").getAsString()));
            list.add(model);
        }
        JsonObject collection = new JsonObject();
        collection.add("tripList", list);
        return collection.toString();
    }

    /**
     * Records the status; answers a non-empty body when that status or a later one is held.
     */
    private String markStatus(String empId, String tripId, String status) {
        JsonObject trip = null;
        for (JsonElement element : data.getAsJsonArray("trips"))
            if (element.getAsJsonObject().get("id").getAsString().equals(tripId))
                trip = element.getAsJsonObject();
        if (trip == null || !hasEmployee(trip, empId) || !STATUS_ORDER.contains(status))
            throw new Refusal(404, "no such trip or status");
        String key = empId + "/" + tripId;
        if (STATUS_ORDER.indexOf(tripStatus.get(key)) >= STATUS_ORDER.indexOf(status))
            return "already " + tripStatus.get(key);
        tripStatus.put(key, status);
        return "";
    }

    private static boolean hasEmployee(JsonObject trip, String empId) {
        for (JsonElement id : trip.getAsJsonArray("employees"))
            if (id.getAsString().equals(empId)) return true;
        return false;
    }

    private String schedule(String empId, HttpExchange exchange) throws IOException {
        JsonObject schedule = data.getAsJsonObject("employees").getAsJsonObject(empId)
                .getAsJsonObject("schedule");
        if (exchange.getRequestMethod().equals("POST")) {
            schedule.add("attendingStatus", readJson(exchange).get("attendingStatus"));
            return "";
        }
        return schedule.toString();
    }

    /**
     * The cab runs its route from "from" to "to" in "minutes", over and over since the server
     * started; coordinates are [longitude, latitude], the course in degrees from north.
     */
    private String location(String cabCode) {
        JsonElement element = data.getAsJsonObject("cabs").get(String.valueOf(cabCode));
        if (element == null) throw new Refusal(404, "unknown cab " + cabCode);
        JsonObject cab = element.getAsJsonObject();
        double[] from = GSON.fromJson(cab.get("from"), double[].class);
        double[] to = GSON.fromJson(cab.get("to"), double[].class);
        double run = cab.get("minutes").getAsDouble() * 60000;
        double part = ((System.currentTimeMillis() - startedAt) % run) / run;
        double[] coordinates = {from[0] + (to[0] - from[0]) * part, from[1] + (to[1] - from[1]) * part};
        double course = (Math.toDegrees(Math.atan2(to[0] - from[0], to[1] - from[1])) + 360) % 360;
        JsonObject location = new JsonObject();
        location.add("coordinates", GSON.toJsonTree(coordinates));
        location.addProperty("course", course);
        return location.toString();
    }

    private String help(String empId, HttpExchange exchange) throws Exception {
        Map<String, FileItem> parts = new HashMap<>();
        Map<String, List<FileItem>> form = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new RequestContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            public int getContentLength() {
                return -1;
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        });
        for (String name : form.keySet()) parts.put(name, form.get(name).get(0));
        alerts.add(new Alert(empId, parts));
        FileItem file = parts.get("file");
        System.out.println("Help alert from " + empId + ": " + parts.get("message").getString()
                + " at " + parts.get("latitude").getString() + "," + parts.get("longitude").getString()
                + (file == null ? "" : " with " + file.getName() + " (" + file.getSize() + " bytes)"));
        return "";
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"),
                    parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return query;
    }

    /** One help alert: the employee who raised it and the parts of its form by name. */
    public static class Alert {
        public final String empId;
        public final Map<String, FileItem> parts;

        Alert(String empId, Map<String, FileItem> parts) {
            this.empId = empId;
            this.parts = parts;
        }
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
