/*
 * Links the current account to Facebook as soon as the dialog's views are set up. The chain runs
 * Facebook login, then the friend-list fetch, then a USER_LOGIN post with the token, guest id and
 * friend ids, then USER_UPDATE_INFO with device data, then USER_GET_USERINFO_DETAIL. Each step
 * starts only from the previous step's success callback, and the login token stored along the way
 * feeds the last two requests. Raw server replies arrive in the Server.ResponseListener methods
 * and parsed ones in the ServerResponses.ResponseListener methods. Failures offer a retry from the
 * Facebook login or a close that logs out; error code 655 can instead delete the account and
 * restart the app through the handler.
 */
package com.valravan.newcolorus.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.AvocadoSplash;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.impl.MessageCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ActivityStack;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.WeakHandler;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.Toaster;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.EventInfo;
import com.valravan.newcolorus.info.MusicInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.ScrollInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.TabInfo;
import com.valravan.newcolorus.manager.FacebookManager;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.util.avocado.AvocadoUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookAccountLinkedDialog extends BaseDialogFragment implements MessageCallback, Server.ResponseListener, ServerResponses.ResponseListener {

    /**
     * Token taken from the parsed USER_LOGIN reply. It stays null until that reply arrives, and
     * fetchUserInfoDetail refuses to send a request while it is null.
     */
    private String loginToken;

    /**
     * Built with this dialog. The deletion success path posts message 0 to it, and the restart
     * steps live in onMessage, this class's MessageCallback method.
     */
    protected WeakHandler handler = new WeakHandler(this);

    public static FacebookAccountLinkedDialog newInstance() {
        FacebookAccountLinkedDialog dialog = new FacebookAccountLinkedDialog();
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_facebook_account_linked;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);
    }

    @Override
    public void initExtras(View viewGroup) {
        super.initExtras(viewGroup);
    }

    @Override
    public void setupViews(View viewGroup) {
        super.setupViews(viewGroup);

        // Starting the chain here means the Facebook login opens as soon as the dialog is shown,
        // with no button press needed.
        loadFacebookFriends();
    }

    @Override
    public void clearCache() {
        super.clearCache();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The Facebook login was started with this fragment, so its activity result is forwarded
        // to let FacebookManager finish the login begun in loadFacebookFriends.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI request, Server.Response response) {
        // Replies that arrive once isContextInvalid() is true are dropped, so no prompt, toast or
        // dismiss runs on a detached fragment.
        if(isContextInvalid()) {
            return;
        }

        switch(request) {
            case USER_LOGIN:
                // The raw login reply is handed to ServerResponses with this as listener. The
                // parsed result is expected back in the HashMap onSuccess or in onError.
                ServerResponses.handleUserLogin(response, this);
                break;
            case USER_UPDATE_INFO:
                // Subscribes to push topics named after the language and zone read from the reply,
                // skipping either one when it is null. The zone number is used as its decimal
                // string, so zone 9 subscribes to topic "9".
                if(!ObjectUtils.isNull(response.getParam("device_lang"))) {
                    String lang = (String) response.getParam("device_lang");
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(lang);
                }
                if(!ObjectUtils.isNull(response.getParam("device_zone"))) {
                    int zone = (Integer) response.getParam("device_zone");
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(zone));
                }
                // The detail fetch starts only after the device update succeeds, which keeps the
                // three server requests strictly in sequence.
                fetchUserInfoDetail();
                break;
            case USER_GET_USERINFO_DETAIL:
                ServerResponses.handleUserInfo(response, this);
                break;
        }
    }

    @Override
    public void onFailure(NetInfo.RequestAPI request, Server.Response response, ServerError error) {
        if(isContextInvalid()) {
            return;
        }

        // Error code 655 gets its own confirm, formatted with the Facebook name. Accepting deletes
        // the account that is signed in now and restarts the app; declining logs out and closes.
        // Every other code falls back to the generic retry prompt.
        if(error.getErrorCode() == 655) {
            ChoiceDialog.showConfirm(String.format(getString(R.string.just_account_linked_message), AndroidUtils.getString2(R.string.facebook_name)), false, new BoolCallback() {
                @Override
                public void onChanged(boolean isTrue) {
                    if(isTrue) {
                        deleteAccount();
                    }else{
                        closeDialog();
                    }
                }
            });
        }else {
            showRetryError();
        }
    }

    //== ResponseListener
    @Override
    public void onSuccess(NetInfo.RequestAPI api, HashMap<String, Object> result) {
        if(isContextInvalid()) {
            return;
        }

        switch(api) {
            case USER_LOGIN:
                // Stores the token for the update and detail requests, and clears the saved guest
                // id before the device update is sent.
                loginToken = (String) result.get("login_token");
                AppPreferences.setGuestUserId(null);
                updateUserInfo();
                break;
            case USER_GET_USERINFO_DETAIL:
                // This is the last step of the chain: the detail reply has been parsed, so success
                // is reported and both the spinner and this dialog go away.
                Toaster.showToast(AndroidUtils.getString2(R.string.account_linked_success));
                LoadingDialog.hideLoading();
                dismiss();
                break;
        }
    }

    @Override
    public void onError(NetInfo.RequestAPI api, ServerError error) {
        if(isContextInvalid()) {
            return;
        }

        // A parse error reported by ServerResponses leads to the same retry prompt as a failed
        // request.
        showRetryError();
    }

    //== MessageCallback
    @Override
    public void onMessage(Message msg) {
        // This runs after clearUserData has wiped the preferences, so the user type and agree flag
        // are written onto the freshly cleared store.
        AppPreferences.setUserType(MyUser.UserType.FACEBOOK);
        AppPreferences.setAgree(true);
        LoadingDialog.hideLoading();

        // Finishes the activities tracked by ActivityStack, then starts AvocadoSplash with the
        // no-animation flag. overridePendingTransition(0, 0) also removes the transition, so the
        // restart shows no animation.
        ActivityStack.getInstance().finishAll();

        Intent intent = new Intent(getActivity(), AvocadoSplash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);

        dismiss();
    }

    /**
     * Two nested asynchronous calls. The login yields a token, and only with that token in scope
     * is the friend list requested. A cancel at either step closes the dialog with a logout, and
     * an error at either step offers a retry of the whole sequence.
     */
    private void loadFacebookFriends() {
        FacebookManager.getInstance().login(this, new FacebookManager.UserInfoListener() {
            @Override
            public void onSuccess(final String token, JSONObject userInfo) {
                FacebookManager.getInstance().getFriends(FacebookAccountLinkedDialog.this, new FacebookManager.FriendsListener() {
                    @Override
                    public void onSuccess(ArrayList<String> flist) {
                        // The token captured by the outer login callback is passed on together
                        // with the friend ids. Its parameter is final so that the inner callback
                        // can read it.
                        loginWithFacebook(token, flist);
                    }

                    @Override
                    public void onCancel() {
                        closeDialog();
                    }

                    @Override
                    public void onError() {
                        showFacebookLoginError();
                    }
                });
            }

            @Override
            public void onCancel() {
                closeDialog();
            }

            @Override
            public void onError() {
                showFacebookLoginError();
            }
        });
    }

    private void loginWithFacebook(String token, ArrayList<String> fids) {
        AppLog.error("facebook friend ids : " + fids.size());
        // The loading spinner stays up until a success, a retry prompt or a close hides it.
        LoadingDialog.showLoading();
        // Friend ids are sent twice: flattened into indexed params by buildFriendParams, and as
        // the whole list under the extra "friend_info". The guest id sent here is the one cleared
        // once the login succeeds.
        new Server().post(NetInfo.RequestAPI.USER_LOGIN)
                .setListener(this)
                .putParam("login_type", MyUser.UserType.FACEBOOK.getCode())
                .putParam("facebook_token", token)
                .putParam("guest_id", AppPreferences.getGuestUserId())
                .putAllParams(buildFriendParams(fids))
                .putExtra("friend_info", fids)
                .send();
    }

    /**
     * Flattens the id list into indexed keys, so ["a", "b"] gives {"fid_list:0": "a",
     * "fid_list:1": "b"}. A null list or an empty list gives an empty map, and then no friend
     * params are added.
     */
    private Map<String, Object> buildFriendParams(ArrayList<String> ids) {
        if(ObjectUtils.isNull(ids)) {
            return new HashMap<>();
        }
        Map<String, Object> friends = new HashMap<>();
        for(int i=0; i<ids.size(); i++) {
            friends.put("fid_list:" + i, ids.get(i));
        }
        return friends;
    }

    /**
     * Runs with the token just stored from USER_LOGIN. push_id and app_version are included only
     * when non-null, while language, model, kind "A" and region index are always sent. The reply
     * continues in onSuccess under USER_UPDATE_INFO.
     */
    private void updateUserInfo() {
        new Server().post(NetInfo.RequestAPI.USER_UPDATE_INFO)
                .setListener(this)
                .putParam("login_token", loginToken)
                .putParam("device_lang", DeviceInfo.getLanguageCode())
                .putParam("device_model", DeviceInfo.getDeviceModel())
                .putParam("device_kind", "A")
                .putParamIf("push_id", FirebaseInstanceId.getInstance().getToken(), !ObjectUtils.isNull(FirebaseInstanceId.getInstance().getToken()))
                .putParamIf("app_version", DeviceInfo.getAppVersion(), !ObjectUtils.isNull(DeviceInfo.getAppVersion()))
                .putParam("device_zone", DateInfo.getRegionIndex())
                .send();
    }

    private void fetchUserInfoDetail() {
        // A null token shows the retry prompt instead of sending a detail request without a token.
        if(ObjectUtils.isNull(loginToken)) {
            showRetryError();
            return;
        }
        new Server().get(NetInfo.RequestAPI.USER_GET_USERINFO_DETAIL)
                .setListener(this)
                .putParam("login_token", loginToken)
                .send();
    }

    private void showFacebookLoginError() {
        // Accepting reruns the Facebook login from the start; declining closes the dialog with a
        // logout.
        ChoiceDialog.showConfirm(getString(R.string.error_facebook_login_message), new BoolCallback() {
            @Override
            public void onChanged(boolean isTrue) {
                if(isTrue) {
                    loadFacebookFriends();
                }else{
                    closeDialog();
                }
            }
        });
    }

    private void showRetryError() {
        // Hides the spinner first so it does not stay up behind the prompt. Retry restarts at the
        // Facebook login rather than at the failed request, so a new Facebook token, friend list
        // and server login token are obtained.
        LoadingDialog.hideLoading();
        ChoiceDialog.showConfirm(AndroidUtils.getString2(R.string.error_retry_message), new BoolCallback() {
            @Override
            public void onChanged(boolean isTrue) {
                if(isTrue) {
                    loadFacebookFriends();
                }else{
                    closeDialog();
                }
            }
        });
    }

    /**
     * Shared exit for every cancel, decline and failed-deletion path: it hides the spinner, calls
     * FacebookManager logOut, and dismisses the dialog.
     */
    private void closeDialog() {
        LoadingDialog.hideLoading();
        FacebookManager.getInstance().logOut();
        dismiss();
    }

    /**
     * Sends the token of the account already signed in, taken from MyUser, not loginToken, which
     * is only set after a successful link. The request has its own listener, so its replies never
     * reach this class's onSuccess or onFailure.
     */
    private void deleteAccount() {
        // 유저 탈퇴
        new Server()
                .post(NetInfo.RequestAPI.USER_DELETE_USER)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, Server.Response result) {
                        // The analytics event and the log clear run first, clearUserData then
                        // wipes local state, and the restart message is posted last, after
                        // everything is cleared.
                        GA.trackEvent(GA.GACategory.SETTING, GA.GAAction.TERMINATE);
                        LoadingDialog.hideLoading();

                        AvocadoLogManager.clear();

                        clearUserData();
                        sendRestartMessage();
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI api, Server.Response result, ServerError error) {
                        // A failed deletion shows the server error, and dismissing that message
                        // closes the dialog with a logout, so the link is abandoned.
                        MessageDialog.showMessage(error, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeDialog();
                            }
                        });
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .send();
    }

    /**
     * Resets every local store of user state listed below. Because the preferences are cleared
     * here, onMessage sets the user type and agree flag again afterwards.
     */
    private void clearUserData() {
        // Preference 초기화
        AppPreferences.clearPreferences();
        GameDatabase.getInstance().deleteDatabase();

        // 유저 클리어
        MyUser.getInstance().reset();

        MusicInfo.getInstance().reload();

        // 알림 초기화
        NotiInfo.reset();

        // 아보카도 유저 정보 삭제
        AvocadoUtil.resetGiftCount();

        // 탭 설정 초기화
        TabInfo.resetTabs();

        // 스크롤 설정 초기화
        ScrollInfo.clearAll();

        // 이벤트 초기화
        EventInfo.clearEvent();
    }

    private void sendRestartMessage() {
        // The message's what value is 0, and onMessage never reads it, so any message posted to
        // this handler triggers the restart.
        handler.sendEmptyMessage(0);
    }
}
