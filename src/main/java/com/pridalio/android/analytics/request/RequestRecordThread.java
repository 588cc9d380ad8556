/*
 * Buffers logs handed in by callers and moves them, one per pass and in arrival order, into the
 * shared SqlRequestQueue on a worker thread. lock2 guards the pending list. enqueue wakes the
 * loop, which sleeps only while the list is empty.
 */
package com.pridalio.android.analytics.request;

import com.pridalio.android.analytics.payload.AnalyticsLog;
import com.pridalio.android.analytics.session.SqlRequestQueue;
import com.pridalio.android.analytics.worker.LoopWorker;

import java.util.ArrayList;
import java.util.List;

public class RequestRecordThread extends LoopWorker {

    public RequestRecordThread() {
        this.name = "RequestRecordThread";
    }

    Object lock2 = new Object();
    /**
     * When set before the loop ends, finish pushes every remaining entry to the queue instead of
     * dropping it.
     */
    volatile boolean flushOnExit;
    List<AnalyticsLog> pending = new ArrayList<AnalyticsLog>();

    @Override
    public void runLoop() {
        try {
            while (running) {
                synchronized (lock2) {
                    try {
                        if (pending.size() == 0) {
                            // After a wake-up or an interrupt, sendNext still runs and does
                            // nothing if the list is empty.
                            lock2.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendNext();
                }
            }
        } finally {
            finish();
        }
    }

    @Override
    protected void cleanup() {
        pending.clear();
        pending = null;
        super.cleanup();
    }

    public void enqueue(AnalyticsLog req) {
        synchronized (lock2) {
            pending.add(req);
            // Without a running loop the entry waits in the list until finish flushes it, if
            // flushOnExit is set.
            if (running) {
                lock2.notifyAll();
            }
        }
    }

    /**
     * 앞서 받은 로그를 모두 기록해 방금 넘겨받은 로그 하나만 남았으면(또는 그것도 기록했으면) {@code true}.
     * enqueue 바로 뒤에 불리므로 그 로그는 아직 목록에 있을 수 있다.
     */
    public boolean isIdle() {
        synchronized (lock2) {
            return pending.size() <= 1;
        }
    }

    private void sendNext() {
        if (pending.size() > 0) {
            AnalyticsLog entry = pending.get(0);
            if (entry != null) {
                SqlRequestQueue queue = SqlRequestQueue.getInstance();
                queue.put(entry);
                // Removed only after put returns, so a put that throws leaves the entry at the
                // head.
                pending.remove(0);
            }
        }
    }

    private void finish() {
        com.pridalio.android.analytics.util.AnalyticsLog.debug("RequestRecordThread", "RequestRecordThread post execute()");
        if (flushOnExit) {
            do {
                sendNext();
            } while (pending.size() != 0);
        }

        cleanup();
    }
}
