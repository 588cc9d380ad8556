// Stand-in for the Google sign-in client: no Google account on this machine; the account comes from a setting.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * The signed-in account is the id in the system property "stub.google.account" (none when unset).
 * The sign-in intent carries that id; handed back as the activity result, Auth reads it from there.
 */
public class GoogleSignInClient {
    public static final String EXTRA_ACCOUNT_ID = "stub.google.account";
    private static final String ACCOUNT_PROPERTY = "stub.google.account";
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        String id = System.getProperty(ACCOUNT_PROPERTY);
        if (id != null && !id.isEmpty()) {
            intent.putExtra(EXTRA_ACCOUNT_ID, id);
        }
        return intent;
    }

    /**
     * Nothing is kept signed in here, so signing out completes at once.
     */
    public Task<Void> signOut() {
        return new Task<>();
    }
}
