// Stand-in for the app's inventory server and for the public barcode lookup (www.buycott.com), for tests and local runs.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Answers the app's fixed https URLs on 127.0.0.1 (the hosts file in stubs/ points every host the
 * code names here). Every request is a POST with a JSON body; every reply is HTTP 200 JSON with
 * "error" and "message" (the lookup answers in its own shape: "success", "products"). The path
 * picks the endpoint whatever the host. State comes from stubs/data.json and lives in memory.
 */
public class StockServer {

    /** Used when the hosts file cannot be read: every host the app's code names. */
    private static final List<String> DEFAULT_HOSTS = Arrays.asList("stock.example", "stock.backend.example",
            "stock.backend-host.example", "stock.company.example", "stock.app.example", "inventory.example",
            "inventory-host.example", "api.inventory.example", "api.example", "www.buycott.com", "localhost");
    private static final List<String> OPEN = Arrays.asList("/api/login", "/api/forgot-password", "/api/v4/products/lookup");
    private static final List<String> GUARDED = Arrays.asList("/api/events", "/api/products", "/api/netstock",
            "/api/order", "/api/change-password", "/api/stock-offline", "/api/confirm-stock", "/api/movements",
            "/api/add-end-stock", "/api/add-deliver-data", "/api/add-return-data", "/api/add-new-product");
    /** The row kinds, named by the request keys the app sends them under; also the keys of data().recorded. */
    private static final List<String> KINDS = Arrays.asList("stock_bar", "movement", "end_stock_data",
            "deliver_data", "return_data", "new_product");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static StockServer instance;

    private final HttpsServer server;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JsonObject state;

    /** A request the server turns down: answered with error true and this message. */
    private static class Refused extends RuntimeException {
        Refused(String message) { super(message); }
    }

    /** Starts the server once per JVM (later calls only reset it) and returns it. */
    public static synchronized StockServer start() {
        if (instance == null) {
            try {
                instance = new StockServer();
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in server did not start: " + e, e);
            }
        }
        instance.reset();
        return instance;
    }

