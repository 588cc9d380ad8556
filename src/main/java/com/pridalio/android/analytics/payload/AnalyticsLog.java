/*
 * Holds one log's payload as a JSON string plus an integer id. The id is the heartbeat sequence,
 * or the row key when the log is read back from the database.
 */
package com.pridalio.android.analytics.payload;

import com.pridalio.android.analytics.util.JsonUtil;

import java.util.Map;

public class AnalyticsLog {

    String requestData;
    int seqId;

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public int getSeqId() {
        return this.seqId;
    }

    public String getRequestData() {
        return requestData;
    }

    public void setRequestData(String requestData) {
        if (this.requestData != requestData) {
            this.requestData = null;
        }
        this.requestData = requestData;
    }

    /**
     * Serializes the whole map to a JSON string once, so later map changes do not affect the
     * entry.
     */
    public static AnalyticsLog fromMap(final Map<?, ?> map) {
        AnalyticsLog entry = new AnalyticsLog();
        entry.setRequestData(JsonUtil.mapToJson(map).toString());
        return entry;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("\njson : \n");
        sb.append(JsonUtil.formatJson(requestData));

        sb.append("\n");
        return sb.toString();
    }
}
