// Stand-in for IGAWorks IgawCommon (session and referral tracking): logs what it is given, sends nothing.
package com.igaworks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

public class IgawCommon {
    private static final String TAG = "IgawCommon";

    public static void autoSessionTracking(Application application) {
        Log.d(TAG, "autoSessionTracking");
    }

    public static void startSession(Activity activity) {
        Log.d(TAG, "startSession " + activity.getClass().getSimpleName());
    }

    public static void endSession() {
        Log.d(TAG, "endSession");
    }

    public static void setUserId(Context context, String userId) {
        Log.d(TAG, "setUserId " + userId);
    }

    public static void setReferralUrlForFacebook(Context context, String url) {
        Log.d(TAG, "setReferralUrlForFacebook " + url);
    }
}