    /** The running server, or null before start(). */
    public static synchronized StockServer get() {
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stub] listening on https://127.0.0.1:" + instance.server.getAddress().getPort()
                + " with data " + new File(System.getProperty("stub.data", "stubs/data.json")).getAbsolutePath());
        Thread.currentThread().join();
    }

    private StockServer() throws Exception {
        int port = Integer.getInteger("stub.port", 443);
        File keystore = new File(System.getProperty("stub.keystore", "target/stub-keystore.p12"));
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        if (!keystore.isFile()) makeKeystore(keystore, new String(pass));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** The host names of the hosts file the JVM resolves with (jdk.net.hosts.file), else stubs/hosts. */
    private static List<String> hosts() throws IOException {
        File file = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        if (!file.isFile()) return DEFAULT_HOSTS;
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < parts.length; i++) if (!names.contains(parts[i])) names.add(parts[i]);
        }
        return names.isEmpty() ? DEFAULT_HOSTS : names;
    }

    /** Makes a self-signed key for every host with keytool; nothing of it is committed. */
    private static void makeKeystore(File keystore, String pass) throws Exception {
        File parent = keystore.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : hosts()) san.append("dns:").append(host).append(',');
        san.append("ip:127.0.0.1");
        File keytool = new File(System.getProperty("java.home"), "bin/keytool");
        Process p = new ProcessBuilder(keytool.isFile() ? keytool.getPath() : "keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", pass, "-keypass", pass,
                "-dname", "CN=stock.example", "-ext", san.toString()).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    /** Reloads users, events, catalogue, estimations, net stock and the lookup catalogue; forgets tokens and recorded rows. */
    public synchronized void reset() {
        File file = new File(System.getProperty("stub.data", "stubs/data.json"));
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            state = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.getAbsolutePath() + ": " + e, e);
        }
        JsonObject recorded = new JsonObject();
        for (String kind : KINDS) recorded.add(kind, new JsonArray());
        recorded.add("unknown_product", new JsonArray());
        recorded.add("password_reset", new JsonArray());
        state.add("recorded", recorded);
        tokens.clear();
    }

    /**
     * The live state, for tests: users (with current passwords), events, products (the catalogue),
     * estimations, netstock (bar id -> product id -> units), lookup, and recorded (rows per kind:
     * stock_bar, unknown_product, movement, end_stock_data, deliver_data, return_data, new_product,
     * and password_reset emails).
     */
    public synchronized JsonObject data() {
        return state;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject reply;
        try {
            reply = answer(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Authorization"), body);
        } catch (Refused r) {
            reply = fail(r.getMessage());
        } catch (RuntimeException e) {
            reply = fail("server error: " + e);
        }
        // the app reads uknownStatus before error, so a refused confirm-stock carries it too
        if (path.equals("/api/confirm-stock") && !reply.has("uknownStatus")) reply.addProperty("uknownStatus", "false");
        String text = GSON.toJson(reply);
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        System.out.println("[stub] " + ex.getRequestMethod() + " " + host + path + " " + cut(masked(body)) + " -> " + cut(text));
    }

    private synchronized JsonObject answer(String method, String path, String authorization, String body) {
        if (!OPEN.contains(path) && !GUARDED.contains(path)) return fail("no such endpoint: " + path);
        if (!"POST".equals(method)) return fail("use POST");
        JsonObject in = parseObject(body.trim().isEmpty() ? "{}" : body, "the body");
        if (path.equals("/api/v4/products/lookup")) return lookup(in);
        if (path.equals("/api/login")) return login(in);
        if (path.equals("/api/forgot-password")) return forgotPassword(in);
        JsonObject user = userFor(authorization);
        if (user == null) return fail("unauthorized");
        switch (path) {
            case "/api/events": return events(user);
            case "/api/products": return ok("Product list").add("data", state.getAsJsonArray("products").deepCopy()).done();
            case "/api/netstock": return netStock(user);
            case "/api/order": return order(user, in);
            case "/api/change-password": return changePassword(user, in);
            case "/api/stock-offline": return offline(user, in);
            case "/api/confirm-stock": {
                boolean unknown = submit(user, "stock_bar", rows(in, "stock_bar", true));
                return ok("Initial stock submitted").add("uknownStatus", unknown ? "true" : "false").done();
            }
            case "/api/movements": submit(user, "movement", rows(in, "movement", true)); return ok("Movement submitted").done();
            case "/api/add-end-stock": submit(user, "end_stock_data", rows(in, "end_stock_data", true)); return ok("End stock submitted").done();
            case "/api/add-deliver-data": submit(user, "deliver_data", rows(in, "deliver_data", true)); return ok("Delivery submitted").done();
            case "/api/add-return-data": submit(user, "return_data", rows(in, "return_data", true)); return ok("Return submitted").done();
            default: submit(user, "new_product", rows(in, "new_product", true)); return ok("Product added").done();
        }
    }

    private JsonObject userFor(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Integer id = tokens.get(authorization.substring(7).trim());
        if (id == null) return null;
        for (JsonElement u : state.getAsJsonArray("users")) if (u.getAsJsonObject().get("id").getAsInt() == id) return u.getAsJsonObject();
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email.trim())) return u.getAsJsonObject();
        }
        return null;
    }

    // ---- endpoints ----

    private JsonObject login(JsonObject in) {
        String email = str(in, "email"), password = str(in, "password");
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) return fail("Email and password are required.");
        JsonObject user = userByEmail(email);
        if (user == null) return fail("No account found for this email.");
        if (!user.get("password").getAsString().equals(password)) return fail("Wrong password.");
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), user.get("id").getAsInt());
        JsonObject data = new JsonObject();
        data.add("id", user.get("id"));
        data.add("email", user.get("email"));
        data.add("name", user.get("name"));
        return ok("Login successful").add("token", token.toString()).add("data", data).done();
    }

    private JsonObject forgotPassword(JsonObject in) {
        String email = str(in, "email");
        if (email == null || email.trim().isEmpty()) return fail("The email is required.");
        JsonObject user = userByEmail(email);
        if (user == null) return fail("No account found for this email.");
        state.getAsJsonObject("recorded").getAsJsonArray("password_reset").add(user.get("email").getAsString());
        return ok("A reset link has been sent to " + user.get("email").getAsString()).done();
    }

    private JsonObject changePassword(JsonObject user, JsonObject in) {
        String password = str(in, "password");
        if (password == null || password.isEmpty()) return fail("The new password is required.");
        user.addProperty("password", password);
        return ok("Password changed successfully").done();
    }

    private List<JsonObject> userEvents(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : user.getAsJsonArray("events")) {
            JsonObject event = eventById(id.getAsInt());
            if (event != null) list.add(event);
        }
        return list;
    }

    private JsonObject eventById(int id) {
        for (JsonElement e : state.getAsJsonArray("events")) if (e.getAsJsonObject().get("event_id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private JsonObject events(JsonObject user) {
        JsonArray data = new JsonArray();
        for (JsonObject event : userEvents(user)) {
            JsonObject out = new JsonObject();
            for (String key : new String[]{"event_id", "event_name", "event_date", "address", "event_contact", "team_work_contact"}) {
                out.add(key, event.get(key));
            }
            JsonArray products = new JsonArray();
            for (JsonElement id : event.getAsJsonArray("products")) {
                JsonObject p = productById(id.getAsInt());
                if (p == null) continue;
                JsonObject row = new JsonObject();
                row.add("id", p.get("product_id"));
                row.add("product_name", p.get("product_name"));
                products.add(row);
            }
            out.add("products", products);
            out.add("subevent", event.getAsJsonArray("subevent").deepCopy());
            data.add(out);
        }
        if (data.size() == 0) return fail("No event is assigned to you.");
        return ok("Event list").add("data", data).done();
    }

    private JsonObject netStock(JsonObject user) {
        JsonArray data = new JsonArray();
        JsonObject stock = state.getAsJsonObject("netstock");
        for (JsonObject event : userEvents(user)) {
            for (JsonElement s : event.getAsJsonArray("subevent")) {
                for (JsonElement b : s.getAsJsonObject().getAsJsonArray("bars")) {
                    JsonObject bar = b.getAsJsonObject();
                    JsonObject entry = new JsonObject();
                    entry.add("event_id", event.get("event_id"));
                    entry.add("sub_event_id", s.getAsJsonObject().get("id"));
                    JsonObject bars = new JsonObject();
                    bars.add("bar_id", bar.get("id"));
                    bars.add("name", bar.get("name"));
                    entry.add("bars", bars);
                    JsonArray products = new JsonArray();
                    JsonObject counts = stock.getAsJsonObject(bar.get("id").getAsString());
                    if (counts != null) {
                        for (Map.Entry<String, JsonElement> c : counts.entrySet()) {
                            JsonObject p = productById(Integer.parseInt(c.getKey()));
                            if (p == null) continue;
                            JsonObject row = new JsonObject();
                            row.add("product_id", p.get("product_id"));
                            row.add("product_name", p.get("product_name"));
                            row.add("type", p.get("type"));
                            row.addProperty("barcode", orEmpty(p, "barcode"));
                            row.addProperty("sub_box_barcode", orEmpty(p, "subbox_barcode"));
                            row.addProperty("unit_barcode", orEmpty(p, "unit_barcode"));
                            row.addProperty("netstock", c.getValue().getAsInt());
                            products.add(row);
                        }
                    }
                    entry.add("products", products);
                    data.add(entry);
                }
            }
        }
        return ok("Net stock").add("data", data).done();
    }

    private JsonObject order(JsonObject user, JsonObject in) {
        JsonObject event = event(user, in);
        JsonArray data = new JsonArray();
        JsonArray estimations = state.getAsJsonObject("estimations").getAsJsonArray(event.get("event_id").getAsString());
        if (estimations != null) {
            for (JsonElement e : estimations) {
                JsonObject p = productById(e.getAsJsonObject().get("product_id").getAsInt());
                if (p == null) continue;
                boolean box = "Box".equals(str(p, "type"));
                JsonObject row = new JsonObject();
                row.add("product_id", p.get("product_id"));
                row.add("product_name", p.get("product_name"));
                row.addProperty("barcode", box ? orEmpty(p, "barcode") : orEmpty(p, "unit_barcode"));
                row.add("type", p.get("type"));
                row.addProperty("unit", box && str(p, "unit") != null ? str(p, "unit") : "1");
                row.add("total_qty", e.getAsJsonObject().get("total_qty"));
                data.add(row);
            }
        }
        return ok("Order list").add("data", data).done();
    }

    private JsonObject lookup(JsonObject in) {
        JsonObject reply = new JsonObject();
        String code = str(in, "barcode");
        for (JsonElement e : state.getAsJsonArray("lookup")) {
            if (code != null && str(e.getAsJsonObject(), "product_gtin").equals(code.trim()) && str(in, "access_token") != null) {
                JsonArray products = new JsonArray();
                products.add(e.deepCopy());
                reply.addProperty("success", true);
                reply.add("products", products);
                return reply;
            }
        }
        reply.addProperty("success", false);
        return reply;
    }

    // ---- recorded rows (shared by the online endpoints and /api/stock-offline) ----

    /** Records every row of one kind, all or none; returns whether unknown products came with them. */
    private boolean submit(JsonObject user, String kind, JsonArray rows) {
        if (rows.size() == 0) throw new Refused("Nothing to submit: " + kind + " holds no rows.");
        JsonObject saved = state.deepCopy();
        try {
            boolean unknown = false;
            for (JsonElement row : rows) unknown |= record(user, kind, asRow(row, kind));
            return unknown;
        } catch (RuntimeException e) {
            state = saved;
            throw e;
        }
    }

    private JsonObject offline(JsonObject user, JsonObject in) {
        String[][] keys = {{"stock_bar", "stock_bar"}, {"movement_in", "movement"}, {"movement_out", "movement"},
                {"end_stock_data", "end_stock_data"}, {"new_product", "new_product"},
                {"deliver_data", "deliver_data"}, {"return_data", "return_data"}};
        int recorded = 0;
        List<String> skipped = new ArrayList<>();
        for (String[] key : keys) {
            JsonArray rows = rows(in, key[0], false);
            for (JsonElement row : rows) {
                JsonObject saved = state.deepCopy();
                try {
                    JsonObject r = asRow(row, key[0]);
                    if (key[0].startsWith("movement_") && str(r, "type") == null) r.addProperty("type", key[0].replace("movement_", "move_"));
                    record(user, key[1], r);
                    recorded++;
                } catch (RuntimeException e) {
                    state = saved;
                    skipped.add(key[0] + ": " + e.getMessage());
                }
            }
        }
        String message = "Offline data received: " + recorded + " row(s) recorded";
        if (!skipped.isEmpty()) message += "; skipped " + skipped.size() + ": " + String.join("; ", skipped);
        return ok(message).done();
    }

    /** Checks one row, then applies and records it; returns whether it carried unknown products. */
    private boolean record(JsonObject user, String kind, JsonObject row) {
        JsonObject event = event(user, row);
        JsonObject bar = null;
        String type = null;
        if (kind.equals("stock_bar") || kind.equals("movement") || kind.equals("end_stock_data")) bar = bar(event, row);
        if (kind.equals("movement")) {
            type = str(row, "type");
            if (!"move_in".equals(type) && !"move_out".equals(type)) throw new Refused("type must be move_in or move_out, not " + type + ".");
        }
        JsonArray products = row.has("product") && row.get("product").isJsonArray() ? row.getAsJsonArray("product") : new JsonArray();
        boolean unknownRows = kind.equals("stock_bar") && row.has("unknown_product") && row.get("unknown_product").isJsonArray()
                && row.getAsJsonArray("unknown_product").size() > 0;
        if (products.size() == 0 && !unknownRows) throw new Refused("No product in " + kind + ".");
        if (kind.equals("new_product")) {
            addNewProducts(event, products);
        } else {
            for (JsonElement p : products) {
                JsonObject item = asRow(p, "product");
                if (productById(intOf(item, "product_id")) == null) throw new Refused("Unknown product " + str(item, "product_id") + ".");
                qty(item);
            }
            if (bar != null && !kind.equals("end_stock_data")) {
                int sign = "move_out".equals(type) ? -1 : 1;
                JsonObject stock = state.getAsJsonObject("netstock");
                String barId = bar.get("id").getAsString();
                if (!stock.has(barId)) stock.add(barId, new JsonObject());
                JsonObject counts = stock.getAsJsonObject(barId);
                for (JsonElement p : products) {
                    String pid = String.valueOf(intOf(p.getAsJsonObject(), "product_id"));
                    int now = counts.has(pid) ? counts.get(pid).getAsInt() : 0;
                    counts.addProperty(pid, now + sign * qty(p.getAsJsonObject()));
                }
            }
        }
        JsonObject recorded = state.getAsJsonObject("recorded");
        JsonObject copy = row.deepCopy();
        copy.add("user_id", user.get("id"));
        recorded.getAsJsonArray(kind).add(copy);
        if (unknownRows) {
            for (JsonElement u : row.getAsJsonArray("unknown_product")) {
                JsonObject item = asRow(u, "unknown_product").deepCopy();
                for (String key : new String[]{"event_id", "sub_event_id", "bar_id", "user_id"}) item.add(key, copy.get(key));
                recorded.getAsJsonArray("unknown_product").add(item);
            }
        }
        return unknownRows;
    }

    /** Adds each product of an add-new-product row to the catalogue under a new product_id. */
    private void addNewProducts(JsonObject event, JsonArray products) {
        for (JsonElement e : products) {
            JsonObject in = asRow(e, "product");
            String name = str(in, "product_name"), kind = str(in, "product_type");
            if (blank(name)) throw new Refused("The product name is required.");
            if (!"box".equalsIgnoreCase(kind) && !"unit".equalsIgnoreCase(kind)) throw new Refused("product_type must be box or unit.");
            boolean box = "box".equalsIgnoreCase(kind);
            String boxCode = str(in, "box_barcode"), subCode = str(in, "subbox_barcode"), unitCode = str(in, "unit_barcode");
            if (box && blank(boxCode)) throw new Refused("The box barcode is required.");
            if (box && !isCount(str(in, "unit_per_box"))) throw new Refused("The number of units per box is required.");
            if (!box && blank(unitCode)) throw new Refused("The unit barcode is required.");
            if (!blank(subCode) && !isCount(str(in, "unit_per_subbox"))) throw new Refused("The number of units per sub-box is required.");
            for (String code : new String[]{boxCode, subCode, unitCode}) {
                if (!blank(code) && productByCode(code.trim()) != null) throw new Refused("A product with code " + code.trim() + " already exists.");
            }
            int id = 0;
            for (JsonElement p : state.getAsJsonArray("products")) id = Math.max(id, p.getAsJsonObject().get("product_id").getAsInt());
            JsonObject p = new JsonObject();
            p.addProperty("product_id", id + 1);
            p.addProperty("product_name", name.trim());
            if (!blank(str(in, "item_type"))) p.addProperty("description", str(in, "item_type"));
            p.addProperty("type", box ? "Box" : "Unit");
            if (!blank(str(in, "product_measurement"))) p.addProperty("measurement_unit", str(in, "product_measurement"));
            if (box) {
                p.addProperty("barcode", boxCode.trim());
                p.addProperty("unit", str(in, "unit_per_box").trim());
            }
            if (!blank(subCode)) {
                p.addProperty("subbox_barcode", subCode.trim());
                p.addProperty("subbox_unit", str(in, "unit_per_subbox").trim());
            }
            if (!blank(unitCode)) p.addProperty("unit_barcode", unitCode.trim());
            p.addProperty("unit_qty", "1");
            state.getAsJsonArray("products").add(p);
            event.getAsJsonArray("products").add(id + 1);
        }
    }

    // ---- checks and helpers ----

    /** The row's event, which must be one of the user's. */
    private JsonObject event(JsonObject user, JsonObject row) {
        Integer id = intOf(row, "event_id");
        if (id == null) throw new Refused("event_id is required.");
        for (JsonObject event : userEvents(user)) if (event.get("event_id").getAsInt() == id) return event;
        throw new Refused("Event " + id + " not found.");
    }

    /** The row's bar, which must belong to the row's sub-event of that event. */
    private JsonObject bar(JsonObject event, JsonObject row) {
        Integer sub = intOf(row, "sub_event_id"), barId = intOf(row, "bar_id");
        for (JsonElement s : event.getAsJsonArray("subevent")) {
            if (sub == null || s.getAsJsonObject().get("id").getAsInt() != sub) continue;
            for (JsonElement b : s.getAsJsonObject().getAsJsonArray("bars")) {
                if (barId != null && b.getAsJsonObject().get("id").getAsInt() == barId) return b.getAsJsonObject();
            }
            throw new Refused("Bar " + str(row, "bar_id") + " not found in sub-event " + sub + ".");
        }
        throw new Refused("Sub-event " + str(row, "sub_event_id") + " not found in event " + event.get("event_id") + ".");
    }

    private JsonObject productById(Integer id) {
        if (id == null) return null;
        for (JsonElement p : state.getAsJsonArray("products")) if (p.getAsJsonObject().get("product_id").getAsInt() == id) return p.getAsJsonObject();
        return null;
    }

    private JsonObject productByCode(String code) {
        for (JsonElement e : state.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (code.equals(str(p, "barcode")) || code.equals(str(p, "subbox_barcode")) || code.equals(str(p, "unit_barcode"))) return p;
        }
        return null;
    }

    /** The quantity of a product row, in single units (the app multiplies by the pack before sending). */
    private static int qty(JsonObject item) {
        String q = str(item, "qty");
        if (!isCount(q)) throw new Refused("qty must be a whole number, not " + q + ".");
        return Integer.parseInt(q.trim());
    }

    /** The rows under key: a string holding a JSON array (as the app sends them), an array, or absent/null. */
    private static JsonArray rows(JsonObject in, String key, boolean required) {
        JsonElement v = in.get(key);
        if (v == null || v.isJsonNull()) {
            if (required) throw new Refused(key + " is required.");
            return new JsonArray();
        }
        JsonElement parsed = v.isJsonPrimitive() ? parse(v.getAsString(), key) : v;
        if (parsed.isJsonObject()) {
            JsonArray one = new JsonArray();
            one.add(parsed);
            return one;
        }
        if (!parsed.isJsonArray()) throw new Refused(key + " must hold a JSON array.");
        return parsed.getAsJsonArray();
    }

    private static JsonObject asRow(JsonElement e, String what) {
        if (e == null || !e.isJsonObject()) throw new Refused("each " + what + " row must be a JSON object.");
        return e.getAsJsonObject();
    }

    private static JsonElement parse(String text, String what) {
        try {
            return new JsonParser().parse(text);
        } catch (RuntimeException e) {
            throw new Refused(what + " is not valid JSON.");
        }
    }

    private static JsonObject parseObject(String text, String what) {
        JsonElement e = parse(text, what);
        if (!e.isJsonObject()) throw new Refused(what + " must be a JSON object.");
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        if (v == null || v.isJsonNull()) return null;
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static Integer intOf(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String orEmpty(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? "" : s;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isCount(String s) {
        return s != null && s.trim().matches("\\d{1,9}");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The body for the log line, passwords hidden. */
    private static String masked(String body) {
        return body.replaceAll("(\"password\"\\s*:\\s*\")[^\"]*\"", "$1***\"");
    }

    private static String cut(String s) {
        s = s.replaceAll("\\s+", " ");
        return s.length() > 300 ? s.substring(0, 300) + "…(" + s.length() + " chars)" : s;
    }

    /** A reply under construction. */
    private static final class Reply {
        final JsonObject json = new JsonObject();
        Reply add(String key, JsonElement value) { json.add(key, value); return this; }
        Reply add(String key, String value) { json.addProperty(key, value); return this; }
        JsonObject done() { return json; }
    }

    private static Reply ok(String message) {
        Reply r = new Reply();
        r.json.addProperty("status", 200);
        r.json.addProperty("error", false);
        r.json.addProperty("message", message);
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", "unauthorized".equals(message) ? 401 : 400);
        json.addProperty("error", true);
        json.addProperty("message", message);
        return json;
    }
}
