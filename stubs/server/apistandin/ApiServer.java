/*
 * Stand-in for the app's server: the API at {domain}/API/v{n}/{Name}, the images and offline packages
 * its answers link to, and the directions URL. Plain JDK HTTP server, data kept in memory.
 */
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Starts with {@link #start(int)}; {@code main} serves on the port of setting tb.server.port (0 = any free port). */
public final class ApiServer {

    /** One API name: reads the posted JSON, answers the fields the app reads ("Result" is added). */
    interface Api { JsonObject call(JsonObject req) throws Fail; }

    /** A false Result with the app's error code. */
    static final class Fail extends Exception {
        final String code;
        Fail(String code) { super(code); this.code = code; }
    }

    private static final Pattern API_PATH = Pattern.compile("^/API/v\\d+/(.+)$");

    final Map<String, Api> apis = new HashMap<>();
    final Store store = new Store(this);
    private HttpServer http;
    /** Address the current request came in on (links in answers use it), and where it came from. */
    String base = "http://127.0.0.1";
    InetAddress client = InetAddress.getLoopbackAddress();

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        new AccountApis(s.store).register(s.apis);
        new ContentApis(s.store).register(s.apis);
        new CouponApis(s.store).register(s.apis);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-standin");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(Integer.getInteger("tb.server.port", 8080));
        System.out.println("API stand-in serving on " + s.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            Matcher m = API_PATH.matcher(path);
            synchronized (store) {
                base = "http://" + ex.getRequestHeaders().getFirst("Host");
                client = ex.getRemoteAddress().getAddress();
                if (m.matches() && apis.containsKey(m.group(1))) {
                    reply(ex, 200, "application/json", api(m.group(1), body).toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/Account/Activate")) {
                    Store.User u = null;
                    for (Store.User one : store.users.values()) if (q.getOrDefault("code", "").equals(one.activation)) u = one;
                    if (u != null) u.activation = null;
                    reply(ex, u != null ? 200 : 404, "text/plain", (u != null ? "Your account is activated." : "This activation link is not valid.").getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/Mailbox")) { // the stand-in sends no mail: the last activation link to an address, for tests
                    reply(ex, 200, "text/plain", store.mailed.getOrDefault(q.getOrDefault("to", "").toLowerCase(), "").getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/Image/GetImage")) {
                    byte[] upload = store.uploads.get(q.getOrDefault("fileName", ""));
                    reply(ex, 200, upload != null ? "image/jpeg" : "image/png", upload != null ? upload : png(q.getOrDefault("fileName", "") + q.get("LCID"), 96, 96));
                } else if (path.startsWith("/OfflineContent/") && path.endsWith(".zip")) {
                    reply(ex, 200, "application/zip", offlinePackage(path.substring(16, path.length() - 4)));
                } else if (path.equals("/maps/api/directions/json")) {
                    reply(ex, 200, "application/json", Directions.route(q).toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 404, "text/plain", ("no such resource: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String name, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        try {
            JsonObject res = apis.get(name).call(req);
            if (!res.has("Result")) res.addProperty("Result", true);
            return res;
        } catch (Fail f) {
            return o("Result", false, "ErrorCode", f.code);
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** URL of an image this server draws (or holds, for uploads). */
    String image(String fileName, String type) { return base + "/Image/GetImage?fileName=" + fileName + "&type=" + type; }

    /** A category's offline package: its places as the UTF-16LE JSON the app installs, and their images. */
    private byte[] offlinePackage(String categoryId) throws IOException {
        boolean images = categoryId.endsWith("_image");
        String cat = categoryId.replace("_image", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (images) {
                for (Store.Place p : store.places) if (p.inCategory(cat)) {
                    zip.putNextEntry(new ZipEntry(p.poiId + ".png"));
                    zip.write(png(p.poiId, 96, 96));
                }
            } else {
                zip.putNextEntry(new ZipEntry(cat + ".json"));
                zip.write(o("PoiList", store.packagePois(cat)).toString().getBytes(StandardCharsets.UTF_16LE));
            }
        }
        return bytes.toByteArray();
    }

    // ---- JSON helpers: o("Key", value, ...) and a(values...) take Java values as they come ----

    static JsonObject o(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) obj.add((String) kv[i], el(kv[i + 1]));
        return obj;
    }

    static JsonArray a(Collection<?> items) {
        JsonArray arr = new JsonArray();
        for (Object item : items) arr.add(el(item));
        return arr;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return a((Collection<?>) v);
        throw new IllegalArgumentException(v.getClass().getName());
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : Boolean.parseBoolean(e.getAsString()));
    }

    static double num(JsonObject o, String k, double dflt) {
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : dflt; } catch (RuntimeException e) { return dflt; }
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        if (e.isJsonPrimitive() && e.getAsString().trim().startsWith("[")) return JsonParser.parseString(e.getAsString()).getAsJsonArray();
        JsonArray one = new JsonArray();
        one.add(e);
        return one;
    }

    /** The app's date form, "/Date(ms)/". */
    static String date(long ms) { return "/Date(" + ms + ")/"; }

    static long parseDate(String s, long dflt) {
        Matcher m = Pattern.compile("/Date\\((-?\\d+)").matcher(s == null ? "" : s);
        return m.find() ? Long.parseLong(m.group(1)) : dflt;
    }

    /** A solid PNG in a colour taken from the name, with a darker frame. */
    static byte[] png(String name, int w, int h) {
        int rgb = 0x303030 | (name.hashCode() & 0xCFCFCF);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int c = (x < 4 || y < 4 || x >= w - 4 || y >= h - 4) ? (rgb >> 1) & 0x7F7F7F : rgb;
                    raw.write(c >> 16);
                    raw.write(c >> 8);
                    raw.write(c);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) { raw.writeTo(z); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
