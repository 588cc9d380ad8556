package com.valravan.newcolorus;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.valravan.newcolorus.activity.AvocadoSplash;
import com.valravan.newcolorus.activity.LoginActivity;
import com.valravan.newcolorus.common.basic.BasicActivity;

import java.lang.ref.WeakReference;

/**
 * The application: a singleton used as the app Context, holding the activity in front and the
 * default analytics tracker.
 */
public class GlobalApplication extends Application {
    private static GlobalApplication instance;
    /**
     * A weak reference, so a finished activity can still be collected. getCurrentActivity returns
     * null before the first setCurrentActivity and after collection, and never throws.
     */
    private static WeakReference<BasicActivity> currentActivity = new WeakReference<>(null);
    private static Tracker tracker;

    /** 이 프로세스에서 로그인 화면을 거쳤는지: 아니면 메모리에서 복원된 화면이다 */
    private static boolean loginShown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static GlobalApplication getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static BasicActivity getCurrentBasicActivity() {
        return currentActivity.get();
    }

    public static void setCurrentActivity(BasicActivity activity) {
        // Once set, this stays true for the rest of the process. Only a new process starts it
        // false again.
        if (activity instanceof LoginActivity) {
            loginShown = true;
        }
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Synchronized so two threads cannot each create a tracker. Returns null while onCreate has
     * not yet set instance.
     */
    public static synchronized Tracker getDefaultTracker() {
        if (tracker == null && instance != null) {
            tracker = GoogleAnalytics.getInstance(instance).newTracker(instance.getString(R.string.app_name));
        }
        return tracker;
    }

    /**
     * True when a screen past the login resumes in a process that never showed the login: the
     * system killed the app and restored the screen without the state the login fills in.
     */
    public static boolean isMemoryDump(BasicActivity activity) {
        // The splash and login screens never count as restored. For example, after the process is
        // killed on a later screen and that screen is restored, loginShown is false, so this
        // returns true.
        return !(activity instanceof AvocadoSplash) && !(activity instanceof LoginActivity) && !loginShown;
    }
}
