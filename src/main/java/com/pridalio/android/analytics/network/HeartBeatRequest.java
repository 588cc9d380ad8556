/*
 * Sends one heartbeat payload as a JSON POST and returns the response body text. It reuses the
 * fields of HttpsRequest but overrides execute with three differences: the body is always written
 * as is because the constructor passes false for encrypt, any status other than 200 is thrown
 * before the body is read, and the payload is never offered to a queue. The connection is
 * disconnected in a finally block whether the call succeeds or fails. cancel clears the connection
 * and the URL.
 */
package com.pridalio.android.analytics.network;

import com.pridalio.android.analytics.util.AnalyticsLog;
import com.pridalio.android.analytics.util.JsonUtil;
import com.pridalio.android.analytics.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HeartBeatRequest extends HttpsRequest {
    /**
     * 시스템 기본 호스트 검증을 사용한다.
     */
    static HostnameVerifier allHostsVerifier = new HostnameVerifier() {
        // Defers every hostname check to HttpsURLConnection's default verifier.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public HeartBeatRequest(com.pridalio.android.analytics.payload.AnalyticsLog log, String url) {
        // Passing false for encrypt makes execute write getRequestData as is and skip
        // StringUtils.encode.
        super(log, url, false);
    }

    @Override
    public void cancel() {
        // Only connection is disconnected here; for an HTTPS call it is the same object as
        // httpsConnection, because execute assigns both fields.
        if (this.connection != null) {
            this.connection.disconnect();
        }

        this.connection = null;
        this.url = null;
    }

    public String execute() throws Exception {
        StringBuilder sb = new StringBuilder();

        // Milliseconds, applied separately to the connect timeout and the read timeout.
        int timeout = 10000;

        try {
            URL url = new URL(this.url);
            if (url.getProtocol().equals("https")) {
                this.httpsConnection = (HttpsURLConnection) url.openConnection();
                this.httpsConnection.setHostnameVerifier(allHostsVerifier);
                this.connection = this.httpsConnection;
            } else {
                this.connection = (HttpURLConnection) url.openConnection();
            }

            this.connection.setConnectTimeout(timeout);
            this.connection.setReadTimeout(timeout);
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Content-Type", "application/json");
            this.connection.setRequestProperty("Accept", "application/json");
            this.connection.setDoInput(true);
            this.connection.setDoOutput(true);
            this.connection.connect();

            OutputStream out = this.connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            // Every instance built through this class's constructor has encrypt set to false, so
            // the else branch is the one taken.
            if (this.encrypt) {
                String encoded = StringUtils.encode(payload.getRequestData());
                writer.write(encoded);

            } else {
                writer.write(payload.getRequestData());
            }
            writer.flush();
            writer.close();
            out.close();

            // Reading the response code in the next log line sends the request and waits for the
            // reply, so both log lines run before the status check.
            AnalyticsLog.debug("HeartBeatRequest", String.format("heartbeat client request (%d)\n", payload.getSeqId()) + JsonUtil.formatJson(payload.getRequestData()));
            AnalyticsLog.debug("HeartBeatRequest", String.format("heartbeat server response (%d) - %d %s %s", payload.getSeqId(), this.connection.getResponseCode(), this.connection.getResponseMessage(), this.url));


            // Any status other than exactly 200, including other 2xx codes such as 204, is thrown
            // with the code and message, so the caller gets no body.
            if (this.connection.getResponseCode() != 200) {
                throw new Exception("HeartbeatRequestException" + this.connection.getResponseCode() + " " + this.connection.getResponseMessage());
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
            String line = null;
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                // readLine strips line terminators, so a newline is appended to every line; a
                // one-line body ok comes back as ok followed by a newline.
                sb.append(line + "\n");
            }
            reader.close();


        } catch (Exception e) {
            AnalyticsLog.error("HeartBeatRequest", e.getMessage());
            // Rethrows the same exception after logging it, so the caller still sees the failure.
            throw e;
        } finally {
            // Releases the connection whether execute returns or throws.
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }

        return sb.toString();
    }


}
