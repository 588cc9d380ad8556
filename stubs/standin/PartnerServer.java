package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's partner server http://api.partner.example/mobile/api/ that the SDK parts
 * call with Volley POSTs (form fields cp_id, cp_key, cp_os and, for banners, locale):
 * banner_ui_flag.php ({"UI_FLAG":"1"|"0"}, read by sdk.BannerUiFlag), get_images_banner.php
 * ({"STAT_CODE":"1","IMAGE_VIEW":[{SMALL_IMAGE_URL, IMAGE_URL, TARGET, TARGET2, TARGET3}]}, read by
 * banner2.NoticeDialog and BannerAdapter) and get_versioncode.php (the latest versionCode as plain
 * digits, read by sdk.UpdateChecker). What it answers is set by tests; it keeps the form fields of
 * each call. Mount it on the shared HTTP server at {@link #PATH}.
 */
public class PartnerServer implements HttpHandler {

    public static final String HOST = "api.partner.example";
    public static final String PATH = "/mobile/api/";

    /** One call as received: the script name (e.g. "get_versioncode.php") and its form fields. */
    public static class Call {
        public final String script;
        public final Map<String, String> params;

        Call(String script, Map<String, String> params) {
            this.script = script;
            this.params = params;
        }
    }

    private final List<Call> calls = new ArrayList<Call>();
    private final List<JSONObject> banners = new ArrayList<JSONObject>();
    private volatile String uiFlag = "1";
    private volatile String statCode = "1";
    private volatile int versionCode = 0;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(PATH)) {
                AnalyticsCollector.send(exchange, 404, "");
                return;
            }
            String script = path.substring(PATH.length());
            Map<String, String> params = parseForm(AnalyticsCollector.readBody(exchange.getRequestBody()));
            synchronized (calls) {
                calls.add(new Call(script, params));
            }
            if (script.equals("banner_ui_flag.php")) {
                AnalyticsCollector.send(exchange, 200, new JSONObject().put("UI_FLAG", uiFlag).toString());
            } else if (script.equals("get_images_banner.php")) {
                JSONObject reply = new JSONObject().put("STAT_CODE", statCode);
                synchronized (banners) {
                    reply.put("IMAGE_VIEW", new JSONArray(banners));
                }
                AnalyticsCollector.send(exchange, 200, reply.toString());
            } else if (script.equals("get_versioncode.php")) {
                AnalyticsCollector.send(exchange, 200, String.valueOf(versionCode));
            } else {
                AnalyticsCollector.send(exchange, 404, "");
            }
        } catch (JSONException e) {
            AnalyticsCollector.send(exchange, 500, "");
        } finally {
            exchange.close();
        }
    }

    /** UI_FLAG to answer: "1" shows the library notices button, anything else hides it. */
    public void setUiFlag(String flag) {
        uiFlag = flag;
    }

    /** STAT_CODE of the banner list: "1" = list follows. */
    public void setStatCode(String code) {
        statCode = code;
    }

    /** versionCode to answer; 0 means no update. */
    public void setVersionCode(int code) {
        versionCode = code;
    }

    /** Adds one IMAGE_VIEW entry; TARGET is "webview", "browser" or another value (image banner). */
    public void addBanner(String smallImageUrl, String imageUrl, String target, String target2, String target3) {
        try {
            JSONObject banner = new JSONObject()
                    .put("SMALL_IMAGE_URL", smallImageUrl)
                    .put("IMAGE_URL", imageUrl)
                    .put("TARGET", target)
                    .put("TARGET2", target2)
                    .put("TARGET3", target3);
            synchronized (banners) {
                banners.add(banner);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void clearBanners() {
        synchronized (banners) {
            banners.clear();
        }
    }

    /** Calls received, oldest first. */
    public List<Call> getCalls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
