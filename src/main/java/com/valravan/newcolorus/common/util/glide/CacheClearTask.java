package com.valravan.newcolorus.common.util.glide;

import android.content.Context;
import android.os.AsyncTask;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.CheckUtils;
import com.bumptech.glide.Glide;

/**
 * Each flag picks one step. clearMemory() runs in onPreExecute on the main thread, and clearDiskCache() runs in
 * doInBackground on a worker thread. With both flags false the task only calls handleResult.
 */
public class CacheClearTask extends AsyncTask<Void, Void, Void> {
    /** 시작 시(메인 스레드) 실행 여부 */
    private final boolean clearOnStart;
    /** 백그라운드에서 실행 여부 */
    private final boolean clearOnEnd;

    /**
     * 생성자
     * @param context {@link Context}
     * @param clearOnStart 시작 시(메인 스레드) 실행 여부
     * @param clearOnEnd 백그라운드에서 실행 여부
     */
    public CacheClearTask(Context context, boolean clearOnStart, boolean clearOnEnd) {
        this.clearOnStart = clearOnStart;
        this.clearOnEnd = clearOnEnd;
    }

    @Override
    protected void onPreExecute() {
        // A missing application instance skips the step without error.
        if(!CheckUtils.isNull(GlobalApplication.getInstance()) && clearOnStart)
            Glide.get(GlobalApplication.getInstance()).clearMemory();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if(!CheckUtils.isNull(GlobalApplication.getInstance()) && clearOnEnd)
            Glide.get(GlobalApplication.getInstance()).clearDiskCache();
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        handleResult(unused);
    }

    /**
     * Override hook. It runs on the main thread after doInBackground and always receives null.
     */
    protected void handleResult(Void unused){}
}
