package com.pridalio.android.analytics.listener;

/**
 * LoopWorker가 종료될 때 워커 이름과 함께 호출된다.
 */
public interface JobListener {
    void onFinished(String jobName);
}
