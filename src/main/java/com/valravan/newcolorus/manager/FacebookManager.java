/*
 * Wraps Facebook SDK login and Graph requests behind one app-wide instance whose CallbackManager
 * receives login results. A login or friends call first registers a one-shot LoginManager callback
 * and then starts the login flow. The host must pass activity results to onActivityResult so that
 * callback fires; it then unregisters itself and continues with a Graph request. User info comes
 * from one /me request with the profile fields, while friends are gathered page by page in
 * parseFriendsPage and delivered in a single onSuccess. Listener methods run from the SDK's async
 * completion callbacks, and a null listener drops the result.
 */
package com.valravan.newcolorus.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    /**
     * Both login overloads ask for these permissions; login(Activity) skips the dialog only when
     * the current token already holds all three.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email");
    /**
     * Checked before each friends request; when it is absent, only this one permission is asked
     * for, not the full read set.
     */
    private static final List<String> friendsPermissions = Arrays.asList("user_friends");
    /**
     * Sent as the Graph fields parameter, not as permissions: requestUserInfo joins it into
     * "id,name,gender,email".
     */
    private static final List<String> profileFields = Arrays.asList("id", "name", "gender", "email");
    private static final List<String> friendFields = Arrays.asList("id", "name", "gender");

    /**
     * Created once in the private constructor, so every registered login callback and every
     * forwarded activity result share this one instance.
     */
    private CallbackManager callbackManager;

    /**
     * onSuccess receives the current token string and the /me JSON; onCancel and onError carry no
     * details.
     */
    public interface UserInfoListener {
        public void onSuccess(String accessToken, JSONObject jsonObject);
        public void onCancel();
        public void onError();
    }

    /**
     * onSuccess receives the ids from all pages at once, in page order.
     */
    public interface FriendsListener {
        public void onSuccess(ArrayList<String> ids);
        public void onCancel();
        public void onError();
    }

    /**
     * Called after the /me/permissions request completes, whatever its outcome.
     */
    public interface LogoutListener {
        public void onLogout();
    }

    public CallbackManager getCallbackManager() {
        return this.callbackManager;
    }

    private FacebookManager() {
        if (ObjectUtils.isNull(callbackManager)) {
            callbackManager = CallbackManager.Factory.create();
        }
    }

    /**
     * The holder defers building the instance until getInstance first runs, and JVM class
     * initialization creates it exactly once, even across threads.
     */
    private static class SingletonHolder {
        private static final FacebookManager INSTANCE = new FacebookManager();
    }

    public static FacebookManager getInstance() {
        return FacebookManager.SingletonHolder.INSTANCE;
    }

    /**
     * The callback is registered first, so a login dialog started below reports back into
     * requestUserInfo. When a token with every read permission already exists, /me is queried
     * directly and no dialog is shown.
     */
    public void login(Activity activity, UserInfoListener listener) {
        loginAndRequestUserInfo(profileFields, listener);

        if(!ObjectUtils.isNull(AccessToken.getCurrentAccessToken()) && hasPermissions(READ_PERMISSIONS)) {
            requestUserInfo(profileFields, listener);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, READ_PERMISSIONS);
        }
    }

    /**
     * Unlike the Activity overload, this always starts the login flow, even when a suitable token
     * exists.
     */
    public void login(Fragment fragment, UserInfoListener listener) {
        loginAndRequestUserInfo(profileFields, listener);

        LoginManager.getInstance().logInWithReadPermissions(fragment, READ_PERMISSIONS);
    }

    /**
     * Must be called from the host's onActivityResult. Without it no registered login callback
     * runs, so login and getFriends never answer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ObjectUtils.isNull(callbackManager)) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With user_friends granted, this fetches the first page of friends, 100 per request. The raw
     * response JSON goes to parseFriendsPage because its paging block is needed; the objects array
     * is not used. Without the permission, it logs in asking for user_friends alone and, on
     * success, calls itself again so the check runs against the new token.
     */
    public void getFriends(final Activity activity, final FriendsListener listener) {
        if (hasPermissions(friendsPermissions)) {
            final GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray objects, GraphResponse response) {
                            // A fresh list per call; parseFriendsPage passes this same list on to
                            // every later page.
                            final ArrayList<String> ids = new ArrayList<String>();
                            parseFriendsPage(response.getJSONObject(), response.getError(), ids, listener);
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putInt("limit", 100);
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            // Each branch unregisters first, so this callback cannot answer a later, unrelated
            // login flow.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LoginManager.getInstance().unregisterCallback(callbackManager);
                    getFriends(activity, listener);
                }

                @Override
                public void onCancel() {
                    LoginManager.getInstance().unregisterCallback(callbackManager);

                    if (!ObjectUtils.isNull(listener)) {
                        listener.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    LoginManager.getInstance().unregisterCallback(callbackManager);
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onError();
                    }
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(activity, friendsPermissions);
        }
    }

    /**
     * Same flow as the Activity overload, with the login dialog started from the fragment.
     */
    public void getFriends(final Fragment fragment, final FriendsListener listener) {
        if (hasPermissions(friendsPermissions)) {
            final GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray objects, GraphResponse response) {
                            final ArrayList<String> ids = new ArrayList<String>();
                            parseFriendsPage(response.getJSONObject(), response.getError(), ids, listener);
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putInt("limit", 100);
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LoginManager.getInstance().unregisterCallback(callbackManager);
                    getFriends(fragment, listener);
                }

                @Override
                public void onCancel() {
                    LoginManager.getInstance().unregisterCallback(callbackManager);

                    if (!ObjectUtils.isNull(listener)) {
                        listener.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    LoginManager.getInstance().unregisterCallback(callbackManager);
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onError();
                    }
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(fragment, friendsPermissions);
        }
    }

    /**
     * Collects ids from every page into the same list and calls onSuccess once, after the last
     * page. requestError is not read; a missing result or a JSONException leads to onError.
     */
    private void parseFriendsPage(JSONObject result, FacebookRequestError requestError, final ArrayList<String> ids, final FriendsListener listener) {
        try {
            if (ObjectUtils.isNull(result)) {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onError();
                }
                return;
            }
            // A missing "data" array adds nothing but still goes on to paging; entries without an
            // id are skipped.
            JSONArray rawFriends = result.optJSONArray("data");
            if (!ObjectUtils.isNull(rawFriends)) {
                for (int i = 0; i < rawFriends.length(); ++i) {
                    JSONObject rawProfile = rawFriends.getJSONObject(i);
                    String id = rawProfile.optString("id", null);
                    if (!ObjectUtils.isNull(id)) {
                        ids.add(id);
                    }
                }
            }

            // Example: if the first two pages of 100 each carry a next link and a third page of 50
            // does not, two more requests run and onSuccess gets 250 ids.
            JSONObject paging = result.optJSONObject("paging");
            String after = null;
            String nextUrl = null;
            if (!ObjectUtils.isNull(paging)) {
                JSONObject cursors = paging.optJSONObject("cursors");
                if (!ObjectUtils.isNull(cursors)) {
                    after = cursors.optString("after", null);
                }

                nextUrl = paging.optString("next", null);
            }

            final String nextPageAfter = after;

            // Whether a next link exists decides if paging continues. The follow-up request,
            // however, is built from the after cursor and the limit, not from that URL.
            if (!ObjectUtils.isNull(nextUrl)) {
                final GraphRequest request = GraphRequest.newMyFriendsRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(JSONArray objects, GraphResponse response) {
                                // 다음 페이지의 친구도 같은 목록에 모은다
                                parseFriendsPage(response.getJSONObject(), response.getError(), ids, listener);
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putInt("limit", 100);
                parameters.putString("after", nextPageAfter);
                request.setParameters(parameters);
                request.executeAsync();
            } else {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onSuccess(ids);
                }
            }

        } catch (JSONException je) {
            // A JSONException stops paging; the ids gathered so far are not delivered and onError
            // is reported instead.
            je.printStackTrace();
            if (!ObjectUtils.isNull(listener)) {
                listener.onError();
            }
        }
    }

    /**
     * Registers the callback that finishes a login flow started by either login overload. Success
     * moves straight on to the /me request. Cancel and error first log out, clearing the current
     * token, and then notify.
     */
    private void loginAndRequestUserInfo(final Collection<String> permissions, final UserInfoListener listener) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                AppLog.error("loginResult : " + loginResult.getAccessToken().getToken());
                LoginManager.getInstance().unregisterCallback(callbackManager);
                requestUserInfo(permissions, listener);
            }

            @Override
            public void onCancel() {
                logOut();
                LoginManager.getInstance().unregisterCallback(callbackManager);
                if (!ObjectUtils.isNull(listener)) {
                    listener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                AppLog.debug("facebookLogin error : " + exception.toString());
                logOut();
                LoginManager.getInstance().unregisterCallback(callbackManager);
                if (!ObjectUtils.isNull(listener)) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * The collection is used as the fields list, e.g. "id,name,gender,email". A response error
     * leads to onError even when object is non-null; otherwise onSuccess gets the token that is
     * current when the response arrives.
     */
    private void requestUserInfo(final Collection<String> permissions, final UserInfoListener listener) {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        AppLog.error("facebook user info : " + object);
                        AppLog.error("facebook error : " + response.getError());

                        if (!ObjectUtils.isNull(listener)) {
                            if (!ObjectUtils.isNull(response.getError())) {
                                listener.onError();
                            } else {
                                listener.onSuccess(AccessToken.getCurrentAccessToken().getToken(), object);
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", TextUtils.join(",", permissions));
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * A null token gives false. Otherwise the result is true only when the token's granted set
     * contains every name given, so an empty collection yields true.
     */
    private boolean hasPermissions(Collection<String> permissions){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) return false;

        return accessToken.getPermissions().containsAll(permissions);
    }

    /**
     * Clears the SDK's current access token, after which hasPermissions returns false.
     */
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Sends a request to the /me/permissions path with the current token. On completion it logs
     * out and calls onLogout whether or not the response carried an error.
     */
    public void revokePermissions(final LogoutListener listener) {
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        logOut();

                        if (!ObjectUtils.isNull(listener)) {
                            listener.onLogout();
                        }
                    }
                });
        request.executeAsync();
    }
}
