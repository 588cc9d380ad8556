/*
 * A blocking queue of analytics logs kept through AnalyticsSqlHelper. put saves a log and wakes
 * waiters, take returns the oldest stored log after waiting while the store is empty, and offer
 * deletes a given log. Every operation synchronizes on one static lock, which is also the
 * wait/notify monitor. initialize must run first, since getInstance throws IllegalStateException
 * before it.
 */
package com.pridalio.android.analytics.session;

import android.content.Context;

import com.pridalio.android.analytics.payload.database.AnalyticsSqlHelper;
import com.pridalio.android.analytics.util.AnalyticsLog;

public class SqlRequestQueue {
    static Context appContext;
    static SqlRequestQueue instance;
    static boolean initialized = false;
    static Object lock = new Object();

    AnalyticsSqlHelper requestStore = null;

    /**
     * Builds the store from the static appContext, then clears that field so the class does not
     * keep the context.
     */
    private SqlRequestQueue() {
        requestStore = new AnalyticsSqlHelper( appContext );
        appContext = null;
    }

    /**
     * Only the first call takes effect; later contexts are ignored.
     */
    public static void initialize( Context context ) {
        if ( SqlRequestQueue.initialized == false ) {
            SqlRequestQueue.initialized = true;
            SqlRequestQueue.appContext = context;
            SqlRequestQueue.instance = new SqlRequestQueue();
        }
    }

    public static SqlRequestQueue getInstance() {
        if ( !SqlRequestQueue.initialized ) {
            throw new IllegalStateException( "ApplicationContext in the SQLRequestQueue is not initialized!" );
        } else if( SqlRequestQueue.instance == null ) {
            SqlRequestQueue.instance = new SqlRequestQueue();
        }

        return SqlRequestQueue.instance;
    }

    public void put(com.pridalio.android.analytics.payload.AnalyticsLog log) {
        synchronized ( SqlRequestQueue.lock ) {
            requestStore.saveLog(log);
            // Wakes any thread blocked in take or offer on an empty store.
            SqlRequestQueue.lock.notifyAll();
        }
    }

    /**
     * Waits once when the store is empty and then reads the oldest log; an interrupt is logged and
     * the read still happens.
     */
    public com.pridalio.android.analytics.payload.AnalyticsLog take() {
        synchronized ( SqlRequestQueue.lock ) {
            if (requestStore.countLogs() == 0) {
                try {
                    SqlRequestQueue.lock.wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    AnalyticsLog.error("SqlRequestQueue", ex.getMessage());
                }
            }

            return requestStore.getOldestLog();
        }
    }

    /**
     * Removes the given log, first waiting if the store is empty; returns the delete result, or
     * false when interrupted.
     */
    public boolean offer(com.pridalio.android.analytics.payload.AnalyticsLog log) {
        synchronized ( SqlRequestQueue.lock ) {
            try {
                if (requestStore.countLogs() == 0) {
                    SqlRequestQueue.lock.wait();
                }

                return requestStore.deleteLog(log);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                AnalyticsLog.error("SqlRequestQueue", ex.getMessage());
            }
        }

        return false;
    }

    public boolean isEmpty() {
        synchronized ( SqlRequestQueue.lock ) {
            return (requestStore.countLogs() == 0) ? true : false;
        }
    }
}
