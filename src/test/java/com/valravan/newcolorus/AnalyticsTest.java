/*
 * Robolectric tests of the bundled analytics library as the app uses it. One drives the app from
 * launch through guest login and checks the traces and heartbeat the collector received. One
 * checks the log store's order, expiry and cap directly. One checks the request throttle. The
 * collector is the handler registered for the log host, and traces are read from its logs as JSON
 * keyed by their "t" field.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.analytics.payload.AnalyticsLog;
import com.pridalio.android.analytics.payload.database.AnalyticsSqlHelper;
import com.pridalio.android.analytics.session.Analytics;
import com.pridalio.android.analytics.session.SqlRequestQueue;
import com.pridalio.android.analytics.util.RequestThrottle;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.sdk.SessionState;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.AnalyticsCollector;
import standin.StandIns;

/**
 * The bundled analytics SDK (com.pridalio.android.analytics). AvocadoSplash initializes it in
 * logging-user-id mode, so it sends nothing until LoginActivity hands it the logged-in user's id.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static AnalyticsCollector collector() {
        return (AnalyticsCollector) StandIns.handler(AnalyticsCollector.LOG_HOST);
    }

    /** The trace types ("t") the collector has received, in order. */
    private static List<String> types() {
        List<String> out = new ArrayList<>();
        try {
            // A JSONException becomes an AssertionError because types() is called inside
            // BooleanSupplier lambdas, which cannot throw checked exceptions.
            for (String log : collector().getLogs()) out.add(new JSONObject(log).getString("t"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /**
     * Returns the first trace of that type, or null; later traces of the same type are ignored.
     */
    private static JSONObject trace(String type) throws Exception {
        for (String log : collector().getLogs()) {
            JSONObject json = new JSONObject(log);
            if (json.getString("t").equals(type)) return json;
        }
        return null;
    }

    @Test
    public void splashAndLoginSendTracesThroughTheQueueAndAHeartbeat() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(Analytics.isInitialized());
        // Right after launch the library is initialized but not ready to trace until a user id
        // arrives.
        assertFalse("initialize alone waits for a user id", Analytics.isReadyForTrace());

        app.guestToMain();
        String userId = String.valueOf(MyUser.getInstance().getUserId());
        assertEquals(userId, SessionState.getUserId());
        // Waits up to 60 s for the "s", "a" and "i" traces; on failure the message lists the types
        // received so far.
        assertTrue(types().toString(), app.waitUntil(() -> types().contains("s") && types().contains("a") && types().contains("i"), 60000));
        JSONObject start = trace("s");
        // The start trace carries the app's configured ids, the logged-in user's id, the store and
        // the library version.
        assertEquals("placeholder", start.getString("aid"));
        assertEquals("TOAST_COMPANY_ID", start.getString("cid"));
        assertEquals(userId, start.getString("uid"));
        assertEquals("GOOGLE", start.getString("store"));
        assertEquals("1.5.1", start.getString("kv"));
        // each log left the SQLite queue once the collector took it
        assertTrue(app.waitUntil(() -> SqlRequestQueue.getInstance().isEmpty(), 10000));

        assertTrue(app.waitUntil(() -> !collector().getHeartbeats().isEmpty(), 30000));
        // Only the first heartbeat is checked.
        AnalyticsCollector.Heartbeat beat = collector().getHeartbeats().get(0);
        JSONObject body = new JSONObject(beat.body);
        assertEquals("placeholder", body.getString("appKey"));
        assertEquals("Android", body.getString("operatingSystem"));
        // charAt gives a char, so the remainder is taken of its code: a did starting with '7'
        // (code 55) must land in slot 5.
        assertEquals(body.getString("did").charAt(0) % 10, beat.slot);
    }

    @Test
    public void queueHandsOutTheOldestLogDropsExpiredOnesAndKeepsAtMostAHundred() {
        AnalyticsSqlHelper store = new AnalyticsSqlHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 101; i++) {
            AnalyticsLog log = new AnalyticsLog();
            log.setRequestData("{\"n\":" + i + "}");
            store.saveLog(log);
        }
        // 101 saves leave 100 logs, and the oldest is {"n":1}, so the cap dropped the oldest log,
        // {"n":0}.
        assertEquals(100, store.countLogs());
        AnalyticsLog oldest = store.getOldestLog();
        assertEquals("{\"n\":1}", oldest.getRequestData());
        store.deleteLog(oldest);
        assertEquals("{\"n\":2}", store.getOldestLog().getRequestData());

        // a log not sent within 24 hours is dropped when its turn comes
        store.getWritableDatabase().execSQL("UPDATE analytics_logs SET expire = ? WHERE req_data = ?", new Object[]{"2000-01-01 00:00:00", "{\"n\":2}"});
        // The expired head is deleted and null is returned for this call; the count goes from 100
        // to 98 (one deleted by hand, one expired), and the next call yields {"n":3}.
        assertNull(store.getOldestLog());
        assertEquals(98, store.countLogs());
        assertEquals("{\"n\":3}", store.getOldestLog().getRequestData());
    }

    @Test
    public void throttleLetsAnActionThroughOnceUnlessImmediate() {
        RequestThrottle throttle = RequestThrottle.getInstance();
        // The first non-immediate request for a key passes and a repeat is refused.
        assertTrue(throttle.tryAcquire("test-action", false));
        assertFalse(throttle.tryAcquire("test-action", false));
        // Immediate requests always pass, and they do not reopen the key for a later non-immediate
        // request.
        assertTrue(throttle.tryAcquire("test-action", true));
        assertTrue(throttle.tryAcquire("test-action", true));
        assertFalse(throttle.tryAcquire("test-action", false));
        // Each key is throttled on its own.
        assertTrue(throttle.tryAcquire("other-action", false));
    }
}
