/*
 * Shows the splash layout and closes at once if this app already has a task holding more than one
 * activity. Otherwise it starts IGAWorks session tracking, sets up analytics with a key read from
 * the manifest meta-data, and sets up the Facebook SDK. It then asks Facebook for a deferred app
 * link, which comes back asynchronously. On its own schedule, a 2000 ms timer opens LoginActivity
 * and finishes every activity in this affinity. The app-link callback and the timer do not wait
 * for each other, so either can run first.
 */
package com.valravan.newcolorus.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.sdk.Logger;
import com.valravan.sdk.MetaDataReader;
import com.facebook.applinks.AppLinkData;
import com.facebook.FacebookSdk;
import com.igaworks.IgawCommon;
import com.pridalio.android.analytics.session.Analytics;

import java.util.List;

public class AvocadoSplash extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avocado_splash);

        // 이미 실행 중인 태스크가 있으면 종료
        if (isTaskAlreadyRunning()) {
            finish();
            return;
        }

        // IGAWORKS 광고 캠페인 연결
        IgawCommon.autoSessionTracking(GlobalApplication.getInstance());

        // 토스트 - 애널리틱스 - 로그
        String analytics_key = MetaDataReader.readMetaData(this, "com.pridalio.android.analytics.key");
        Analytics.initialize(this, analytics_key, "TOAST_COMPANY_ID", "1.0" , true);

        // 페이스북 - 소재 연결
        FacebookSdk.sdkInitialize(this);

        //페이스북 - 딥링크
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                Logger.log("AvocadoSplash appLinkData : " + appLinkData);

                if (appLinkData != null) {
                    // The native URL can be null. The IGAWorks referral call still receives it;
                    // only the navigation below checks for null.
                    String targetUrl = appLinkData.getArgumentBundle().getString("com.facebook.platform.APPLINK_NATIVE_URL");

                    //facebook AD 리퍼럴 url 구분
                    IgawCommon.setReferralUrlForFacebook(getApplicationContext(), targetUrl);

                    //딥링크 이동
                    if (targetUrl != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(targetUrl));
                        getApplicationContext().startActivity(intent);
                    }

                    //Facebook 유입 구분
                    Analytics.setFacebookDeeplinkInfo(getApplicationContext(), String.valueOf(appLinkData.getTargetUri()));
                }
            }
        });

        // The Handler is created on the UI thread, so run() executes there 2000 ms later whether
        // or not a deep link arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AvocadoSplash.this, LoginActivity.class));

                // finishAffinity() exists on the platform from API 16. Older devices get the same
                // effect through the ActivityCompat helper.
                if (Build.VERSION.SDK_INT >= 16) {
                    finishAffinity();
                }
                else {
                    ActivityCompat.finishAffinity(AvocadoSplash.this);
                }
            }
        }, 2000);
    }

    /**
     * Walks every running task, using Integer.MAX_VALUE as the size limit, and stops at the first
     * one whose base activity is in this package and holds more than one activity. A fresh launch
     * counts only the splash itself, so numActivities is 1 and the result is false.
     */
    private boolean isTaskAlreadyRunning() {
        boolean result = false;
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(Integer.MAX_VALUE);
        for(ActivityManager.RunningTaskInfo taskInfo : task){
            ComponentName compName =taskInfo.baseActivity;
            AppLog.error("testActivityManager getPackageName : " + compName.getPackageName());
            AppLog.error("testActivityManager numActivities : " + taskInfo.numActivities);
            if (taskInfo.baseActivity.getPackageName().equals(this.getPackageName()) && taskInfo.numActivities > 1) {
                result = true;
                break;
            }
        }
        return result;
    }
}
