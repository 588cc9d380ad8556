/*
 * Sends queued logs from SqlRequestQueue to the configured serverHost over HTTPS, one at a time,
 * on a worker thread. Each pass waits on the inherited lock while a request is in flight, sleeps
 * through any backoff delay, then takes and sends the next entry. The success and error listeners
 * clear requestInFlight and notify under that same lock. Failures grow the retry delay and a later
 * success resets it.
 */
package com.pridalio.android.analytics.request;

import com.pridalio.android.analytics.session.SqlRequestQueue;
import com.pridalio.android.analytics.network.HttpsRequest;
import com.pridalio.android.analytics.network.RequestOperation;
import com.pridalio.android.analytics.network.StringRequestOperation;
import com.pridalio.android.analytics.settings.AnalyticsSettings;
import com.pridalio.android.analytics.util.AnalyticsLog;
import com.pridalio.android.analytics.worker.LoopWorker;

public class RequestWorkerThread extends LoopWorker {

    public RequestWorkerThread() {
        this.name = "RequestWorkerThread";
        retryIntervalSec = 1;
    }

    volatile boolean requestInFlight;
    volatile boolean backingOff;
    volatile boolean interruptible;
    /**
     * Seconds multiplied by 10 to make the delay: 1 gives 10 s, and the value doubles on each
     * failure up to a cap of 3600, which gives 10 hours.
     */
    volatile int retryIntervalSec;
    /**
     * Keeps finishWorker draining; the error listener clears it when interruptible is set.
     */
    volatile boolean repeat;
    int retryDelayMs;

    @Override
    public void runLoop() {
        try {
            while (running) {
                processNext();
            }
        }  finally {
            finishWorker();
        }
    }

    public void interruptBackoff() {
        // Only acts during backoff: it resets to the short interval and interrupts the sleep in
        // processNext so the retry happens now.
        if (backingOff) {
            resetBackoff();
            thread.interrupt();
        }
    }

    private void processNext() {
        synchronized (lock) {
            try {
                // Waits once for a listener's notifyAll before moving on.
                if (requestInFlight) {
                    lock.wait();
                }
                try {
                    if (backingOff) {
                        Thread.sleep(retryDelayMs);
                    }
                } catch (InterruptedException e) {
                    AnalyticsLog.error("RequestWorkerThread", e.getMessage());
                }

                sendRequest();
            } catch (InterruptedException e) {
                AnalyticsLog.error("RequestWorkerThread", e.getMessage());
            }
        }
    }

    private void sendRequest() {
        SqlRequestQueue queue = SqlRequestQueue.getInstance();

        // When the queue gives nothing, no request starts and requestInFlight stays false, so the
        // next pass does not wait.
        final com.pridalio.android.analytics.payload.AnalyticsLog entry = queue.take();

        // Read on every send, so a changed setting applies from the next request.
        String requestHost = AnalyticsSettings.getInstance().getValue("serverHost");
        if (entry != null) {
            requestInFlight = true;
            StringRequestOperation operation = new StringRequestOperation();
            operation.setSuccessListener(new RequestOperation.ResultListener<String>() {
                @Override
                public void onResult(String responseString) {
                    synchronized (lock) {
                        // A success after failures restores the 1-second base, so the next failure
                        // waits 10 s again.
                        if (backingOff) {
                            retryIntervalSec = 1;
                            backingOff = false;
                        }
                        requestInFlight = false;
                        lock.notifyAll();
                    }
                }
            });
            operation.setErrorListener(new RequestOperation.ErrorListener() {
                @Override
                public void onError(Exception e) {
                    synchronized (lock) {
                        if (interruptible) {
                            repeat = false;
                            thread.interrupt();
                        }

                        AnalyticsLog.debug("RequestWorkerThread", "onFail: response data is => " + e.getMessage());
                        // The delay uses the value before doubling, so failures in a row wait 10
                        // s, 20 s, 40 s and so on.
                        retryDelayMs = retryIntervalSec * 1000 * 10;
                        AnalyticsLog.debug("RequestWorkerThread", "== retry interval : " + retryIntervalSec * 1000 * 10);

                        // double the retry interval, capped at 3600
                        retryIntervalSec *= 2;

                        if (retryIntervalSec > 60 * 60) {
                            retryIntervalSec = 60 * 60;
                        }

                        backingOff = true;
                        requestInFlight = false;
                        lock.notifyAll();
                    }
                }
            });
            operation.setRequest(new HttpsRequest(entry, requestHost));

            operation.perform();
        }
    }

    private void finishWorker() {
        AnalyticsLog.debug("RequestWorkerThread", "RequestNewWorkerThread post execute()");
        try {
            // Draining happens only when interruptible is set. It stops on an empty queue, and the
            // do-while runs a single pass unless repeat is true.
            if (interruptible) {
                do {
                    // check existence before execute sending.
                    SqlRequestQueue queue = SqlRequestQueue.getInstance();
                    if (queue.isEmpty()) {
                        return;
                    }
                    else {
                        processNext();
                    }

                } while (repeat);
            }
        } finally {
            cleanup();
        }
    }

    private void resetBackoff() {
        retryIntervalSec = 1;
        backingOff = false;
    }
}
