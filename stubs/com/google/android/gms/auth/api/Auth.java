// Stand-in for Google Play services Auth: reads the sign-in answer that the sign-in intent carries back.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {

    public static class GoogleSignInApi {
        /**
         * Succeeds only when the returned data holds an account id (see GoogleSignInClient.getSignInIntent).
         */
        public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID);
            if (id == null || id.isEmpty()) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(id));
        }
    }
}
