/*
 * Owns the background threads behind trace delivery. enqueue hands each log to a
 * RequestRecordThread, and a RequestWorkerThread runs alongside it. Both are created on demand and
 * report back through onFinished as a JobListener. A finished thread is forgotten, so the next
 * startThreads or enqueue creates a new one. initialize must run before getInstance, which throws
 * IllegalStateException otherwise, and it also sets up SqlRequestQueue.
 */
package com.pridalio.android.analytics.session;

import android.content.Context;

import com.pridalio.android.analytics.marker.Marker;
import com.pridalio.android.analytics.request.RequestRecordThread;
import com.pridalio.android.analytics.request.RequestWorkerThread;
import com.pridalio.android.analytics.listener.JobListener;
import com.pridalio.android.analytics.util.AnalyticsLog;

public class RequestManager implements JobListener {
    static boolean initialized = false;
    static RequestManager instance = new RequestManager();

    Marker requestQueue;
    RequestRecordThread recordThread;
    RequestWorkerThread workerThread;

    /**
     * Only the first call takes effect and initializes SqlRequestQueue with the given context.
     */
    public static void initialize( Context context ) {
        if ( RequestManager.initialized == false ) {
            RequestManager.initialized = true;
            SqlRequestQueue.initialize( context );
        }
    }

    public static RequestManager getInstance() {
        if ( RequestManager.initialized == false ) {
            throw new IllegalStateException( "ApplicationContext in the RequestManager is not initialized!" );
        }

        return instance;
    }

    private RequestManager() {
    }

    /**
     * Creates each thread only if its reference is null, so repeated calls are cheap and a
     * finished thread gets replaced; synchronized so that concurrent callers cannot start two of
     * the same kind.
     */
    public synchronized void startThreads() {
        if ( recordThread == null ) {
            AnalyticsLog.debug( "RequestManager", "RequestRecordThread will be started!" );

            recordThread = new RequestRecordThread();
            recordThread.setListener( this );
            recordThread.start();
        }

        if ( workerThread == null ) {
            AnalyticsLog.debug( "RequestManager", "RequestWorkerThread will be started!" );

            workerThread = new RequestWorkerThread();
            workerThread.setListener( this );
            workerThread.start();
        }
    }

    /**
     * Starts any thread that is not running before use. When the
     * recorder is idle, the worker's backoff is cut short so the new log goes out sooner.
     */
    public synchronized void enqueue( com.pridalio.android.analytics.payload.AnalyticsLog log ) {
        startThreads();
        recordThread.enqueue( log );
        if ( recordThread.isIdle() ) {
            workerThread.interruptBackoff();
        }
    }

    @Override
    public synchronized void onFinished( final String jobId ) {
        AnalyticsLog.debug( "RequestManager", "completeScheduledJob!" );

        if ( jobId.equals( "RequestWorkerThread" ) ) {
            if ( workerThread != null ) {
                workerThread.setListener( null );
                workerThread = null;
            }
        }
        else if ( jobId.equals( "RequestRecordThread" ) ) {
            if ( recordThread != null ) {
                recordThread.setListener( (JobListener)null );
                recordThread = null;
            }
        }
    }

    protected void finalize() throws Throwable {
        try {
            requestQueue = null;
        } finally {
            super.finalize();
        }
    }
}
