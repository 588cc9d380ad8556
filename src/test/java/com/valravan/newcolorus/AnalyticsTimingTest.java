package com.valravan.newcolorus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.analytics.session.SqlRequestQueue;
import com.valravan.sdk.SessionState;
import com.valravan.sdk.ToastTracker;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AnalyticsCollector;
import standin.StandIns;

/**
 * The analytics SDK's timing rules, in real time: the retry back-off of the log sender and the
 * heartbeat interval. As in AnalyticsTest, the app only initializes the SDK (AvocadoSplash); the
 * tests make the ToastTracker calls the app never makes.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTimingTest {

    private static AnalyticsCollector collector() {
        return (AnalyticsCollector) StandIns.handler(AnalyticsCollector.LOG_HOST);
    }

    /** The splash (which initializes the SDK), then ToastTracker.initToast on it with a user id. */
    private static AppDriver startTracing() {
        // launch calls startStandIns again. Settings made on the collector before this point must
        // survive that repeated start.
        AppDriver.startStandIns();
        AppDriver app = new AppDriver();
        app.launch();
        // The user id is set before initToast, which starts tracing with it.
        SessionState.setUserId("7");
        ToastTracker.initToast(app.current);
        return app;
    }

    private static boolean received(String type) {
        try {
            for (String log : collector().getLogs()) {
                if (new JSONObject(log).getString("t").equals(type)) return true;
            }
            return false;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void refusedLogsStayQueuedAndBackOffUntilANewTraceCutsItShort() {
        AppDriver.startStandIns();
        // The collector refuses every log with 503 until it is set back to 200.
        collector().setLogStatus(503);
        AppDriver app = startTracing();
        assertTrue(app.waitUntil(() -> collector().getRefusedCount() >= 1, 30000));
        // 10 s before the first retry, 20 s before the second
        assertFalse(app.waitUntil(() -> collector().getRefusedCount() >= 2, 5000));
        // 5 s + 15 s covers the 10 s wait before the first retry.
        assertTrue(app.waitUntil(() -> collector().getRefusedCount() >= 2, 15000));
        // Refused logs stay queued.
        assertFalse(SqlRequestQueue.getInstance().isEmpty());

        collector().setLogStatus(200);
        // A new trace sends at once despite the back-off. Both the purchase and the queued "a"
        // arrive within 12 s, before the 20 s retry would come.
        ToastTracker.logToastPurchase(app.current, "1200", "jewel 10", "order-1", "jewel_10");
        assertTrue(app.waitUntil(() -> received("p"), 12000));
        assertTrue(received("a"));
        assertTrue(app.waitUntil(() -> SqlRequestQueue.getInstance().isEmpty(), 10000));
    }

    @Test
    public void heartbeatWaitsAtLeastThirtySecondsWhateverIntervalTheCollectorAsks() {
        AppDriver.startStandIns();
        // The collector asks for a heartbeat every second.
        collector().setHeartbeatInterval(1);
        AppDriver app = startTracing();
        int before = collector().getHeartbeats().size();
        assertTrue(app.waitUntil(() -> collector().getHeartbeats().size() > before, 45000));
        // After the first heartbeat the next takes more than 25 s but comes within another 20 s,
        // in line with the 30 s floor.
        assertFalse(app.waitUntil(() -> collector().getHeartbeats().size() > before + 1, 25000));
        assertTrue(app.waitUntil(() -> collector().getHeartbeats().size() > before + 1, 20000));
    }
}
