// Stand-in for Google sign-in: hands out a client for the activity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn {
    /**
     * The activity and options are ignored here.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
