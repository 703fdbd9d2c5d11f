// Stand-in for the app's backend (a server that can't be had here): a small HTTP server on
// 127.0.0.1 that serves every endpoint the app calls, in the shapes its code parses. It starts
// from stubs/server/data.json and keeps what it is sent in memory: users with passwords and bearer
// tokens, profiles, addresses, businesses filtered by distance, text and category, orders with
// totals computed from their lines, QR codes, client secrets, invoices and delivery assignments.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through handle: it collapses repeated slashes, answers /api/ calls whose
 * version-app-pedidos header compares below minAppVersion with error 129, then runs the first
 * route, in insertion order, whose method and regex match, holding the server's lock. An unmatched
 * path gives 404 and a RuntimeException gives 500. Handlers answer in three shapes: success wraps
 * data under status "Success", failed sends "Failed" with Msg at HTTP 200, and error sends "false"
 * with error_code and error_msg_client at the given HTTP code. Tokens map to the user objects
 * inside data, so profile edits change those objects.
 */
public class StandInServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data.json");

    private final JsonObject data;
    private final HttpServer http;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<Integer, List<JsonObject>> addresses = new HashMap<>();
    private int nextUserId, nextAddressId = 1, nextOrderId = 1;
    private String minAppVersion;

    public StandInServer(Path dataFile, int port) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        minAppVersion = data.get("min_app_version").getAsString();
        for (JsonElement u : data.getAsJsonArray("users")) {
            nextUserId = Math.max(nextUserId, u.getAsJsonObject().get("id").getAsInt() + 1);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("standin.port", "8089"));
        StandInServer server = new StandInServer(DEFAULT_DATA, port).start();
        System.out.println("Backend stand-in listening on " + server.baseUrl());
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Versions below this one get error 129, the app's "update the app" answer. */
    public void setMinAppVersion(String version) {
        minAppVersion = version;
    }

    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    // ---------------------------------------------------------------- dispatch

    private interface Route {
        void run(HttpExchange ex, Matcher m, Map<String, String> query) throws IOException;
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();

    {
        routes.put("POST /api/login", (ex, m, q) -> login(ex));
        routes.put("POST /api/register", (ex, m, q) -> register(ex));
        routes.put("GET /api/profile", (ex, m, q) -> profile(ex));
        routes.put("PUT /api/profile", (ex, m, q) -> updateProfile(ex));
        routes.put("PATCH /api/bucket", (ex, m, q) -> bucket(ex));
        routes.put("PUT /upload/(.+)", (ex, m, q) -> { uploads.put(m.group(1), readAll(ex.getRequestBody())); send(ex, 200, "image/jpeg", new byte[0]); });
        routes.put("GET /upload/(.+)", (ex, m, q) -> file(ex, uploads.get(m.group(1)), "image/jpeg"));
        routes.put("GET /api/addresses", (ex, m, q) -> listAddresses(ex));
        routes.put("POST /api/addresses", (ex, m, q) -> saveAddress(ex, null));
        routes.put("PUT /api/addresses/(\\d+)", (ex, m, q) -> saveAddress(ex, Integer.parseInt(m.group(1))));
        routes.put("DELETE /api/addresses/(\\d+)", (ex, m, q) -> deleteAddress(ex, Integer.parseInt(m.group(1))));
        routes.put("GET /api/payment-methods", (ex, m, q) -> dataList(ex, "payment_methods"));
        routes.put("GET /api/order-types", (ex, m, q) -> dataList(ex, "order_types"));
        routes.put("GET /api/vat-identification-numbers/([^/]+)", (ex, m, q) -> vatNumbers(ex, m.group(1)));
        routes.put("GET /api/restaurant-categories", (ex, m, q) -> categories(ex));
        routes.put("GET /files/(?:category|avatar)/(\\d+)\\.png", (ex, m, q) -> file(ex, solidPng(Integer.parseInt(m.group(1))), "image/png"));
        routes.put("GET /api/restaurant/device-token", (ex, m, q) -> deviceToken(ex, q));
        routes.put("GET /api/restaurant", (ex, m, q) -> listBusinesses(ex, q));
        routes.put("GET /api/restaurant/(\\d+)", (ex, m, q) -> businessDetail(ex, Integer.parseInt(m.group(1)), q));
        routes.put("GET /api/restaurant/(\\d+)/menu", (ex, m, q) -> menu(ex, Integer.parseInt(m.group(1))));
        routes.put("GET /api/restaurant/(\\d+)/menu/(\\d+)/sub-menu", (ex, m, q) -> products(ex, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
        routes.put("POST /api/restaurant/(\\d+)/order", (ex, m, q) -> createOrder(ex, Integer.parseInt(m.group(1))));
        routes.put("GET /api/restaurant-order/(\\d+)/item", (ex, m, q) -> orderItems(ex, Integer.parseInt(m.group(1))));
        routes.put("GET /api/delivery-boy-order", (ex, m, q) -> deliveryOrders(ex, "completed".equals(q.get("status"))));
        routes.put("POST /api/delivery-boy-order/(\\d+)/notify-arrival", (ex, m, q) -> notifyArrival(ex, Integer.parseInt(m.group(1))));
        routes.put("GET /api/client-order/(\\d+)/qr", (ex, m, q) -> qr(ex, Integer.parseInt(m.group(1))));
        routes.put("GET /api/client-order/(\\d+)/client-secret", (ex, m, q) -> clientSecret(ex, Integer.parseInt(m.group(1))));
        routes.put("GET /api/business/[^/]+/sells/(\\d+)/getPDF", (ex, m, q) -> invoiceUrl(ex, Integer.parseInt(m.group(1))));
        routes.put("GET /files/invoice/(\\d+)\\.pdf", (ex, m, q) -> invoice(ex, Integer.parseInt(m.group(1))));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String version = ex.getRequestHeaders().getFirst("version-app-pedidos");
            if (path.startsWith("/api/") && version != null && compareVersions(version, minAppVersion) < 0) {
                error(ex, 401, 129, "Hay una nueva versión de la aplicación, por favor actualícela.");
                return;
            }
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                String[] parts = e.getKey().split(" ", 2);
                Matcher m = Pattern.compile(parts[1]).matcher(path);
                if (parts[0].equals(ex.getRequestMethod()) && m.matches()) {
                    synchronized (this) {
                        e.getValue().run(ex, m, query);
                    }
                    return;
                }
            }
            error(ex, 404, 404, "Servicio no encontrado");
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(ex, 500, 500, "Error en el servicio");
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- accounts

    private void login(HttpExchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject user = userByEmail(str(body, "email"));
        if (user == null || !str(user, "password").equals(str(body, "password"))) {
            error(ex, 401, 110, "Correo o contraseña incorrectos");
            return;
        }
        tokenAnswer(ex, user);
    }

    private void register(HttpExchange ex) throws IOException {
        JsonObject body = body(ex);
        String email = str(body, "email"), password = str(body, "password");
        if (email.isEmpty() || password.isEmpty()) {
            error(ex, 422, 111, "Datos incompletos", "email y password son obligatorios");
            return;
        }
        if (userByEmail(email) != null) {
            error(ex, 422, 111, "El correo ya está registrado", email);
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", nextUserId++);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("first_name", str(body, "first_name"));
        user.addProperty("last_name", str(body, "last_name"));
        user.addProperty("phone", str(body, "phone"));
        user.addProperty("role", "client");
        user.addProperty("register_type", "email");
        user.addProperty("email_verified", 0);
        user.addProperty("delivery_status", "inactive");
        user.addProperty("is_delivery", 0);
        data.getAsJsonArray("users").add(user);
        tokenAnswer(ex, user);
    }

    private void tokenAnswer(HttpExchange ex, JsonObject user) throws IOException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        success(ex, d);
    }

    private void profile(HttpExchange ex) throws IOException {
        JsonObject user = auth(ex);
        if (user == null) return;
        JsonObject d = new JsonObject();
        d.add("user", publicUser(user));
        success(ex, d);
    }

    private void updateProfile(HttpExchange ex) throws IOException {
        JsonObject user = auth(ex);
        if (user == null) return;
        JsonObject body = body(ex);
        for (String key : new String[]{"first_name", "last_name", "email", "phone", "identification_number", "custom",
                "is_delivery", "delivery_status", "vat_identification_number_info"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) user.add(key, body.get(key));
        }
        if (body.has("photo") && !body.get("photo").isJsonNull()) {
            user.addProperty("photo_url", baseUrl() + "/upload/" + body.get("photo").getAsString());
        }
        if (body.has("is_delivery") && body.get("is_delivery").getAsInt() == 1) user.addProperty("role", "delivery");
        JsonObject d = new JsonObject();
        d.addProperty("user_id", user.get("id").getAsInt());
        d.addProperty("message", "Perfil actualizado");
        success(ex, d);
    }

    private void bucket(HttpExchange ex) throws IOException {
        if (auth(ex) == null) return;
        JsonObject body = body(ex);
        JsonObject d = new JsonObject();
        d.addProperty("url", baseUrl() + "/upload/" + str(body, "key"));
        d.addProperty("message", str(body, "action"));
        success(ex, d);
    }

    private void deviceToken(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject user = auth(ex);
        if (user == null) return;
        user.addProperty("device_token", q.getOrDefault("token", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        json(ex, 200, answer);
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (str(u.getAsJsonObject(), "email").equalsIgnoreCase(email)) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject userById(int id) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("device_token");
        // Seeded photos are paths on this server.
        if (str(copy, "photo_url").startsWith("/")) copy.addProperty("photo_url", baseUrl() + str(copy, "photo_url"));
        return copy;
    }

    private JsonObject auth(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject user = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7).trim()) : null;
        if (user == null) error(ex, 401, 112, "Su sesión no es válida, ingrese nuevamente");
        return user;
    }

    // ---------------------------------------------------------------- addresses

    private void listAddresses(HttpExchange ex) throws IOException {
        JsonObject user = auth(ex);
        if (user == null) return;
        JsonArray list = new JsonArray();
        for (JsonObject a : addressesOf(user)) list.add(a);
        dataAnswer(ex, "addresses", list);
    }

    private void saveAddress(HttpExchange ex, Integer id) throws IOException {
        JsonObject user = auth(ex);
        if (user == null) return;
        JsonObject body = body(ex);
        List<JsonObject> list = addressesOf(user);
        JsonObject address = null;
        if (id == null) {
            address = new JsonObject();
            address.addProperty("id", nextAddressId++);
            list.add(address);
        } else {
            for (JsonObject a : list) if (a.get("id").getAsInt() == id) address = a;
            if (address == null) {
                error(ex, 404, 404, "La dirección no existe");
                return;
            }
        }
        for (String key : new String[]{"address", "notes", "type", "latitude", "longitude"}) {
            if (body.has(key)) address.add(key, body.get(key));
        }
        JsonObject d = new JsonObject();
        d.addProperty("address_id", address.get("id").getAsInt());
        success(ex, d);
    }

    private void deleteAddress(HttpExchange ex, int id) throws IOException {
        JsonObject user = auth(ex);
        if (user == null) return;
        if (!addressesOf(user).removeIf(a -> a.get("id").getAsInt() == id)) {
            error(ex, 404, 404, "La dirección no existe");
            return;
        }
        success(ex, new JsonObject());
    }

    private List<JsonObject> addressesOf(JsonObject user) {
        return addresses.computeIfAbsent(user.get("id").getAsInt(), k -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- businesses

    private void categories(HttpExchange ex) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject copy = c.getAsJsonObject().deepCopy();
            copy.addProperty("image", baseUrl() + "/files/category/" + copy.get("id").getAsInt() + ".png");
            list.add(copy);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.add("Category_list", list);
        json(ex, 200, answer);
    }

    private void listBusinesses(HttpExchange ex, Map<String, String> q) throws IOException {
        double lat = Double.parseDouble(q.getOrDefault("lat", "0")), lon = Double.parseDouble(q.getOrDefault("lon", "0"));
        double radius = Double.parseDouble(q.getOrDefault("radius", "100"));
        String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        String category = q.get("category_id");
        int perPage = Math.max(1, Integer.parseInt(q.getOrDefault("noofrecords", "10")));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("pageno", "1")));

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("businesses")) {
            JsonObject b = e.getAsJsonObject();
            double km = distanceKm(lat, lon, b.get("lat").getAsDouble(), b.get("lon").getAsDouble());
            if (km > radius) continue;
            if (category != null && !category.isEmpty() && !categoryIds(b).contains(Integer.parseInt(category))) continue;
            if (!search.isEmpty() && !(str(b, "name") + " " + String.join(" ", categoryNames(b)) + " " + str(b, "desc"))
                    .toLowerCase(Locale.ROOT).contains(search)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", str(b, "id"));
            row.addProperty("name", str(b, "name"));
            row.addProperty("lat", str(b, "lat"));
            row.addProperty("lon", str(b, "lon"));
            row.addProperty("distanceKm", String.format(Locale.US, "%.2f", km));
            row.addProperty("open_time", str(b, "open_time"));
            row.addProperty("close_time", str(b, "close_time"));
            row.addProperty("currency", str(b, "currency"));
            row.addProperty("delivery_time", str(b, "delivery_time"));
            row.addProperty("image", "null");
            row.addProperty("ratting", str(b, "ratting"));
            row.addProperty("res_status", isOpen(b) ? "open" : "closed");
            JsonArray names = new JsonArray();
            for (String n : categoryNames(b)) names.add(n);
            row.add("Category", names);
            found.add(row);
        }
        found.sort(Comparator.comparingDouble(r -> Double.parseDouble(r.get("distanceKm").getAsString())));
        int lastPage = Math.max(1, (found.size() + perPage - 1) / perPage);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) list.add(found.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.addProperty("current_page", page);
        answer.addProperty("total", found.size());
        answer.addProperty("last_page", lastPage);
        answer.add("Restaurant_list", list);
        json(ex, 200, answer);
    }

    private void businessDetail(HttpExchange ex, int id, Map<String, String> q) throws IOException {
        JsonObject b = business(id);
        if (b == null) {
            error(ex, 404, 404, "El negocio no existe");
            return;
        }
        JsonObject detail = b.deepCopy();
        detail.remove("menu");
        detail.remove("categories");
        detail.addProperty("image", "null");
        detail.addProperty("distance", String.format(Locale.US, "%.2f", distanceKm(
                Double.parseDouble(q.getOrDefault("lat", "0")), Double.parseDouble(q.getOrDefault("lon", "0")),
                b.get("lat").getAsDouble(), b.get("lon").getAsDouble())));
        JsonObject element = new JsonObject();
        element.addProperty("status", "Success");
        element.add("Restaurant_Detail", detail);
        JsonArray answer = new JsonArray();
        answer.add(element);
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void menu(HttpExchange ex, int id) throws IOException {
        JsonObject b = business(id);
        if (b == null) {
            error(ex, 404, 404, "El negocio no existe");
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("menu")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", str(c, "id"));
            row.addProperty("name", str(c, "name"));
            row.addProperty("created_at", str(c, "created_at"));
            list.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.add("Menu_Category", list);
        json(ex, 200, answer);
    }

    private void products(HttpExchange ex, int businessId, int categoryId) throws IOException {
        JsonObject b = business(businessId);
        JsonArray list = new JsonArray();
        if (b != null) {
            for (JsonElement e : b.getAsJsonArray("menu")) {
                if (e.getAsJsonObject().get("id").getAsInt() != categoryId) continue;
                for (JsonElement p : e.getAsJsonObject().getAsJsonArray("products")) list.add(p);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.add("Menu_List", list);
        json(ex, 200, answer);
    }

    private JsonObject business(int id) {
        for (JsonElement e : data.getAsJsonArray("businesses")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject product(JsonObject business, String productId) {
        for (JsonElement c : business.getAsJsonArray("menu")) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("products")) {
                if (str(p.getAsJsonObject(), "id").equals(productId)) return p.getAsJsonObject();
            }
        }
        return null;
    }

    private List<Integer> categoryIds(JsonObject b) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("categories")) ids.add(e.getAsInt());
        return ids;
    }

    private List<String> categoryNames(JsonObject b) {
        List<String> names = new ArrayList<>();
        List<Integer> ids = categoryIds(b);
        for (JsonElement c : data.getAsJsonArray("categories")) {
            if (ids.contains(c.getAsJsonObject().get("id").getAsInt())) names.add(str(c.getAsJsonObject(), "name"));
        }
        return names;
    }

    private static boolean isOpen(JsonObject b) {
        LocalTime now = LocalTime.now(), open = LocalTime.parse(str(b, "open_time")), close = LocalTime.parse(str(b, "close_time"));
        return open.isBefore(close) ? !now.isBefore(open) && !now.isAfter(close) : !now.isBefore(open) || !now.isAfter(close);
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- orders

    private void createOrder(HttpExchange ex, int businessId) throws IOException {
        JsonObject user = auth(ex);
        if (user == null) return;
        JsonObject b = business(businessId);
        JsonObject body = body(ex);
        JsonArray lines = body.has("food_desc") ? body.getAsJsonArray("food_desc") : new JsonArray();
        if (b == null || lines.size() == 0) {
            failed(ex, b == null ? "El negocio no existe" : "El pedido no tiene productos");
            return;
        }
        JsonArray items = new JsonArray();
        double subtotal = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject p = product(b, str(line, "ItemId"));
            if (p == null) {
                failed(ex, "El producto " + str(line, "ItemId") + " no existe");
                return;
            }
            double qty = Double.parseDouble(str(line, "ItemQty"));
            double kg = line.has("ItemKG") && !str(line, "ItemKG").isEmpty() ? Double.parseDouble(str(line, "ItemKG")) : 1;
            double amount = round2(p.get("price").getAsDouble() * qty * kg);
            subtotal += amount;
            JsonObject item = new JsonObject();
            item.addProperty("ItemId", str(p, "id"));
            item.addProperty("name", str(p, "name"));
            item.addProperty("ItemQty", qty);
            item.addProperty("qty", str(line, "ItemQty"));
            item.addProperty("amount", String.format(Locale.US, "%.2f", amount));
            if (line.has("sell_line_note")) item.addProperty("sell_line_note", str(line, "sell_line_note"));
            items.add(item);
        }
        double shipping = body.has("shipping_charges") ? Double.parseDouble(str(body, "shipping_charges")) : 0;
        int id = nextOrderId++;
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("business_id", businessId);
        order.addProperty("user_id", user.get("id").getAsInt());
        order.addProperty("order_ticket", String.format("P-%05d", id));
        order.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        order.add("items", items);
        order.addProperty("subtotal", String.format(Locale.US, "%.2f", round2(subtotal)));
        order.addProperty("shipping_charges", String.format(Locale.US, "%.2f", shipping));
        order.addProperty("total_amount", String.format(Locale.US, "%.2f", round2(subtotal + shipping)));
        order.addProperty("currency", str(b, "currency"));
        order.addProperty("status", "pending");
        for (String key : new String[]{"address", "lat", "long", "shipping_details", "notes", "order_type", "scheduled_delivery",
                "contact_tax_id_number", "contact_business_name", "hash_code"}) {
            if (body.has(key)) order.add(key, body.get(key));
        }
        JsonObject courier = freeDeliveryPerson();
        if (courier != null) order.addProperty("delivery_user_id", courier.get("id").getAsInt());
        orders.add(order);

        JsonObject details = new JsonObject();
        details.addProperty("restaurant_name", str(b, "name"));
        details.addProperty("restaurant_address", str(b, "address"));
        details.addProperty("order_amount", str(order, "total_amount"));
        details.addProperty("order_id", String.valueOf(id));
        details.addProperty("order_date", str(order, "date"));
        details.addProperty("order_ticket", str(order, "order_ticket"));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Order Book Successfully");
        answer.add("order_details", details);
        json(ex, 200, answer);
    }

    /** The active delivery person with the fewest open orders. */
    private JsonObject freeDeliveryPerson() {
        JsonObject best = null;
        long bestLoad = Long.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!u.has("is_delivery") || u.get("is_delivery").getAsInt() != 1 || !"active".equals(str(u, "delivery_status"))) continue;
            int id = u.get("id").getAsInt();
            long load = orders.stream().filter(o -> o.has("delivery_user_id") && o.get("delivery_user_id").getAsInt() == id
                    && !"completed".equals(str(o, "status"))).count();
            if (load < bestLoad) {
                best = u;
                bestLoad = load;
            }
        }
        return best;
    }

    private void deliveryOrders(HttpExchange ex, boolean finished) throws IOException {
        JsonObject user = auth(ex);
        if (user == null) return;
        int id = user.get("id").getAsInt();
        if (!finished && "active".equals(str(user, "delivery_status"))) {
            for (JsonObject o : orders) if (!o.has("delivery_user_id")) o.addProperty("delivery_user_id", id);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : orders) {
            if (o.has("delivery_user_id") && o.get("delivery_user_id").getAsInt() == id
                    && "completed".equals(str(o, "status")) == finished) list.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.add("orders", list);
        json(ex, 200, answer);
    }

    private void orderItems(HttpExchange ex, int id) throws IOException {
        if (auth(ex) == null) return;
        JsonObject o = order(id);
        JsonObject answer = new JsonObject();
        if (o == null) {
            answer.addProperty("status", "Failed");
            answer.addProperty("order", "El pedido no existe");
        } else {
            JsonObject detail = new JsonObject();
            detail.addProperty("order_amount", str(o, "total_amount"));
            detail.addProperty("shipping_charges", str(o, "shipping_charges"));
            detail.addProperty("subtotal", str(o, "subtotal"));
            detail.add("item_name", o.get("items"));
            answer.addProperty("status", "Success");
            answer.add("Order", detail);
        }
        json(ex, 200, answer);
    }

    private void notifyArrival(HttpExchange ex, int id) throws IOException {
        JsonObject user = auth(ex);
        if (user == null) return;
        JsonObject o = order(id);
        if (o == null) {
            failed(ex, "El pedido no existe");
            return;
        }
        if (!o.has("delivery_user_id") || o.get("delivery_user_id").getAsInt() != user.get("id").getAsInt()) {
            failed(ex, "El pedido no está asignado a usted");
            return;
        }
        // The delivery person is at the client's door: the order is delivered.
        o.addProperty("status", "completed");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        json(ex, 200, answer);
    }

    private JsonObject order(int id) {
        for (JsonObject o : orders) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    private void qr(HttpExchange ex, int id) throws IOException {
        if (auth(ex) == null) return;
        JsonObject o = order(id);
        if (o == null) {
            failed(ex, "El pedido no existe");
            return;
        }
        String payload = "PEDIDO " + str(o, "order_ticket") + " MONTO " + str(o, "total_amount") + " " + str(o, "currency");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.addProperty("qr", Base64.getEncoder().encodeToString(qrPng(payload)));
        json(ex, 200, answer);
    }

    private void clientSecret(HttpExchange ex, int id) throws IOException {
        if (auth(ex) == null) return;
        JsonObject o = order(id);
        JsonObject answer = new JsonObject();
        if (o == null) {
            answer.addProperty("status", "Failed");
            answer.addProperty("Msg", "El pedido no existe");
        } else {
            if (!o.has("client_secret")) {
                o.addProperty("client_secret", "pi_" + id + "_secret_" + UUID.randomUUID().toString().replace("-", ""));
            }
            answer.addProperty("status", "Success");
            answer.addProperty("client_secret", str(o, "client_secret"));
            answer.addProperty("publishableKey", data.get("publishable_key").getAsString());
        }
        json(ex, 200, answer);
    }

    private void invoiceUrl(HttpExchange ex, int id) throws IOException {
        if (auth(ex) == null) return;
        if (order(id) == null) {
            error(ex, 404, 404, "El pedido no existe");
            return;
        }
        JsonObject d = new JsonObject();
        d.addProperty("url", baseUrl() + "/files/invoice/" + id + ".pdf");
        success(ex, d);
    }

    private void invoice(HttpExchange ex, int id) throws IOException {
        JsonObject o = order(id);
        if (o == null) {
            error(ex, 404, 404, "El pedido no existe");
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add("Pedido " + str(o, "order_ticket") + " - " + str(o, "date"));
        JsonObject b = business(o.get("business_id").getAsInt());
        lines.add(str(b, "name"));
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            lines.add(str(i, "qty") + " x " + str(i, "name") + "  " + str(i, "amount"));
        }
        lines.add("Envio: " + str(o, "shipping_charges"));
        lines.add("Total: " + str(o, "total_amount") + " " + str(o, "currency"));
        file(ex, pdf("Factura " + str(o, "order_ticket"), lines), "application/pdf");
    }

    // ---------------------------------------------------------------- files

    static byte[] qrPng(String payload) throws IOException {
        try {
            BitMatrix m = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    private static byte[] solidPng(int seed) throws IOException {
        BufferedImage img = new BufferedImage(72, 72, BufferedImage.TYPE_INT_RGB);
        int color = java.awt.Color.HSBtoRGB((seed * 0.17f) % 1f, 0.6f, 0.85f);
        for (int x = 0; x < 72; x++) for (int y = 0; y < 72; y++) img.setRGB(x, y, color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF with the title and the lines as text. */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String line : lines) content.append('(').append(pdfText(line)).append(") Tj T*\n");
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Title (" + pdfText(title) + ") >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private void vatNumbers(HttpExchange ex, String countryCode) throws IOException {
        JsonObject byCountry = data.getAsJsonObject("vat_identification_numbers");
        JsonElement list = byCountry.has(countryCode.toUpperCase(Locale.ROOT)) ? byCountry.get(countryCode.toUpperCase(Locale.ROOT)) : new JsonArray();
        JsonObject d = new JsonObject();
        d.add("vat_identification_numbers", list);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "true");
        answer.add("data", d);
        json(ex, 200, answer);
    }

    // ---------------------------------------------------------------- helpers

    private void dataList(HttpExchange ex, String key) throws IOException {
        dataAnswer(ex, key, data.get(key));
    }

    private void dataAnswer(HttpExchange ex, String key, JsonElement value) throws IOException {
        JsonObject d = new JsonObject();
        d.add(key, value);
        success(ex, d);
    }

    private void success(HttpExchange ex, JsonObject d) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.add("data", d);
        json(ex, 200, answer);
    }

    private void failed(HttpExchange ex, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Failed");
        answer.addProperty("Msg", message);
        json(ex, 200, answer);
    }

    private void error(HttpExchange ex, int http, int code, String message) throws IOException {
        error(ex, http, code, message, null);
    }

    private void error(HttpExchange ex, int http, int code, String message, String detail) throws IOException {
        JsonObject d = new JsonObject();
        d.addProperty("error_code", code);
        d.addProperty("error_msg_client", message);
        if (detail != null) d.addProperty("error_detail", detail);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "false");
        answer.add("data", d);
        json(ex, http, answer);
    }

    private void json(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, byte[] bytes, String type) throws IOException {
        if (bytes == null) error(ex, 404, 404, "Archivo no encontrado");
        else send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int r = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }
}
