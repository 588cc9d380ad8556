package com.pridalio.android.analytics.network;

import com.pridalio.android.analytics.listener.ServerRequest;
import com.pridalio.android.analytics.util.AnalyticsLog;

/**
 * Runs a ServerRequest synchronously and sends either the result or the error to the listeners
 * exactly once per perform.
 */
public abstract class RequestOperation<Result> {
    boolean cancelled;

    Exception error;

    boolean delivered;

    ServerRequest  request;

    ResultListener<Result> successListener;

    ErrorListener errorListener;

    Finishable finishListener;

    public void setRequest(ServerRequest request) {
        if (this.request != request)
            this.request = null;
        this.request = request;
    }

    public void setSuccessListener(ResultListener<Result> listener) {
        if (this.successListener != listener)
            this.successListener = null;
        this.successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        if (this.errorListener != listener)
            this.errorListener = null;
        this.errorListener = listener;
    }

    public void perform() {
        // Clears cancelled, delivered and error, so a failure from an earlier perform is not
        // delivered again on reuse.
        reset();

        Result result = null;
        try {
            result = runRequest();
        } catch (Exception e) {
            this.error = e;

           AnalyticsLog.error("RequestOperation", "==== error: " + error);
        } finally {
            // In finally so a listener is always called, with a null result when runRequest threw.
            deliverResult(result);
        }
    }

    public abstract Result runRequest() throws Exception;

    void reset() {
        this.cancelled = false;
        this.delivered = false;
        this.error = null;
    }

    void deliverResult(Result result) {
        delivered = true;

        // The request is released before the callbacks, so the operation must be given a new
        // request before performing again.
        if (this.request != null) {
            this.request.cancel();
            this.request = null;
        }

        if (this.cancelled && finishListener != null) {
            finishListener.onFinished();
        }

        // Error takes precedence: once set, onSuccess is never called, even with a result.
        if (error != null) {
            onError(error);

            if (errorListener != null)
                errorListener.onError(error);
        } else {
            onSuccess(result);

            if (successListener != null)
                successListener.onResult(result);
        }
    }

    /**
     * 작업 실패 시 호출되어 상태를 처리한다.
     *
     * @param e 실패 시 발생한 예외
     */
    void onError(Exception e) {
    }

    /**
     * 작업 성공 시 호출되어 상태를 처리한다.
     *
     * @param result 작업 성공 시 반환된 결과
     */
    void onSuccess(Result result) {
    }

    /**
     * 작업이 성공적으로 수행되어 작업 결과를 전달받을 콜백 인터페이스
     */
    public interface ResultListener<T> {
        /**
         * 작업 성공 시 작업 결과가 전달된다.
         *
         * @param result 작업 성공 시 반환된 결과
         */
        void onResult(T result);
    }

    /**
     * 작업에 실패했을 때 호출되는 콜백 인터페이스
     */
    public interface ErrorListener {
        /**
         * 작업 실패 시 실패 원인이 전달되고 호출된다.
         *
         * @param error 작업 실패 원인이 되는 예외
         */
        void onError(Exception error);
    }

    public interface Finishable {
        /**
         * 작업이 취소된 상태에서 결과가 전달될 때 호출된다.
         */
        void onFinished();
    }
}
