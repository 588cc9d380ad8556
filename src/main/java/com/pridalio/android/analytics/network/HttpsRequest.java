/*
 * Posts an analytics payload as JSON over HTTP or HTTPS and returns the response body text. The
 * two-argument constructor turns on encrypt, so the body goes through StringUtils.encode, and the
 * three-argument form lets a subclass such as HeartBeatRequest choose. execute opens the
 * connection and writes the body. On status 200 it reads the reply and offers the payload to the
 * SqlRequestQueue singleton, then logs the request and response, and throws on any other status.
 * The connection fields are shared with subclasses and with cancel, which disconnects them and
 * clears them along with the URL.
 */
package com.pridalio.android.analytics.network;

import android.annotation.SuppressLint;

import com.pridalio.android.analytics.session.SqlRequestQueue;
import com.pridalio.android.analytics.listener.ServerRequest;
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

@SuppressLint("TrulyRandom")
public class HttpsRequest implements ServerRequest {
    String url;                            // 호출할 URL
    /**
     * The fully qualified payload type keeps it apart from the imported logging class that has the
     * same simple name.
     */
    com.pridalio.android.analytics.payload.AnalyticsLog payload;                    // 전송할 데이터
    /**
     * Set by execute for either scheme; for HTTPS it refers to the same object as httpsConnection.
     */
    HttpURLConnection connection;
    /**
     * Non-null only after an HTTPS execute; it is kept so that cancel can disconnect it.
     */
    HttpsURLConnection httpsConnection;
    /**
     * When true, execute sends StringUtils.encode of the request data instead of the raw JSON
     * text.
     */
    boolean encrypt;

    /**
     * 시스템 기본 호스트 검증을 사용한다.
     */
    static HostnameVerifier trustAllHosts = new HostnameVerifier() {
        // Defers every hostname check to HttpsURLConnection's default verifier.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public HttpsRequest(com.pridalio.android.analytics.payload.AnalyticsLog log, String url) {
        this.payload = log;
        this.url = url;
        // This constructor always encodes the body.
        this.encrypt = true;
    }


    public HttpsRequest(com.pridalio.android.analytics.payload.AnalyticsLog log, String url, boolean encrypt) {
        this.payload = log;
        this.url = url;
        this.encrypt = encrypt;
    }

    @Override
    public String execute() throws Exception {
        StringBuilder sb = new StringBuilder();

        // Milliseconds, used for both the connect timeout and the read timeout.
        int timeout = 10000;

        try {
            URL url = new URL(this.url);
            // Only the https scheme gets the custom verifier; any other scheme is cast to
            // HttpURLConnection, and if that cast throws, the catch block logs and rethrows the
            // exception.
            if (url.getProtocol().equals("https")) {
                this.httpsConnection = (HttpsURLConnection) url.openConnection();
                this.httpsConnection.setHostnameVerifier(trustAllHosts);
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
            if (this.encrypt) {
                String encoded = StringUtils.encode(payload.getRequestData());
                writer.write(encoded);
            } else {
                writer.write(payload.getRequestData());
            }
            // The body must be fully written and the stream closed before the response code is
            // read below.
            writer.flush();
            writer.close();
            out.close();

            // The body is read and the payload queued only on exactly 200; any other status leaves
            // sb empty and falls through to the throw below.
            if (this.connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                String line = null;
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine drops terminators, so each line gets a newline; a body of a and b
                    // on two lines returns a, newline, b, newline.
                    sb.append(line + "\n");
                }
                reader.close();

                // Queuing happens only after the body has been read, so a failed read or a non-200
                // status keeps the payload out of the queue.
                if (payload != null) {
                    SqlRequestQueue.getInstance().offer(payload);
                }
            }
            AnalyticsLog.debug("AFlatHttpsRequest", String.format("client request (%d)\n", payload.getSeqId()) + JsonUtil.formatJson(payload.getRequestData()));
            AnalyticsLog.debug("AFlatHttpsRequest", String.format("server response (%d) : ", payload.getSeqId()) + this.connection.getResponseCode() + " " + this.connection.getResponseMessage() + "  " + this.url + "\n");
            if (this.connection.getResponseCode() != 200) {
                // The exception has no message, so the catch block logs null as its message; the
                // status itself appears only in the debug line above.
                throw new Exception();
            }
        } catch (Exception e) {
            AnalyticsLog.error("AFlatHttpsRequest", e.getMessage());
            throw e;
        } finally {
            // Releases the connection whether execute returns or throws.
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }

        return sb.toString();
    }

    @Override
    public void cancel() {
        if (this.connection != null) {
            this.connection.disconnect();
        }

        if (this.httpsConnection != null) {
            // For HTTPS this disconnects the same object a second time, because execute points
            // both fields at it.
            this.httpsConnection.disconnect();
        }

        // After the fields are cleared, a later cancel finds null references and disconnects
        // nothing.
        this.connection = null;
        this.httpsConnection = null;
        this.url = null;
    }
}
