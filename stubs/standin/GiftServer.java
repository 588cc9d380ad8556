package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the partner gift server https://gift.example/app/get_user_data.php (the app's
 * AVOCADO_GIFT_REQUEST, a form POST with user_id and secret_key). It answers
 * {"STAT":1,"DATA":[{"GID","Type","Amount","Title","Msg"}]} from the gift list a test sets (read by
 * util.avocado.AvocadoUtil / GiftMailboxFragment through dto.Gift; a negative Amount is a reclaim)
 * and keeps the form fields of each call. Mount it on the shared HTTP server at {@link #PATH}.
 */
public class GiftServer implements HttpHandler {

    public static final String HOST = "gift.example";
    public static final String PATH = "/app/get_user_data.php";

    private final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
    private final List<JSONObject> gifts = new ArrayList<JSONObject>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals(PATH)) {
                AnalyticsCollector.send(exchange, 404, "");
                return;
            }
            Map<String, String> params = PartnerServer.parseForm(AnalyticsCollector.readBody(exchange.getRequestBody()));
            synchronized (calls) {
                calls.add(params);
            }
            JSONObject reply = new JSONObject().put("STAT", 1);
            JSONArray data = new JSONArray();
            synchronized (gifts) {
                // a gift the game server has paid out (OPER_AVOCADO_GIFT) is no longer listed
                for (JSONObject gift : gifts) if (StandIns.PARTNER_GIFTS.containsKey(gift.getInt("GID"))) data.put(gift);
            }
            reply.put("DATA", data);
            AnalyticsCollector.send(exchange, 200, reply.toString());
        } catch (JSONException e) {
            AnalyticsCollector.send(exchange, 500, "");
        } finally {
            exchange.close();
        }
    }

    /**
     * Adds one DATA entry. type is the index of MoneyInfo.MoneyType (sent as text, as the app parses
     * it); a negative amount asks the app to reclaim. The gift is also put in StandIns.PARTNER_GIFTS,
     * from which the game server's OPER_AVOCADO_GIFT pays it out once.
     */
    public void addGift(int gid, int type, int amount, String title, String msg) {
        StandIns.PARTNER_GIFTS.put(gid, new int[]{type, amount});
        try {
            JSONObject gift = new JSONObject()
                    .put("GID", gid)
                    .put("Type", String.valueOf(type))
                    .put("Amount", amount)
                    .put("Title", title)
                    .put("Msg", msg);
            synchronized (gifts) {
                gifts.add(gift);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void clearGifts() {
        synchronized (gifts) {
            gifts.clear();
        }
    }

    /** Form fields (user_id, secret_key) of each call, oldest first. */
    public List<Map<String, String>> getCalls() {
        synchronized (calls) {
            return new ArrayList<Map<String, String>>(calls);
        }
    }
}
