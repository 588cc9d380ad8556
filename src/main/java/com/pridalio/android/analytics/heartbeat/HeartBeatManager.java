/*
 * Keeps one shared manager that creates a HeartBeatThread when Analytics is ready for tracing and
 * no thread is held. It registers itself as that thread's listener and hands out the increasing
 * sequence numbers the thread stamps on each heartbeat.
 */
package com.pridalio.android.analytics.heartbeat;

import com.pridalio.android.analytics.session.Analytics;
import com.pridalio.android.analytics.listener.JobListener;
import com.pridalio.android.analytics.util.AnalyticsLog;

public class HeartBeatManager implements JobListener {
    static HeartBeatManager instance = new HeartBeatManager();
    static int sequence = 0;
    HeartBeatThread thread = null;
    int startCount = 0;

    private HeartBeatManager() {}

    public static HeartBeatManager getInstance() {
        return instance;
    }

    /**
     * Pre-increments, so the first heartbeat gets 1.
     */
    public static int nextSequence() {
        sequence++;
        return sequence;
    }

    public synchronized void startHeartBeat() {
        if (Analytics.isReadyForTrace()) {
            if (thread == null) {
                AnalyticsLog.debug("HeartBeatManager", "HeartBeatThread will be started!");
                thread = new HeartBeatThread();
                thread.setListener(this);
                startCount++;
                thread.start();
            } else {
                // A held thread that reports finished gets its finished flag cleared by stop()
                // instead of being replaced.
                if (thread.isFinished()) {
                    if (thread != null) {
                        thread.stop();
                        AnalyticsLog.debug("HeartBeatManager", "HeartBeatThread cancel stop!");
                    }
                }
            }
        }
    }

    @Override
    public void onFinished(String jobName) {
        // Dropping the reference lets the next startHeartBeat create a fresh thread.
        thread = null;
    }
}
