package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the analytics collector that the bundled analytics SDK (com.pridalio.android.analytics)
 * posts to: the log endpoint https://api-log-analytics.cloud.pridalio.com/am (body: Base64 of the
 * UTF-8 JSON, see util.StringUtils.encode) and the heartbeat endpoint
 * https://api-webrp-analytics.cloud.pridalio.com/analytics/v1/presence/heartbeat/&lt;n&gt; (plain JSON,
 * answered with {"ItvSec": interval}). It keeps the decoded bodies in memory for tests.
 * Mount it on the shared HTTP/HTTPS servers at {@link #LOG_PATH} and {@link #HEARTBEAT_PATH}.
 */
public class AnalyticsCollector implements HttpHandler {

    public static final String LOG_HOST = "api-log-analytics.cloud.pridalio.com";
    public static final String HEARTBEAT_HOST = "api-webrp-analytics.cloud.pridalio.com";
    public static final String LOG_PATH = "/am";
    public static final String HEARTBEAT_PATH = "/analytics/v1/presence/heartbeat/";

    /** One heartbeat as received: the digit at the end of the path and the JSON body. */
    public static class Heartbeat {
        public final int slot;
        public final String body;

        Heartbeat(int slot, String body) {
            this.slot = slot;
            this.body = body;
        }
    }

    private final List<String> logs = new ArrayList<String>();
    private final List<Heartbeat> heartbeats = new ArrayList<Heartbeat>();
    private volatile int heartbeatInterval = 30;
    private volatile int logStatus = 200;
    private volatile int refused = 0;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "");
                return;
            }
            String body = readBody(exchange.getRequestBody());
            if (path.equals(LOG_PATH) && logStatus != 200) {
                refused++;
                send(exchange, logStatus, "");
            } else if (path.equals(LOG_PATH)) {
                String json;
                try {
                    json = new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    send(exchange, 400, "");
                    return;
                }
                synchronized (logs) {
                    logs.add(json);
                }
                send(exchange, 200, "{}");
            } else if (path.startsWith(HEARTBEAT_PATH)) {
                int slot;
                try {
                    slot = Integer.parseInt(path.substring(HEARTBEAT_PATH.length()));
                } catch (NumberFormatException e) {
                    send(exchange, 404, "");
                    return;
                }
                synchronized (heartbeats) {
                    heartbeats.add(new Heartbeat(slot, body));
                }
                send(exchange, 200, "{\"ItvSec\":" + heartbeatInterval + "}");
            } else {
                send(exchange, 404, "");
            }
        } finally {
            exchange.close();
        }
    }

    /** Decoded JSON text of each log received on /am, oldest first. */
    public List<String> getLogs() {
        synchronized (logs) {
            return new ArrayList<String>(logs);
        }
    }

    /** Heartbeats received, oldest first. */
    public List<Heartbeat> getHeartbeats() {
        synchronized (heartbeats) {
            return new ArrayList<Heartbeat>(heartbeats);
        }
    }

    /** The ItvSec answered to heartbeats (the SDK waits at least 30 s). */
    public void setHeartbeatInterval(int seconds) {
        heartbeatInterval = seconds;
    }

    /** The HTTP status answered to logs on /am; any other than 200 refuses them (not kept, counted). */
    public void setLogStatus(int status) {
        logStatus = status;
    }

    /** Logs refused so far. */
    public int getRefusedCount() {
        return refused;
    }

    public void clear() {
        synchronized (logs) {
            logs.clear();
        }
        synchronized (heartbeats) {
            heartbeats.clear();
        }
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
