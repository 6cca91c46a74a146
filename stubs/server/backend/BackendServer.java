/*
 * Stand-in for the portal's backend API (the server behind classes/api/IApiMethods), which can't
 * be had here. A small HTTP server on 127.0.0.1 that serves only the paths the app calls, from the
 * seed data in seed.json beside it, with real state: market items added, edited or given images,
 * and motions sent, show in later lists. It also stands in for the SMS gateway: a code is made per
 * phone number and printed. Answers are {"result": true, "data": ...}; a refusal is a 4xx status
 * with {"result": false, "error": "..."}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    /** The code the app stores once a market code was accepted; it counts as verified. */
    private static final String VERIFIED_MARK = "6660";

    private final HttpServer server;
    private final JsonObject seed;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    /** Each request as "METHOD /path", in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The headers of the last request. */
    public volatile Headers lastHeaders;

    private BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        // The seed names its images by path; they are served under this server's address.
        for (String name : new String[]{"market", "galleries"}) {
            for (JsonElement item : list(name)) {
                for (JsonElement image : item.getAsJsonObject().getAsJsonArray("gallery_portal")) {
                    image.getAsJsonObject().addProperty("large", url() + image.getAsJsonObject().get("large").getAsString());
                }
            }
        }
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The API base URL, for Consts.API_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The last SMS code made for phone, as the gateway would have sent it. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The phone numbers that codes were sent to. */
    public synchronized List<String> codes() {
        return new ArrayList<>(codes.keySet());
    }

    public synchronized JsonObject contact() {
        return seed.getAsJsonObject("contact");
    }

    public synchronized JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring("/api/".length());
        requests.add(exchange.getRequestMethod() + " /" + path);
        lastHeaders = exchange.getRequestHeaders();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Reply reply;
        try {
            synchronized (this) {
                reply = route(exchange, decode(path).split("/"), body);
            }
        } catch (RuntimeException e) {
            reply = error(400, "Chybná požiadavka: " + e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange, String[] p, byte[] body) {
        String call = exchange.getRequestMethod() + " " + p[0] + "/" + (p.length > 1 ? p[1] : "");
        Map<String, Part> form = exchange.getRequestMethod().equals("GET") ? new HashMap<>() : parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        switch (call) {
            case "GET general/partner_from_id_app":
                if (!p[2].equals(seed.get("app_id").getAsString())) return error(404, "Partner neexistuje");
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + Long.toHexString(random.nextLong()) + "; Path=/");
                return ok(seed.get("partner"));
            case "GET general/main_screen":
                JsonObject main = new JsonObject();
                main.add("top", byIds(list("news"), list("main_top")));
                main.add("events", byIds(list("events"), list("main_events")));
                main.add("news", byIds(list("news"), list("main_news")));
                return ok(main);
            case "GET news/detail":
                return found(find(list("news"), p[2]), "Správa neexistuje");
            case "GET event/detail":
                return found(find(list("events"), p[2]), "Podujatie neexistuje");
            case "GET gallery/detail":
                return found(find(list("galleries"), p[2]), "Galéria neexistuje");
            case "GET notification/timeline":
                return ok(list("timeline"));
            case "GET partners/items":
                return ok(list("partners"));
            case "GET contact/detail":
                return ok(seed.get("contact"));
            case "GET publishing/categories":
                return ok(list("publishing_categories"));
            case "GET publishing/items":
                return ok(page(inCategories(list("publishing"), p[4]), p[2], p[3]));
            case "GET motion/items":
                return ok(page(list("motions"), p[2], p[3]));
            case "GET market/categories":
                return ok(list("market_categories"));
            case "GET market/items":
                JsonArray items = new JsonArray();
                for (JsonElement item : inCategories(list("market"), p[4])) items.add(publicItem(item.getAsJsonObject()));
                return ok(page(items, p[2], p[3]));
            case "GET market/item": {
                JsonObject item = find(list("market"), p[2]);
                if (item == null) return error(404, "Inzerát neexistuje");
                item.addProperty("market_item_impressions", item.get("market_item_impressions").getAsInt() + 1);
                return ok(withoutPassword(item));
            }
            case "POST market/send_sms_code":
            case "POST motion/send_sms_code":
                return sendCode(text(form, "phone"));
            case "POST market/show_contacts": {
                JsonObject item = find(list("market"), p[2]);
                if (item == null) return error(404, "Inzerát neexistuje");
                String code = text(form, "code");
                if (!code.equals(VERIFIED_MARK) && !codes.containsValue(code)) return error(403, "Nesprávny overovací kód");
                return ok(withoutPassword(item));
            }
            case "POST market/check_password": {
                JsonObject item = find(list("market"), p[2]);
                if (item == null) return error(404, "Inzerát neexistuje");
                if (!passwordMatches(item, text(form, "password"))) return error(403, "Nesprávne heslo k inzerátu");
                return ok(new Gson().toJsonTree("Heslo je správne"));
            }
            case "POST market/add": {
                String phone = text(form, "market_item_contact_phone");
                if (!codeMatches(phone, text(form, "code"))) return error(403, "Nesprávny overovací kód");
                JsonObject item = new JsonObject();
                item.addProperty("id", nextId++);
                item.addProperty("category_id", 0);
                item.addProperty("create_date", today());
                item.addProperty("market_item_impressions", 0);
                item.add("gallery_portal", new JsonArray());
                fill(item, form);
                item.addProperty("password", text(form, "market_item_password"));
                list("market").add(item);
                return ok(publicItem(item));
            }
            case "PUT market/edit": {
                JsonObject item = find(list("market"), p[2]);
                if (item == null) return error(404, "Inzerát neexistuje");
                if (!passwordMatches(item, text(form, "password"))) return error(403, "Nesprávne heslo k inzerátu");
                fill(item, form);
                return ok(publicItem(item));
            }
            case "POST market/add_image": {
                JsonObject item = find(list("market"), text(form, "market_item_id"));
                Part picture = form.get("picture");
                if (item == null) return error(404, "Inzerát neexistuje");
                if (picture == null || picture.data.length == 0) return error(400, "Chýba obrázok");
                int id = nextId++;
                images.put(Integer.toString(id), picture.data);
                JsonObject gallery = new JsonObject();
                gallery.addProperty("id", id);
                gallery.addProperty("large", url() + "img/" + id);
                item.getAsJsonArray("gallery_portal").add(gallery);
                item.addProperty("gallery_count", item.getAsJsonArray("gallery_portal").size());
                return ok(gallery);
            }
            case "DELETE market/remove_image": {
                JsonObject item = find(list("market"), p[2]);
                if (item == null) return error(404, "Inzerát neexistuje");
                if (!passwordMatches(item, p[3])) return error(403, "Nesprávne heslo k inzerátu");
                JsonArray gallery = item.getAsJsonArray("gallery_portal");
                JsonObject image = find(gallery, p[4]);
                if (image == null) return error(404, "Obrázok neexistuje");
                gallery.remove(image);
                item.addProperty("gallery_count", gallery.size());
                return ok(null);
            }
            case "POST motion/send_with_code": {
                String phone = text(form, "motion_phone");
                if (!codeMatches(phone, text(form, "motion_code"))) return error(403, "Nesprávny overovací kód");
                JsonObject motion = new JsonObject();
                motion.addProperty("id", nextId++);
                motion.addProperty("title", text(form, "motion_title"));
                motion.addProperty("description", text(form, "motion_desc"));
                motion.addProperty("author", text(form, "motion_name"));
                motion.addProperty("email", text(form, "motion_email"));
                motion.addProperty("phone", phone);
                motion.addProperty("status", "nový");
                motion.addProperty("create_date", today());
                motion.addProperty("latitude", text(form, "motion_latitude"));
                motion.addProperty("longitude", text(form, "motion_longitude"));
                Part picture = form.get("picture");
                motion.addProperty("has_photo", picture != null && picture.data.length > 0);
                JsonArray motions = new JsonArray();
                motions.add(motion);
                motions.addAll(list("motions"));
                seed.add("motions", motions);
                return ok(null);
            }
            default:
                if (call.startsWith("GET img/") && images.containsKey(p[1])) return new Reply(200, "image/jpeg", images.get(p[1]));
                return error(404, "Neznáma cesta");
        }
    }

    private Reply sendCode(String phone) {
        if (phone.isEmpty()) return error(400, "Chýba telefónne číslo");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[SMS] " + phone + ": " + code);
        return ok(new Gson().toJsonTree("Kód bol odoslaný"));
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private static boolean passwordMatches(JsonObject item, String password) {
        return item.has("password") && item.get("password").getAsString().equals(password);
    }

    /** The market form's fields that a sender may set. */
    private static void fill(JsonObject item, Map<String, Part> form) {
        String[][] fields = {{"market_item_title", "title"}, {"market_item_contact_name", "market_item_contact_name"},
                {"market_item_email", "market_item_contact_email"}, {"market_item_description", "description"},
                {"market_item_contact_phone", "market_item_contact_phone"}, {"market_item_price", "market_item_price"}};
        for (String[] field : fields) {
            if (form.containsKey(field[0])) item.addProperty(field[1], text(form, field[0]));
        }
    }

    /** The day, as the seed writes dates. */
    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /** A market item as its detail shows it, contacts included: without its password. */
    private static JsonObject withoutPassword(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** A market item as lists show it: without its password and contacts. */
    private static JsonObject publicItem(JsonObject item) {
        JsonObject copy = withoutPassword(item);
        copy.addProperty("market_item_contact_phone", "");
        copy.addProperty("market_item_contact_email", "");
        return copy;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray byIds(JsonArray items, JsonArray ids) {
        JsonArray result = new JsonArray();
        for (JsonElement id : ids) result.add(find(items, id.getAsString()));
        return result;
    }

    /** The items of the given comma-separated category ids; "0" means all. */
    private static JsonArray inCategories(JsonArray items, String categories) {
        if (categories.equals("0")) return items;
        List<String> wanted = Arrays.asList(categories.split(","));
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            if (wanted.contains(item.getAsJsonObject().get("category_id").getAsString())) result.add(item);
        }
        return result;
    }

    private static JsonArray page(JsonArray items, String limit, String offset) {
        JsonArray result = new JsonArray();
        int from = Integer.parseInt(offset);
        for (int i = from; i < Math.min(items.size(), from + Integer.parseInt(limit)); i++) result.add(items.get(i));
        return result;
    }

    private static Reply found(JsonObject item, String missing) {
        return item == null ? error(404, missing) : ok(item);
    }

    private static Reply ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.add("data", data);
        return new Reply(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        answer.addProperty("error", message);
        return new Reply(status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String text(Map<String, Part> form, String name) {
        Part part = form.get(name);
        return part == null ? "" : new String(part.data, StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A form field: its value, or a multipart part's bytes. */
    private static class Part {
        final byte[] data;

        Part(byte[] data) {
            this.data = data;
        }
    }

    private static Map<String, Part> parseBody(String type, byte[] body) {
        Map<String, Part> form = new HashMap<>();
        if (type != null && type.startsWith("multipart/")) {
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headersStart);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                int nameAt = headers.indexOf("name=\"") + 6;
                String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
                form.put(name, new Part(Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
                start = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            new Part(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8)));
                }
            }
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
