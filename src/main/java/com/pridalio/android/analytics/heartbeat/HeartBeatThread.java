/*
 * Runs a loop that posts a heartbeat log and then sleeps for an interval the server may adjust.
 * Each pass takes the next sequence number from HeartBeatManager and builds a JSON payload of app
 * and device fields. It posts that payload to a heartbeat endpoint whose last path segment is a
 * digit taken from the user id. A successful response's ItvSec value becomes the next sleep
 * length.
 */
package com.pridalio.android.analytics.heartbeat;

import com.pridalio.android.analytics.payload.AnalyticsLog;
import com.pridalio.android.analytics.network.HeartBeatRequest;
import com.pridalio.android.analytics.network.RequestOperation;
import com.pridalio.android.analytics.network.StringRequestOperation;
import com.pridalio.android.analytics.settings.AnalyticsSettings;
import com.pridalio.android.analytics.util.InformationUtil;
import com.pridalio.android.analytics.util.StringUtils;
import com.pridalio.android.analytics.worker.LoopWorker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatThread extends LoopWorker {

    /**
     * Zero until a response sets it; getInterval raises anything at or below 30 to 30.
     */
    private int intervalSeconds = 0;

    public HeartBeatThread() {
        this.name = "HeartBeatThread";
    }

    /**
     * Only clears the finished flag checked by runLoop; running is left as it is.
     */
    public void stop() {
        this.finished = false;
    }

    @Override
    public void runLoop() {
        try {
            // The first heartbeat is sent at once, before any sleep.
            while (running && !finished) {
                sendHeartBeat();
                try {
                    Thread.sleep(getInterval() * 1000);
                } catch (InterruptedException ignored) {
                } // 에러가 발생하면 무시후 이어서 진행한다.
            }
        } finally {
            cleanup();
        }
    }

    /**
     * Example: a response of 45 sleeps 45 s, while 20, or -1 from a failed parse, both become 30.
     */
    private int getInterval() {
        if (this.intervalSeconds <= 30) {
            //default Interval Seconds
            this.intervalSeconds = 30;
        }
        return this.intervalSeconds;
    }

    private void setInterval(int interval) {
        this.intervalSeconds = interval;
    }

    private int getDeviceDigit() {
        String analyticsUserId = InformationUtil.getAnalyticsUserId();
        if (StringUtils.isEmpty(analyticsUserId)) {
            return 0;
        }
        // The character code modulo 10 gives 0 to 9, e.g. an id starting with 'a' (97) yields 7;
        // an empty id yields 0.
        return analyticsUserId.charAt(0) % 10;
    }

    private void sendHeartBeat() {
        int sequence = HeartBeatManager.nextSequence();

        AnalyticsLog log = createLog(sequence);

        if (log != null) {
            StringRequestOperation operation = new StringRequestOperation();
            HeartBeatRequest postRequest = new HeartBeatRequest(log, "https://api-webrp-analytics.cloud.pridalio.com/analytics/v1/presence/heartbeat/" + getDeviceDigit());

            operation.setRequest(postRequest);
            operation.setSuccessListener(new RequestOperation.ResultListener<String>() {
                @Override
                public void onResult(String responseString) {
                    com.pridalio.android.analytics.util.AnalyticsLog.debug("HeartBeatThread", "HeartBeat Response : " + responseString);
                    // Runs only on success; a parse failure stores -1, which getInterval turns
                    // back into 30.
                    int seconds = parseInterval(responseString);
                    setInterval(seconds);
                }
            });

            operation.perform();
        }
    }

    private AnalyticsLog createLog(int sequence) {
        AnalyticsSettings settings = AnalyticsSettings.getInstance();

        // These keys are the field names in the posted JSON.
        HashMap map = new HashMap();
        map.put("appKey"         , settings.getValue("appId"                   ));
        map.put("did"        , InformationUtil.getAnalyticsUserId());
        map.put("countryCode"    , InformationUtil.getCountryCode());
        map.put("operatingSystem", InformationUtil.getOsName());

        AnalyticsLog log = AnalyticsLog.fromMap(map);
        log.setSeqId(sequence);
        return log;
    }

    private int parseInterval(final String response) {
        // An empty body and a body without an integer ItvSec both give -1.
        if (response.isEmpty()) {
            return -1;
        }

        try {
            JSONObject json = new JSONObject(response);
            return json.getInt("ItvSec");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
