package com.pridalio.android.analytics.worker;

import android.os.Process;

import com.pridalio.android.analytics.listener.JobListener;
import com.pridalio.android.analytics.util.AnalyticsLog;

/**
 * Base for a worker whose subclass supplies runLoop, run once on a background thread created by
 * start.
 */
public abstract class LoopWorker {
    protected volatile boolean running; // 활성화 여부
    protected Thread thread;
    protected Object lock;
    protected String name;
    protected JobListener listener;        // 종료 listener
    protected boolean finished = false;

    /**
     * 워커 실행 후 작업을 수행하고 결과를 전달받을 listener를 설정한다.
     *
     * @param listener 작업이 수행 된 후 호출될 listener
     */
    public void setListener(JobListener listener) {
        // The net effect is always plain assignment of the new listener.
        if (this.listener != listener)
            this.listener = null;
        this.listener = listener;
    }

    public void start() {
        // Synchronized so two concurrent start calls cannot create two threads; a running worker
        // ignores further calls.
        synchronized (this) {
            if (!running) {
                running = true;
                lock = new Object();
                thread = new Thread(new Runnable() {
                    public void run() {

                        AnalyticsLog.debug("WorkerThread", "start run loop ... " + name);
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        runLoop();
                    }
                });
                thread.setName(this.name);
                thread.start();
            }
        }
    }

    public abstract void runLoop();

    /**
     * Runnable이 실행 중인지 여부를 확인한다.
     *
     * @return 실행 중인 경우 {@code true}, 그렇지 않은 경우 {@code false}
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 작업이 종료되었는지 여부를 확인한다.
     *
     * @return 작업이 종료된 경우 {@code true}, 그렇지 않은 경우 {@code false}
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * 워커가 종료된 후 메모리에서 해제한다.
     */
    protected void cleanup() {
        if (this.listener != null) {
            this.listener.onFinished(this.name);
            listener = null;
        }
        name = null;
        lock = null;
        thread = null;
    }

}
