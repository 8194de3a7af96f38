/*
 * Stand-in server for the SDK's tests and example; not the real services. Run from the project
 * root as `java stubs/StandIn.java` (JDK only). On 127.0.0.1 it plays, over HTTPS on 443 with the
 * self-signed certificate in stubs/standin.p12, the imax API server (imax.vmall.com) and the cloud
 * API (cloud-api.example), and over plain HTTP on 80 the Wi-Fi location service
 * (www.google.com/loc/json, answered from stubs/access_points.tsv), the storage file urls and the
 * uploaded pictures. stubs/hosts points those names at this machine.
 *
 * Data endpoints (weather, places, news, pictures, weibo, profiles) answer a reply made from the
 * request; cloud storage keeps real files in a temporary folder made at start.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

    private static final String KEYSTORE = "stubs/standin.p12";
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
    private static final String FILE_HOST = "http://localhost";

    /** Each data endpoint with the params that the SDK's javadoc calls required. */
    private static final Map<String, String[]> DATA = Map.ofEntries(
            Map.entry("/weather/lnglat/get_weather", new String[] {"lng", "lat"}),
            Map.entry("/weather/locationname/get_weather", new String[] {"city"}),
            Map.entry("/news/common/get_province", new String[] {"country"}),
            Map.entry("/lbs/lnglat/get_location", new String[] {"lnglat"}),
            Map.entry("/lbs/location/get_lnglat", new String[] {"address"}),
            Map.entry("/lbs/lnglat/get_poi", new String[] {"lnglat"}),
            Map.entry("/lbs/lnglat/get_staticimage", new String[] {}),
            Map.entry("/lbs/lnglat/nearby_timeline", new String[] {"lnglat"}),
            Map.entry("/news/time/hot", new String[] {"city"}),
            Map.entry("/news/city/pic", new String[] {"city"}),
            Map.entry("/news/lnglat/pic", new String[] {"lng", "lat"}),
            Map.entry("/news/celebrity/hot", new String[] {"city"}),
            Map.entry("/sns/users/show", new String[] {"ep_id", "uid"}),
            Map.entry("/microblog/users/show", new String[] {"ep_id", "uid"}));

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    /** Sign-in codes, each with the redirect_url it was made for. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** The redirect_url that each imax_token last signed in with. */
    private static final Map<String, String> REDIRECTS = new ConcurrentHashMap<>();
    /** Storage file urls handed out: id to {path, user, password, method}. */
    private static final Map<String, String[]> GRANTS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> STATUSES = new ConcurrentHashMap<>();
    private static final Map<String, double[]> ACCESS_POINTS = new ConcurrentHashMap<>();
    private static Path store;

    public static void main(String[] args) throws Exception {
        store = Files.createTempDirectory("standin-store");
        for (String line : Files.readAllLines(Path.of("stubs/access_points.tsv"))) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length == 4) {
                ACCESS_POINTS.put(f[0].toLowerCase(), new double[] {Double.parseDouble(f[1]),
                        Double.parseDouble(f[2]), Double.parseDouble(f[3])});
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> handle(ex, true));
        https.setExecutor(Executors.newCachedThreadPool());
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", ex -> handle(ex, false));
        http.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.start();
        System.out.println("StandIn: https on 443, http on 80, store in " + store);
    }

    private static void handle(HttpExchange ex, boolean api) throws IOException {
        try {
            if (api) {
                api(ex);
            } else {
                plain(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, json(reply("1", "msg", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    /** The API server and the cloud API: their paths do not overlap. */
    private static void api(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = decode(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] file = null;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            p.putAll(decode(new String(body, StandardCharsets.UTF_8)));
        } else if (type.startsWith("multipart/form-data")) {
            file = multipart(type, body, p);
        }
        String path = ex.getRequestURI().getPath();
        if (path.equals("/auth/imax_token")) {
            if (blank(p.get("app_id")) || blank(p.get("app_key"))) {
                send(ex, 200, json(reply("1", "msg", "app_id and app_key are required")));
            } else {
                String token = random();
                TOKENS.add(token);
                send(ex, 200, json(reply("0", "access_token", token, "expires_in", "3600")));
            }
            return;
        }
        String token = p.remove("imax_token");
        if (token == null || !TOKENS.contains(token)) {
            send(ex, 401, json(reply("1", "msg", "unknown imax_token")));
            return;
        }
        if (DATA.containsKey(path)) {
            String missing = missing(p, DATA.get(path));
            Map<String, Object> reply = reply("0");
            reply.putAll(p);
            send(ex, 200, json(missing != null ? reply("1", "msg", missing + " is required") : reply));
        } else if (path.startsWith("/storage/")) {
            storage(ex, path, p);
        } else if (path.equals("/fs/upload")) {
            if (file == null || file.length == 0) {
                send(ex, 200, "{\"status\":\"1\",\"msg\":\"no file\"}");
            } else {
                String id = random();
                PICTURES.put(id, file);
                send(ex, 200, json(Map.of("status", "0", "url", FILE_HOST + "/pics/" + id)));
            }
        } else if (path.equals("/share/statuses/upload")) {
            if (blank(p.get("content"))) {
                send(ex, 200, json(reply("1", "msg", "content is required")));
            } else {
                Map<String, Object> status = reply("0", "id", random());
                status.putAll(p);
                STATUSES.put((String) status.get("id"), status);
                send(ex, 200, json(status));
            }
        } else if (path.equals("/imax/auth")) {
            String redirect = p.get("redirect_url");
            if (blank(redirect)) {
                send(ex, 200, json(reply("1", "msg", "redirect_url is required")));
                return;
            }
            String code = random();
            CODES.put(code, redirect);
            REDIRECTS.put(token, redirect);
            redirect(ex, redirect, "code=" + code);
        } else if (path.equals("/imax/access_token")) {
            String redirect = p.get("code") == null ? null : CODES.remove(p.get("code"));
            if (redirect != null) {
                redirect(ex, redirect, "access_token_status=success&access_token=" + random()
                        + "&expires_in=3600&uid=" + random().substring(0, 10));
            } else if (REDIRECTS.containsKey(token)) {
                redirect(ex, REDIRECTS.get(token), "access_token_status=error&error_code=21323"
                        + "&error_description=" + URLEncoder.encode("invalid code", StandardCharsets.UTF_8));
            } else {
                send(ex, 400, json(reply("1", "msg", "no sign-in under way")));
            }
        } else {
            send(ex, 404, json(reply("1", "msg", "no such endpoint")));
        }
    }

    /** The cloud storage calls, on the folder made at start. */
    private static void storage(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String key = path.contains("/file/") && !path.endsWith("upload_put") ? "filepath" : "path";
        Path target = p.get(key) == null ? store : store.resolve(p.get(key).replaceFirst("^/+", "")).normalize();
        if (!target.startsWith(store)) {
            send(ex, 200, json(reply("1", "msg", key + " is outside the store")));
            return;
        }
        if (path.equals("/storage/dataservice/usage")) {
            long used;
            try (Stream<Path> all = Files.walk(store)) {
                used = all.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
            }
            send(ex, 200, json(reply("0", "usage", used)));
            return;
        }
        if (path.equals("/storage/file/list")) {
            if (!Files.isDirectory(target)) {
                send(ex, 200, json(reply("1", "msg", "no such folder")));
                return;
            }
            List<Object> files = new ArrayList<>();
            try (Stream<Path> entries = Files.list(target)) {
                entries.sorted().forEach(f -> files.add(Map.of("name", f.getFileName().toString(),
                        "folder", Files.isDirectory(f), "size", f.toFile().length())));
            }
            send(ex, 200, json(reply("0", "files", files)));
            return;
        }
        if (blank(p.get(key))) {
            send(ex, 200, json(reply("1", "msg", key + " is required")));
            return;
        }
        switch (path) {
            case "/storage/file/upload_put":
            case "/storage/file/download":
                boolean put = path.endsWith("upload_put");
                if (!put && !Files.isRegularFile(target)) {
                    send(ex, 200, json(reply("1", "msg", "no such file")));
                    return;
                }
                String id = random();
                String user = "u" + random().substring(0, 8);
                String password = random();
                GRANTS.put(id, new String[] {target.toString(), user, password, put ? "PUT" : "GET"});
                send(ex, 200, json(reply("0", "url", FILE_HOST + "/upyun/" + id, "username", user,
                        "password", password)));
                return;
            case "/storage/file/delete":
                send(ex, 200, json(Files.isRegularFile(target) && Files.deleteIfExists(target)
                        ? reply("0") : reply("1", "msg", "no such file")));
                return;
            case "/storage/dir/makedir":
                Files.createDirectories(target);
                send(ex, 200, json(reply("0")));
                return;
            case "/storage/dir/deletedir":
                if (!Files.isDirectory(target) || target.equals(store)) {
                    send(ex, 200, json(reply("1", "msg", "no such folder")));
                    return;
                }
                try (Stream<Path> all = Files.walk(target)) {
                    for (Path f : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
                        Files.delete(f);
                    }
                }
                send(ex, 200, json(reply("0")));
                return;
            default:
                send(ex, 404, json(reply("1", "msg", "no such endpoint")));
        }
    }

    /** Port 80: the Wi-Fi location service, the storage file urls and the uploaded pictures. */
    private static void plain(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        if (path.equals("/loc/json")) {
            Matcher mac = Pattern.compile("\"mac_address\"\\s*:\\s*\"([^\"]*)\"")
                    .matcher(new String(body, StandardCharsets.UTF_8));
            double[] ap = mac.find() ? ACCESS_POINTS.get(mac.group(1).toLowerCase()) : null;
            if (ap == null) {
                send(ex, 404, "{\"error\":\"unknown access point\"}");
            } else {
                send(ex, 200, "{\"location\":{\"latitude\":" + ap[0] + ",\"longitude\":" + ap[1]
                        + ",\"accuracy\":" + ap[2] + "}}");
            }
        } else if (path.startsWith("/pics/") && PICTURES.containsKey(path.substring(6))) {
            send(ex, 200, "image/octet-stream", PICTURES.get(path.substring(6)));
        } else if (path.startsWith("/upyun/") && GRANTS.containsKey(path.substring(7))) {
            String[] grant = GRANTS.get(path.substring(7));
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (grant[1] + ":" + grant[2]).getBytes(StandardCharsets.UTF_8));
            Path target = Path.of(grant[0]);
            if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))
                    || !grant[3].equals(ex.getRequestMethod())) {
                send(ex, 401, json(reply("1", "msg", "wrong credentials")));
            } else if (grant[3].equals("PUT")) {
                Files.createDirectories(target.getParent());
                Files.write(target, body);
                send(ex, 200, json(reply("0", "size", body.length)));
            } else {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(target));
            }
        } else {
            send(ex, 404, json(reply("1", "msg", "not found")));
        }
    }

    private static Map<String, Object> reply(String ret, Object... pairs) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", ret);
        for (int i = 0; i < pairs.length; i += 2) {
            reply.put((String) pairs[i], pairs[i + 1]);
        }
        return reply;
    }

    private static String missing(Map<String, String> p, String[] required) {
        for (String name : required) {
            if (blank(p.get(name))) {
                return name;
            }
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    private static String random() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> p = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                p.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** Puts each form field of a multipart body into p and returns the file part's bytes. */
    private static byte[] multipart(String type, byte[] body, Map<String, String> p) {
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find() || !part.endsWith("\r\n")) {
                continue;
            }
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                file = value;
            } else {
                p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** JSON text of maps, lists, strings, numbers and booleans; non-ASCII as \\u escapes. */
    private static String json(Object v) {
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(json(o));
            }
            return sb.append(']').toString();
        }
        if (!(v instanceof String)) {
            return String.valueOf(v);
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : ((String) v).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void redirect(HttpExchange ex, String url, String query) throws IOException {
        ex.getResponseHeaders().set("Location", url + (url.contains("?") ? "&" : "?") + query);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
