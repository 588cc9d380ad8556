/*
 * Sends one HTTP GET or POST per prepared request and hands the parsed JSON reply to a listener.
 * get or post replaces the Server's current Response, the caller fills it through the Params and
 * Request setters, and send starts a RequestThread that pins that Response. The thread builds an
 * HttpGet or HttpPost with the request's timeout and passes it to a RequestTask, whose background
 * step executes it, stores the JSON and picks a ServerError code. The outcome returns through the
 * thread's Handler, which calls onSuccess when no error was set and onFailure otherwise.
 */
package com.valravan.newcolorus.common.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
    /**
     * Shared by every RequestTask started from this Server and raised once per task in
     * onPreExecute; nothing here resets it, and the IOException branch asks for a retry only while
     * it is below 1.
     */
    private int retryCount;

    public enum HTTPRequestMethod {
        GET,
        POST,
    }

    /**
     * Both callbacks run on the thread that called send, through RequestThread's Handler;
     * onFailure receives the same Response, so its json can still be read.
     */
    public interface ResponseListener {
        void onSuccess(NetInfo.RequestAPI reqApi, Response response);
        void onFailure(NetInfo.RequestAPI reqApi, Response response, ServerError serverError);
    }

    /**
     * Holds the most recently prepared request and its result; each RequestThread keeps its own
     * reference to the request it was started with.
     */
    private Response request;

    /**
     * Collects values to send; each put method creates its map on first use and returns this for
     * chaining. params become query or form fields, files become multipart file parts, and extras
     * are never written into the HTTP request but can be read back through getParam.
     */
    public class Params {
        protected HashMap<String, Object> params;
        protected HashMap<String, Object> files;
        protected HashMap<String, Object> extras;

        public Params putParam(String key, Object value) {
            if(ObjectUtils.isNull(params)) {
                params = new HashMap<String, Object>();
            }
            params.put(key, value);

            return this;
        }

        public Params putParamIf(String key, Object value, boolean condition) {
            if(condition) {
                if(ObjectUtils.isNull(params)) {
                    params = new HashMap<String, Object>();
                }
                params.put(key, value);
            }

            return this;
        }


        /**
         * Stores the flat key "key.subKey", so ("user", "name") becomes "user.name".
         */
        public Params putNestedParam(String key, String subKey, Object value) {
            if(ObjectUtils.isNull(params)) {
                params = new HashMap<String, Object>();
            }
            params.put(key + "." + subKey, value);

            return this;
        }

        /**
         * The key carries both a bracketed index and a ":index" suffix, so ("items", "id", 2)
         * stores "items[2].id:2", which is sent as "items[2].id".
         */
        public Params putIndexedParam(String key, String subKey, int index, Object value) {
            if(ObjectUtils.isNull(params)) {
                params = new HashMap<String, Object>();
            }
            params.put(key + "[" + index + "]." + subKey + ":" + index, value);

            return this;
        }

        // The ":index" suffix keeps repeated keys distinct; it is stripped when the request is built.
        public Params putParamWithIndex(String key, Object value, int index) {
            if(ObjectUtils.isNull(params)) {
                params = new HashMap<String, Object>();
            }
            // For example ("tag", v, 0) stores "tag:0"; everything from the first ':' on is
            // removed when sending, so a key that itself contains ':' is cut there too.
            params.put(key + ":" + index, value);

            return this;
        }

        /**
         * Copies entries as they are, so keys already carrying ":index" suffixes keep them until
         * the request is built; a missing map leaves params untouched.
         */
        public Params putAllParams(Map<String,Object> values) {
            if(ObjectUtils.isNull(values) == false) {
                if(ObjectUtils.isNull(params)) {
                    params = new HashMap<String, Object>();
                }
                params.putAll(values);
            }

            return this;
        }

        public Params putFile(String key, Object value) {
            if(ObjectUtils.isNull(files)) {
                files = new LinkedHashMap<String, Object>();
            }
            files.put(key, value);

            return this;
        }

        public Params putExtra(String key, Object extra) {
            if(ObjectUtils.isNull(extras)) {
                extras = new LinkedHashMap<String, Object>();
            }
            extras.put(key, extra);

            return this;
        }

        /**
         * Looks in params, then files, then extras and returns the first non-null hit, so a key
         * present in several maps resolves to the earliest; keys must be given exactly as stored,
         * including any ":index" suffix.
         */
        public Object getParam(String key) {

            if(ObjectUtils.isNull(key)) {
                return null;
            }

            Object result = null;

            if(ObjectUtils.isNull(params) == false) {
                result = params.get(key);
                if(ObjectUtils.isNull(result) == false) return result;
            }

            if(ObjectUtils.isNull(files) == false) {
                result = files.get(key);
                if(ObjectUtils.isNull(result) == false) return result;
            }

            if(ObjectUtils.isNull(extras) == false) {
                result = extras.get(key);
                if(ObjectUtils.isNull(result) == false) return result;
            }

            return null;
        }

        /**
         * Leaves all three maps allocated and empty rather than unset; maps created here are plain
         * HashMaps, so files added afterwards lose insertion order.
         */
        public void clearParams() {
            if(ObjectUtils.isNull(params)) {
                params = new HashMap<String, Object>();
            }
            params.clear();

            if(ObjectUtils.isNull(files)) {
                files = new HashMap<String, Object>();
            }
            files.clear();

            if(ObjectUtils.isNull(extras)) {
                extras = new HashMap<String, Object>();
            }
            extras.clear();
        }

        /**
         * Starts whichever Response get or post last prepared on this Server, not necessarily the
         * object send is called on, so each request must be sent before the next one is prepared.
         */
        public void send() {
            startRequest();
        }
    }

    /**
     * Adds the endpoint, method, listener and timeout that RequestThread reads when it runs.
     */
    public class Request extends Params {
        protected NetInfo.RequestAPI api;
        protected HTTPRequestMethod method;
        protected ResponseListener listener;
        /**
         * Timeout in milliseconds, 30 s by default; it is applied to GET and POST, and clearParams
         * puts it back to the default.
         */
        protected int timeout = 30 * 1000;

        public Request() {
        }

        public Request setListener(ResponseListener listener) {
            this.listener = listener;

            return this;
        }

        /**
         * Also resets the request-level fields, so a cleared Request has no method; running it
         * would throw in RequestThread.run and be reported as error 999.
         */
        @Override
        public void clearParams() {
            super.clearParams();

            this.api = null;
            this.method = null;
            this.listener = null;
            this.timeout = 30 * 1000;
        }

        public NetInfo.RequestAPI getApi() {
            return api;
        }
    }

    /**
     * The object that get and post actually return; json is filled by RequestTask when a 200 reply
     * has a body and stays unset otherwise.
     */
    public class Response extends Request {
        private JSONObject json;

        public Response() {
        }

        public JSONObject getJson() {
            return json;
        }
    }

    /**
     * Each call replaces the Server's current request, and the returned object is the one send
     * will start.
     */
    public Request get(NetInfo.RequestAPI api) {
        prepareRequest();
        request.api = api;
        request.method = HTTPRequestMethod.GET;

        return request;
    }

    public Request post(NetInfo.RequestAPI api) {
        prepareRequest();
        request.api = api;
        request.method = HTTPRequestMethod.POST;

        return request;
    }

    /**
     * The first call creates a new Response; later calls also create a new Response and clear it,
     * leaving earlier requests untouched.
     */
    private void prepareRequest() {

        if(ObjectUtils.isNull(request)) {
            request = new Response();
        } else {
            request = new Response();
            request.clearParams();
        }
    }

    /**
     * Constructing the thread captures the current request and creates its Handler on the calling
     * thread.
     */
    private void startRequest() {
        new RequestThread().start();
    }

    /**
     * Subclasses may override these two to read another status field or accept another success
     * value; a reply whose status field is missing or not an int reads as 999.
     */
    protected String getStatusKey() {
        return "status";
    }

    protected int getSuccessCode() {
        return 0;
    }


    /**
     * Runs one request; its own request field pins the Response current at construction, so later
     * get or post calls do not change what this thread sends.
     */
    private class RequestThread extends Thread {
        private final Response request = Server.this.request;


        /**
         * Created in a field initializer, so it binds to the Looper of the thread that called
         * send; that thread must have a Looper, and the listener callbacks run there.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null obj is the success signal posted when no ServerError was set.
                ServerError serverError = (ServerError)msg.obj;

                if(ObjectUtils.isNull(request) || ObjectUtils.isNull(request.listener)) return;

                if(ObjectUtils.isNull(serverError)) {
                    request.listener.onSuccess(request.api, request);
                    AppLog.info("응답 결과 - " + NetInfo.getApiUrl(request.api) + " : " + request.getJson());

                } else {
                    // Any server message is replaced by the localized network-error string while
                    // the code is kept, so listeners tell failures apart by getErrorCode.
                    serverError.setErrorMessage(AndroidUtils.getString(R.string.error_network_cunnection));
                    request.listener.onFailure(request.api, request, serverError);
                    AppLog.error("에러 - " + NetInfo.getApiUrl(request.api) + " : " + serverError.getErrorMessage() + ", code : " + serverError.getErrorCode() + ", data : " + request.getJson());
                }
            }
        };

        @Override
        public void run() {
            // The catch turns anything thrown while building or starting the request, including a
            // null method reaching the switch, into error 999 for the listener.
            try {
                AppLog.error("서버요청 - " + NetInfo.getApiUrl(request.api));
                switch (request.method) {
                    case GET :
                        executeGet();
                        break;
                    case POST :
                        executePost();
                        break;
                }
            } catch (Throwable th) {
                th.printStackTrace();
                postResult(new ServerError(999, "error"));
            }
        }

        private void executeGet() {
            HttpGet httpGet = new HttpGet(buildGetUrl(request.params));

            // The same value serves as connection and socket timeout, e.g. the default 30000 ms
            // for each.
            HttpParams params = httpGet.getParams();
            HttpConnectionParams.setConnectionTimeout(params, request.timeout);
            HttpConnectionParams.setSoTimeout(params, request.timeout);

            executeTask(httpGet);
        }

        private void executePost() {
            String url = NetInfo.getApiUrl(request.api);
            HttpPost httpPost = new HttpPost(url);

            HttpParams params = httpPost.getParams();
            HttpConnectionParams.setConnectionTimeout(params, request.timeout);
            HttpConnectionParams.setSoTimeout(params, request.timeout);

            try {
                // Without a files map the body is URL-encoded form data; with one it is multipart,
                // with params as text parts and files as file parts.
                HttpEntity entity = ObjectUtils.isNull(request.files)
                        ? buildFormEntity(request.params)
                        : buildMultipartEntity(request.params, request.files);

                httpPost.setEntity(entity);

            } catch (Throwable th) {
                // An entity that cannot be built is reported as error 100 and the request is never
                // executed.
                th.printStackTrace();
                postResult(new ServerError(100, "error"));
                return;
            }

            executeTask(httpPost);
        }

        private void executeTask(Object httpRequest) {
            new RequestTask(httpRequest).execute();
        }

        /**
         * Joins non-null params into a UTF-8 URL-encoded query after the API URL, e.g. page=2 and
         * q="a b" give "...?page=2&q=a+b" in HashMap iteration order; the '?' is added whenever
         * params exists, even if every value is null.
         */
        private String buildGetUrl(Map<String, Object> params) {
            StringBuilder urlBuilder = new StringBuilder(NetInfo.getApiUrl(request.api));

            if(ObjectUtils.isNull(params)) {
                return urlBuilder.toString();
            }

            Set<String> keys = params.keySet();
            Iterator<String> iter = keys.iterator();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            StringBuilder queryString = new StringBuilder(urlBuilder);
            String queryName;

            while (iter.hasNext()) {
                queryName = iter.next();

                if(ObjectUtils.isNull(params.get(queryName))) continue;

                String queryValue = params.get(queryName).toString();

                // Drops the ":index" suffix added by putParamWithIndex and putIndexedParam, so
                // "tag:0" and "tag:1" both go out as "tag".
                if(queryName.contains(":")) queryName = queryName.substring(0, queryName.indexOf(":"));

                AppLog.info("파라미터 조립중 - " + queryName + " : " + queryValue);
                nameValuePairs.add(new BasicNameValuePair(queryName, queryValue));
            }

            String p = URLEncodedUtils.format(nameValuePairs, "UTF-8");
            queryString.append('?').append(p);

            return queryString.toString();
        }

        /**
         * Skips and strips keys as buildGetUrl does; with no params it returns null, which
         * executePost then sets as the entity.
         */
        private UrlEncodedFormEntity buildFormEntity(Map<String, Object> params) throws UnsupportedEncodingException {

            if(ObjectUtils.isNull(params)) {
                return null;
            }

            Set<String> keys = params.keySet();
            Iterator<String> iter = keys.iterator();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String queryName;

            while (iter.hasNext()) {
                queryName = iter.next();

                if(ObjectUtils.isNull(params.get(queryName))) continue;

                String queryValue = params.get(queryName).toString();

                if(queryName.contains(":")) queryName = queryName.substring(0, queryName.indexOf(":"));

                AppLog.info("파라미터 조립중 - " + queryName + " : " + queryValue);
                nameValuePairs.add(new BasicNameValuePair(queryName, queryValue));
            }

            return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        }

        private MultipartEntity buildMultipartEntity(HashMap<String, Object> params, HashMap<String, Object> files) throws UnsupportedEncodingException {
            MultipartEntity multipartEntity = new MultipartEntity();

            addTextParts(multipartEntity, params);
            addFileParts(multipartEntity, files);

            return multipartEntity;
        }

        /**
         * Builds the same name/value list as buildFormEntity and adds each pair as a UTF-8 text
         * part.
         */
        private void addTextParts(MultipartEntity multipartEntity, Map<String, Object> params) throws UnsupportedEncodingException {

            if(ObjectUtils.isNull(params)) {
                return;
            }

            Set<String> keys = params.keySet();
            Iterator<String> iter = keys.iterator();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String queryName;

            while (iter.hasNext()) {
                queryName = iter.next();

                if(ObjectUtils.isNull(params.get(queryName))) continue;

                String queryValue = params.get(queryName).toString();

                if(queryName.contains(":")) queryName = queryName.substring(0, queryName.indexOf(":"));

                AppLog.info("파라미터 조립중 - " + queryName + " : " + queryValue);
                nameValuePairs.add(new BasicNameValuePair(queryName, queryValue));
            }

            for(NameValuePair nvp : nameValuePairs) {
                multipartEntity.addPart(nvp.getName(), new StringBody(nvp.getValue(), Charset.forName("UTF-8")));
            }
        }

        /**
         * Each value's string form is taken as a file path and wrapped in a FileBody, so a wrong
         * path only surfaces when the request is executed.
         */
        private void addFileParts(MultipartEntity multipartEntity, Map<String, Object> files) {
            if(ObjectUtils.isNull(files)) {
                return;
            }

            Set<String> keys = files.keySet();
            Iterator<String> iter = keys.iterator();
            String queryName;

            while (iter.hasNext()) {
                queryName = iter.next();

                if(ObjectUtils.isNull(files.get(queryName))) continue;

                String queryValue = files.get(queryName).toString();

                if(queryName.contains(":")) queryName = queryName.substring(0, queryName.indexOf(":"));

                AppLog.info("파일 파라미터 조립중 - " + queryName + " : " + queryValue);

                File file = new File(queryValue);
                multipartEntity.addPart(queryName, new FileBody(file));
            }
        }

        /**
         * Reads with the platform default charset and ends every line with "\n"; if reading fails
         * midway the text read so far is returned, which JSONObject may then reject as error 106.
         */
        private String readStream(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();

            try {
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try { is.close(); } catch (IOException e) { e.printStackTrace(); }
            }

            return builder.toString();
        }

        /**
         * The message has what 0 and the error as obj, null meaning success; handleMessage runs on
         * the Handler's thread.
         */
        private void postResult(ServerError serverError) {
            handler.obtainMessage(0, serverError).sendToTarget();
        }

        /**
         * Executes one prepared HttpGet or HttpPost; its own request field holds that HTTP object
         * and shadows the thread's Response, which is why the Response is reached as
         * RequestThread.this.request.
         */
        private class RequestTask extends AsyncTask<Object, ServerError, Void> {
            Object request;
            ServerError serverError;
            boolean retry;

            public RequestTask(Object httpRequest) {
                this.request = httpRequest;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                retryCount++;
            }

            @Override
            protected Void doInBackground(Object... params) {
                // A fresh client is made for each attempt, retries included.
                HttpClient httpClient = new DefaultHttpClient();

                try {
                    HttpResponse response = null;

                    // Chooses the cast from this thread's request method, which must match the
                    // HttpGet or HttpPost built for this task.
                    switch (RequestThread.this.request.method) {
                        case GET :
                            response = httpClient.execute((HttpGet)request);
                            break;
                        case POST :
                            response = httpClient.execute((HttpPost)request);
                            break;
                    }

                    // Only a 200 reply is parsed; when it has no entity serverError stays unset,
                    // so the listener gets onSuccess with no json.
                    int statusCode = response.getStatusLine().getStatusCode();

                    if(statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();

                        if(ObjectUtils.isNull(entity) == false) {
                            InputStream is = entity.getContent();
                            RequestThread.this.request.json = new JSONObject(readStream(is));
                            is.close();

                            // The status field decides success: with the default getSuccessCode
                            // {"status":0} succeeds, {"status":3} becomes error 3, and a reply
                            // without the field becomes 999.
                            int status = RequestThread.this.request.json.optInt(getStatusKey(), 999);

                            // An error field is only logged; it does not by itself make the
                            // request fail.
                            if(RequestThread.this.request.json.isNull("error") == false) {
                                AppLog.error("status : " + status + " // error : " + RequestThread.this.request.json.getString("error"));
                            }

                            if(status != getSuccessCode()) {
                                serverError = new ServerError(status, "error, " + status);
                            }
                        }
                    } else if(statusCode == HttpStatus.SC_NOT_FOUND) {
                        // A 404 maps to code 102; any other non-200 status maps to 999, with the
                        // HTTP status only in the message.
                        serverError = new ServerError(102, "error " + statusCode);
                    } else {
                        serverError = new ServerError(999, "error " + statusCode);
                    }
                } catch (UnknownHostException ue) {
                    // UnknownHostException and SocketTimeoutException are IOException subclasses,
                    // so these catches must stay before the IOException one to keep codes 101 and
                    // 105.
                    serverError = new ServerError(101, "error");
                } catch (SocketTimeoutException se) {
                    serverError = new ServerError(105, "error");
                } catch (JSONException je) {
                    serverError = new ServerError(106, "error");
                } catch (IOException ie) {
                    // A generic I/O failure is the only case that can ask for a retry, guarded by
                    // the Server-wide retryCount.
                    serverError = new ServerError(104, "error");

                    if(retryCount < 1) {
                        retry = true;
                    }
                } catch (Throwable th) {
                    serverError = new ServerError(999, "error");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            /**
             * A retry starts a new RequestTask with the same HTTP request object, raising
             * retryCount again; otherwise the outcome is posted to the thread's Handler.
             */
            protected void handleResult(Void result) {
                super.onPostExecute(result);
                if (retry) {
                    executeTask(request);
                } else {
                    postResult(serverError);
                }
            }
        }
    }
}
