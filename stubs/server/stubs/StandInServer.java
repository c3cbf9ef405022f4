/*
 * Stand-in of the university's server, for this machine only (the real one can't be had here).
 * It serves the app's endpoints (https://localhost:8443/api/<name>, the app's app_webserver and
 * app_webroute) over HTTPS on the loopback address, never an outside one, and computes every
 * answer from its data file and the request's params. A GET on /files/<name> serves that file of
 * its files folder: the images and documents that its data names.
 * Settings (system properties): stub.data (default stubs/server/data.json), stub.files (default
 * stubs/server/files), stub.keystore
 * (default target/stub-server.p12, PKCS12, made by keytool at build time), stub.storepass
 * (default stubpass).
 */
package stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** The port of the app's app_webserver "localhost:8443". */
    private static final int PORT = 8443;
    /** snapstart's sections, in the order the app writes them. */
    private static final String[] SECTIONS = {"commands", "heads", "years", "docs", "faculties", "centers",
            "majors", "systems", "messages", "plans", "calendars", "activities", "rules", "libraries", "catalogs"};

    private static boolean started;
    private static HttpsServer server;
    private static JSONObject data;
    /** The newest "updated" of the data: the lastget handed to the app. */
    private static long newest;
    /** The recents the app sent through snaprecents. */
    private static final JSONArray recents = new JSONArray();

    /**
     * An answer with an HTTP status outside 2xx, its code as the body: Volley hands an error without
     * a body on without its networkResponse, which the app reads.
     */
    private static final class Status extends RuntimeException {
        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        if (server == null) {
            System.out.println("Port " + PORT + " is taken: the stand-in server is already running.");
            return;
        }
        System.out.println("Stand-in server on https://localhost:" + PORT + "/api/ (Ctrl-C stops it)");
        new CountDownLatch(1).await();
    }

    /** Starts the server once per JVM; returns at once if the port is taken (another process runs it). */
    public static synchronized void ensureStarted() {
        if (started) return;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("stub.data", "stubs/server/data.json"))), StandardCharsets.UTF_8));
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                JSONArray items = data.getJSONArray(it.next());
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    newest = Math.max(newest, item.optLong("updated"));
                    JSONArray subjects = item.optJSONArray("subjects");
                    for (int j = 0; subjects != null && j < subjects.length(); j++)
                        newest = Math.max(newest, subjects.getJSONObject(j).optLong("updated"));
                }
            }
            char[] pass = System.getProperty("stub.storepass", "stubpass").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https;
            try {
                https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (BindException taken) {
                started = true;
                return;
            }
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/api/", StandInServer::handle);
            https.createContext("/files/", StandInServer::file);
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(https::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = https;
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in server: " + e, e);
        }
    }

    private static void handle(HttpExchange exchange) {
        int status = 200;
        String body;
        try {
            String name = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> p = params(exchange);
            if (!name.equals("snapcheck") && !buildDateCode().equals(p.get("token"))) {
                // The date check failed: the answer each caller handles as such.
                if (name.equals("snapsubscripe")) throw new Status(142);
                body = name.equals("snapbooks") || name.equals("snapresults") || name.equals("snapplanssubjects")
                        ? new JSONObject().put("error", "142").toString() : "142";
            } else {
                body = answer(name, p).toString();
            }
        } catch (Status s) {
            status = s.code;
            body = String.valueOf(s.code);
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    /** GET /files/<name>: the file of that name in the files folder, else 404. */
    private static void file(HttpExchange exchange) throws IOException {
        try {
            Path file = Paths.get(System.getProperty("stub.files", "stubs/server/files"))
                    .resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = Files.probeContentType(file);
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        } finally {
            exchange.close();
        }
    }

    private static Object answer(String name, Map<String, String> p) throws Exception {
        JSONObject reply = new JSONObject();
        switch (name) {
            case "snapstart": {
                long last = number(p.get("last"), -1);
                Set<Integer> groups = groups(p.get("groups"));
                long id = number(p.get("id"), 0), acId = number(p.get("ac_id"), 0);
                for (String section : SECTIONS) {
                    JSONArray items = list(section), changed = new JSONArray();
                    JSONObject catalogs = new JSONObject();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        boolean isChanged = last < 0 || item.optLong("updated") > last;
                        if (section.equals("messages")) {
                            if (groups.contains(item.optInt("group")) && (item.optLong("id") > id || last >= 0 && isChanged))
                                changed.put(out(item));
                        } else if (section.equals("activities")) {
                            if (isChanged || item.optLong("id") > acId) changed.put(out(item));
                        } else if (!isChanged) {
                            continue;
                        } else if (section.equals("catalogs")) {
                            // An empty name deletes the catalog.
                            catalogs.put(item.getString("key"), item.optInt("active") == 1 ? item.getString("name") : "");
                        } else {
                            changed.put(out(item, "subjects"));
                        }
                    }
                    if (catalogs.length() > 0) reply.put(section, catalogs);
                    if (changed.length() > 0) reply.put(section, changed);
                }
                return reply.put("lastget", lastget());
            }
            case "snapnews":
                return reply.put("messages", messages(groups(p.get("groups")), number(p.get("id"), 0)))
                        .put("lastget", lastget());
            case "snapsubscripe": {
                JSONObject group = find("groups", "code", p.get("qrcode") == null ? "" : p.get("qrcode").trim());
                if (group == null) throw new Status(404);
                Set<Integer> ids = new HashSet<>();
                ids.add(group.getInt("id"));
                return reply.put("groups", new JSONArray().put(out(group, "code")))
                        .put("messages", messages(ids, number(p.get("id"), 0)))
                        .put("lastget", lastget());
            }
            case "snapgroupcode": {
                JSONObject group = find("groups", "id", String.valueOf(number(p.get("id"), 0)));
                if (group == null || group.optInt("active") != 1) throw new Status(404);
                String code = group.getString("code");
                return reply.put("code", code).put("image", qrImage(code)).put("type", "base64");
            }
            case "snapbooks": {
                int library = (int) number(p.get("library"), 0);
                String catalog = p.getOrDefault("catalog", ""), q = p.getOrDefault("q", "").trim();
                JSONArray books = new JSONArray(), items = list("books");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject book = items.getJSONObject(i);
                    String text = book.optString("name") + "\n" + book.optString("author") + "\n"
                            + book.optString("date") + "\n" + book.optString("info_json");
                    if (book.optInt("library_id") == library && book.optString("class_id").startsWith(catalog)
                            && text.contains(q))
                        books.put(out(book));
                }
                return reply.put("books", books);
            }
            case "snapresults": {
                String examId = p.getOrDefault("examid", "").trim();
                JSONArray results = new JSONArray(), items = list("results");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.optInt("active") == 1 && !examId.isEmpty()
                            && item.optInt("year") == number(p.get("year"), 0)
                            && item.optInt("faculty") == number(p.get("faculty"), 0)
                            && item.optInt("major") == number(p.get("major"), 0)
                            && item.optInt("system") == number(p.get("system"), 0)
                            && item.getJSONObject("card").optString("exam_id").equals(examId))
                        results.put(out(item.getJSONObject("card")));
                }
                return reply.put("results", results);
            }
            case "snapplanssubjects": {
                JSONObject plan = find("plans", "id", String.valueOf(number(p.get("id"), 0)));
                JSONArray subjects = new JSONArray(), items = plan == null ? new JSONArray() : plan.optJSONArray("subjects");
                for (int i = 0; items != null && i < items.length(); i++) subjects.put(out(items.getJSONObject(i)));
                return reply.put("subjects", subjects);
            }
            case "snaprecents": {
                JSONArray sent = new JSONArray(p.getOrDefault("data", "[]"));
                synchronized (recents) {
                    for (int i = 0; i < sent.length(); i++) recents.put(sent.getJSONObject(i));
                    return reply.put("result", "success").put("kept", recents.length());
                }
            }
            case "snapcheck":
                return reply.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            default:
                throw new Status(404);
        }
    }

    /** AppHelper.buildDateCode's steps, run on this server's date. */
    static String buildDateCode() {
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        int a = Integer.parseInt(date.substring(5, 7)) * Integer.parseInt(date.substring(6, 7));
        int b = Integer.parseInt(date.substring(4, 8)) - Integer.parseInt(date.substring(1, 5));
        int c = Integer.parseInt(date.substring(4, 5)) + Integer.parseInt(date.substring(6, 7));
        String digits = pad(base64(String.valueOf(b == 0 ? 16 : b) + (a == 0 ? 8 : a) + (c == 0 ? 32 : c)), "cA", "Zd", "Cr", "Vx");
        String dated = pad(base64(date), "Zr", "mA", "Vx", "Md");
        return dated.substring(0, 5) + digits.substring(5, 10) + digits.substring(0, 5) + dated.substring(5, 10);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String pad(String text, String... parts) {
        for (String part : parts) if (text.length() < 10) text += part;
        return text;
    }

    /** The messages of the given groups with ids above id. */
    private static JSONArray messages(Set<Integer> groups, long id) throws Exception {
        JSONArray found = new JSONArray(), items = list("messages");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (groups.contains(item.optInt("group")) && item.optLong("id") > id) found.put(out(item));
        }
        return found;
    }

    private static long lastget() {
        return newest > 0 ? newest : System.currentTimeMillis();
    }

    private static JSONArray list(String section) {
        JSONArray items = data.optJSONArray(section);
        return items == null ? new JSONArray() : items;
    }

    private static JSONObject find(String section, String key, String value) throws Exception {
        JSONArray items = list(section);
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).optString(key).equals(value)) return items.getJSONObject(i);
        return null;
    }

    /** A copy of item as the app reads it: without "updated" and the dropped keys, arrays as text. */
    private static JSONObject out(JSONObject item, String... drop) throws Exception {
        JSONObject copy = new JSONObject();
        for (Iterator<String> it = item.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.equals("updated") || Arrays.asList(drop).contains(key)) continue;
            Object value = item.get(key);
            copy.put(key, value instanceof JSONArray ? value.toString() : value);
        }
        return copy;
    }

    /** The group ids of the app's list text, e.g. "[0, 3]". */
    private static Set<Integer> groups(String text) {
        Set<Integer> ids = new HashSet<>();
        for (String part : (text == null ? "" : text).replaceAll("[\\[\\]\\s]", "").split(","))
            if (!part.isEmpty()) ids.add((int) number(part, -1));
        return ids;
    }

    private static long number(String text, long otherwise) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    /** The group's code drawn as a QR code, as Base64 PNG bytes. */
    private static String qrImage(String code) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
