/*
 * Stand-in for the outside servers the app talks to; none of them is rebuilt, this answers on
 * this machine instead. One HttpServer on port 80 and one HttpsServer on port 443 dispatch by the
 * Host header: api.example to GameServer (the game's API), cdn.example and storage.example to the
 * image handler (uploaded works and placeholder line art), static.example and
 * static.vendor.example to plain HTML pages, and the hosts of the other stand-ins in this package
 * (AnalyticsCollector, PartnerServer, GiftServer) to their handlers. The hosts reach 127.0.0.1
 * through -Djdk.net.hosts.file=stubs/hosts; https uses the key store that build/keystore.sh makes.
 */
package standin;

import com.android.vending.billing.IInAppBillingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    /** Handlers by host name; mount adds one. */
    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    /** Stored images (uploaded works, profile pictures) by path below /images. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** Partner ("Avocado") gifts by gid, {money type, amount}: the gift server lists them, the game server's OPER_AVOCADO_GIFT claims them. */
    public static final Map<Integer, int[]> PARTNER_GIFTS = new ConcurrentHashMap<>();
    /** Hosts that a request reached over plain http, not https. */
    public static final java.util.Set<String> PLAIN_HOSTS = ConcurrentHashMap.newKeySet();
    /** The game server that start() mounts on api.example. */
    public static GameServer game;
    private static final Map<String, byte[]> ART = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private StandIns() {
    }

    public static void mount(String host, HttpHandler handler) {
        HOSTS.put(host, handler);
    }

    /** The handler mounted on a host, e.g. (GiftServer) handler("gift.example") for a test to set its gifts. */
    public static HttpHandler handler(String host) {
        return HOSTS.get(host);
    }

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        game = new GameServer();
        mount("api.example", game);
        // the Play store lists what the game sells for real money, each with its price (cash in thousandths of a dollar)
        for (Object[] p : GameData.PRODUCTS) {
            if ((Integer) p[3] > 0) IInAppBillingService.list((String) p[2], "inapp", String.format(java.util.Locale.US, "$%.2f", (Integer) p[3] / 1000.0));
        }
        mount("cdn.example", StandIns::image);
        mount("storage.example", StandIns::image);
        mount("static.example", StandIns::page);
        mount("static.vendor.example", StandIns::page);
        // the other helpers' stand-ins, each a public HttpHandler with a no-argument constructor
        String[][] others = {{"gift.example", "GiftServer"}, {"api.partner.example", "PartnerServer"},
                {"api-log-analytics.cloud.pridalio.com", "AnalyticsCollector"}, {"api-campaign-analytics.cloud.pridalio.com", "AnalyticsCollector"},
                {"api-webrp-analytics.cloud.pridalio.com", "AnalyticsCollector"}};
        Map<String, HttpHandler> made = new HashMap<>();
        for (String[] other : others) {
            try {
                if (!made.containsKey(other[1])) made.put(other[1], (HttpHandler) Class.forName("standin." + other[1]).getDeclaredConstructor().newInstance());
                mount(other[0], made.get(other[1]));
            } catch (ClassNotFoundException e) {
                // not written yet
            }
        }

        http = HttpServer.create(new InetSocketAddress(80), 50);
        https = HttpsServer.create(new InetSocketAddress(443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandIns::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /**
     * Once Robolectric has installed Conscrypt the JDK's own TLS fails on the server side, so
     * Conscrypt's provider is used when it is on the class path.
     */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.jks"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext context;
        try {
            Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
            context = SSLContext.getInstance("TLS", conscrypt);
        } catch (ClassNotFoundException e) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":\\d+$", "");
            if (!(ex instanceof com.sun.net.httpserver.HttpsExchange)) PLAIN_HOSTS.add(host);
            HttpHandler handler = HOSTS.get(host);
            if (handler == null) {
                // localhost and bare addresses: images by path, everything else to the game API
                String path = ex.getRequestURI().getPath();
                handler = path.startsWith("/images/") || path.startsWith("/assets/") ? StandIns::image : game;
            }
            handler.handle(ex);
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // ----- images and pages

    /** Serves a stored image at its path, or else plain placeholder line art made for the path. */
    private static void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/(images|assets)(?=/)", "");
        byte[] body = FILES.get(path);
        if (body == null) body = ART.computeIfAbsent(path, StandIns::lineArt);
        send(ex, 200, body.length > 3 && body[0] == (byte) 0xFF ? "image/jpeg" : "image/png", body);
    }

    /**
     * A 720x720 PNG, transparent white with a few closed black outlines: the paint screen reads
     * opaque pixels as lines and fills the transparent regions between them.
     */
    static byte[] lineArt(String path) {
        int n = Math.abs(path.hashCode());
        BufferedImage img = new BufferedImage(720, 720, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setBackground(new Color(255, 255, 255, 0));
        g.clearRect(0, 0, 720, 720);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(8));
        g.drawRect(20, 20, 680, 680);
        g.drawOval(80 + n % 60, 80, 300, 300);
        g.drawRect(400, 120 + n % 80, 220, 180);
        g.drawPolygon(new int[]{120, 360, 600}, new int[]{660, 420 + n % 40, 660}, 3);
        g.drawLine(20, 400, 700, 400);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Terms, privacy, FAQ and the instant-purchase page as plain HTML. */
    private static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        String title = name.equals("terms") ? "Terms of Service" : name.equals("privacy") ? "Privacy Policy"
                : name.equals("faq") ? "FAQ" : name.equals("instantpurchase") ? "Purchase policy" : name;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>This is the " + title + " page of ColorUs.</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ----- requests

    /** The parameters of a request: query string, form body or multipart body (with its files). */
    public static final class Req {
        public final String path;
        public final Map<String, List<String>> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.ISO_8859_1));
            }
        }

        private void form(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                add(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** Byte offsets are kept by reading the body as ISO-8859-1, one char a byte. */
        private void multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int at = all.indexOf(delimiter);
            while (at >= 0) {
                int start = at + delimiter.length();
                if (all.startsWith("--", start)) break;
                int headersEnd = all.indexOf("\r\n\r\n", start);
                int next = all.indexOf("\r\n" + delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) break;
                String headers = all.substring(start, headersEnd);
                String name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                byte[] content = all.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=")) files.put(name, content);
                else add(name, new String(content, StandardCharsets.UTF_8));
                at = next + 2;
            }
        }

        private void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        public String s(String key) {
            List<String> values = params.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public int i(String key, int otherwise) {
            String value = s(key);
            try {
                return value == null ? otherwise : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        public List<String> all(String key) {
            return params.getOrDefault(key, new ArrayList<>());
        }
    }

    // ----- JSON

    /** An ordered JSON object from key, value pairs. */
    public static Map<String, Object> o(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    public static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            String comma = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(comma);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                comma = ",";
            }
            sb.append('}');
        } else if (value instanceof Iterable) {
            sb.append('[');
            String comma = "";
            for (Object item : (Iterable<?>) value) {
                sb.append(comma);
                write(sb, item);
                comma = ",";
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
