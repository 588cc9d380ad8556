/*
 * Builds the settings drawer page from fifteen SettingItemView rows. bindViews looks the rows up,
 * initListeners sets their titles, and initExtras attaches click handling to the nine tappable
 * rows. setupViews loads switch states from AppPreferences and the MyUser singleton. Each of these
 * later steps uses the fields that bindViews fills, so bindViews must run first. Switch changes
 * write straight back and are logged to GA, except the open-profile switch, which is saved through
 * a server request and rolled back on failure. Logout signs out of the linked Facebook or Google
 * account, wipes local data and cached state, and restarts the app at AvocadoSplash.
 */
package com.valravan.newcolorus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.AvocadoSplash;
import com.valravan.newcolorus.activity.MainWebActivity;
import com.valravan.newcolorus.activity.ProfileEditActivity;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ActivityStack;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.EventInfo;
import com.valravan.newcolorus.info.MusicInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.ScrollInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.TabInfo;
import com.valravan.newcolorus.manager.FacebookManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.util.avocado.AvocadoUtil;
import com.valravan.newcolorus.widget.FacebookAccountLinkedDialog;
import com.valravan.newcolorus.widget.GoogleAccountLinkedDialog;
import com.valravan.newcolorus.widget.slide.CouponInput;
import com.valravan.newcolorus.widget.slide.NameChangeDialog;
import com.valravan.newcolorus.widget.slide.SettingItemView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Settings page of the drawer: profile, sound and push switches, account link, coupon, help pages
 * and logout, one SettingItemView row each.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private SettingItemView profileItem;
    private SettingItemView nameItem;
    private SettingItemView effectItem;
    private SettingItemView likeAlarmItem;
    private SettingItemView noticeAlarmItem;
    private SettingItemView followAlarmItem;
    private SettingItemView autoSaveItem;
    private SettingItemView openProfileItem;
    private SettingItemView facebookItem;
    private SettingItemView googleItem;
    private SettingItemView couponItem;
    private SettingItemView faqItem;
    private SettingItemView termsItem;
    private SettingItemView privacyItem;
    private SettingItemView logoutItem;

    /**
     * Kept in a field, not created inline, so the failure path of updateOpenProfile can detach
     * this exact listener and attach it again after restoring the switch.
     */
    private CompoundButton.OnCheckedChangeListener openProfileListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateOpenProfile(isChecked);
        }
    };

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_setting;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        // Each cast assumes the layout declares these ids as SettingItemView. The later setup
        // methods dereference every field without null checks.
        profileItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_profile);
        nameItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_name);
        effectItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_effect);
        likeAlarmItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_like_alarm);
        noticeAlarmItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_notice_alarm);
        followAlarmItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_follow_alarm);
        autoSaveItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_auto_save);
        openProfileItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_open_profile);
        facebookItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_facebook);
        googleItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_google);
        couponItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_coupon);
        faqItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_faq);
        termsItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_terms);
        privacyItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_privacy);
        logoutItem = (SettingItemView) rootView.findViewById(R.id.setting_settingitemview_logout);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        // Gives every one of the fifteen rows its label. No listeners are attached here.
        profileItem.setTitle(getString(R.string.setting_profile_edit));
        nameItem.setTitle(getString(R.string.setting_name_change));
        effectItem.setTitle(getString(R.string.setting_effect));
        likeAlarmItem.setTitle(getString(R.string.setting_like_alarm));
        noticeAlarmItem.setTitle(getString(R.string.setting_notice_alarm));
        followAlarmItem.setTitle(getString(R.string.setting_follow_alarm));
        autoSaveItem.setTitle(getString(R.string.setting_auto_save));
        openProfileItem.setTitle(getString(R.string.setting_open_profile));
        // Both account rows share one format string with a single placeholder, filled with the
        // Facebook or Google display name.
        facebookItem.setTitle(String.format(getString(R.string.setting_account_link_format), getString(R.string.facebook_name)));
        googleItem.setTitle(String.format(getString(R.string.setting_account_link_format), getString(R.string.google_name)));
        couponItem.setTitle(getString(R.string.setting_coupon));
        faqItem.setTitle(getString(R.string.setting_faq));
        termsItem.setTitle(getString(R.string.agree_terms_of_use));
        privacyItem.setTitle(getString(R.string.agree_privacy));
        logoutItem.setTitle(getString(R.string.setting_logout));
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);

        // Only the nine rows that open something get a click listener. The five switch rows react
        // through their switch listeners in setupViews instead.
        profileItem.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        facebookItem.setOnClickListener(this);
        googleItem.setOnClickListener(this);
        couponItem.setOnClickListener(this);
        faqItem.setOnClickListener(this);
        termsItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        // setSwitch calls a listener that is already set, so each switch gets its stored value
        // first and its listener after.
        MyUser myUser = MyUser.getInstance();
        // Sound effects are a device preference in AppPreferences, while the four switches below
        // read and write fields of the MyUser singleton.
        effectItem.setSwitch(AppPreferences.isEffect());
        effectItem.setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setEffect(isChecked);
                // Every switch logs the new state to GA as the label "On" or "Off", built by
                // getOnOff.
                GA.trackEventArgs(GA.GACategory.SETTING, GA.GAAction.SOUND, getOnOff(isChecked));
            }
        });
        likeAlarmItem.setSwitch(myUser.isLikeAlarm());
        likeAlarmItem.setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyUser.getInstance().setLikeAlarm(isChecked);
                GA.trackEventArgs(GA.GACategory.SETTING, GA.GAAction.PUSH, getOnOff(isChecked));
            }
        });
        noticeAlarmItem.setSwitch(myUser.isNoticeAlarm());
        noticeAlarmItem.setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyUser.getInstance().setNoticeAlarm(isChecked);
                GA.trackEventArgs(GA.GACategory.SETTING, GA.GAAction.NOTICE_PUSH, getOnOff(isChecked));
            }
        });
        followAlarmItem.setSwitch(myUser.isFollowAlarm());
        followAlarmItem.setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyUser.getInstance().setFollowAlarm(isChecked);
                GA.trackEventArgs(GA.GACategory.SETTING, GA.GAAction.FOLLOW_PUSH, getOnOff(isChecked));
            }
        });
        autoSaveItem.setSwitch(myUser.isAutoSave());
        autoSaveItem.setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyUser.getInstance().setAutoSave(isChecked);
                GA.trackEventArgs(GA.GACategory.SETTING, GA.GAAction.AUTO_SAVE, getOnOff(isChecked));
            }
        });
        // The switch shows an open profile, so it is the opposite of the private flag.
        openProfileItem.setSwitch(!myUser.isPrivateProfile());
        openProfileItem.setSwitchListener(openProfileListener);

        // 계정 연동 상태: 연동된 계정은 on 아이콘
        facebookItem.setOnOff(myUser.getUserType() == MyUser.UserType.FACEBOOK);
        googleItem.setOnOff(myUser.getUserType() == MyUser.UserType.GOOGLE);
    }

    @Override
    public void onClick(View view) {
        // The tap sound plays for every click, before the id is checked, even for ids no case
        // handles.
        SoundManager.getInstance().playButtonTap();

        switch (view.getId()) {
            case R.id.setting_settingitemview_profile:
                startActivity(new Intent(getActivity(), ProfileEditActivity.class));
                break;
            case R.id.setting_settingitemview_name:
                // Shown through DialogHelper under a fixed tag, as are all dialogs opened from
                // this page.
                DialogHelper.showDialog(NameChangeDialog.newInstance(1), "user_name_change");
                break;
            case R.id.setting_settingitemview_facebook:
                // Only a guest can link an account; a linked account stays as it is.
                if (MyUser.getInstance().getUserType() == MyUser.UserType.GUEST) {
                    GA.trackEventArgs(GA.GACategory.SETTING, GA.GAAction.ACCOUNT_LINKED, "Facebook");
                    DialogHelper.showDialog(FacebookAccountLinkedDialog.newInstance(), "SettingFragment_FacebookAccountLinkedDialog");
                }
                break;
            case R.id.setting_settingitemview_google:
                if (MyUser.getInstance().getUserType() == MyUser.UserType.GUEST) {
                    GA.trackEventArgs(GA.GACategory.SETTING, GA.GAAction.ACCOUNT_LINKED, "Google");
                    DialogHelper.showDialog(GoogleAccountLinkedDialog.newInstance(), "SettingFragment_GoogleAccountLinkedDialog");
                }
                break;
            case R.id.setting_settingitemview_coupon:
                DialogHelper.showDialog(new CouponInput(), "coupon_input");
                break;
            case R.id.setting_settingitemview_faq:
                // The five arguments fill the FAQ URL format in a fixed order: user id, device
                // model, the literal "A", OS version and app version. Every value except the id
                // and the literal is URI-encoded. The order must match the placeholders in
                // NetInfo's FAQ format.
                openWebPage(getString(R.string.setting_faq), String.format(NetInfo.getFaqUrl(),
                        String.valueOf(MyUser.getInstance().getUserId()),
                        Uri.encode(DeviceInfo.getDeviceModel()),
                        "A",
                        Uri.encode(DeviceInfo.getOsVersion()),
                        Uri.encode(DeviceInfo.getAppVersion())));
                break;
            case R.id.setting_settingitemview_terms:
                openWebPage(getString(R.string.agree_terms_of_use), NetInfo.getTermsUrl());
                break;
            case R.id.setting_settingitemview_privacy:
                openWebPage(getString(R.string.agree_privacy), NetInfo.getPrivacyUrl());
                break;
            case R.id.setting_settingitemview_logout:
                // Nothing happens unless the user confirms. Only a true answer calls logout.
                ChoiceDialog.showConfirm(getString(R.string.setting_logout_message), new BoolCallback() {
                    @Override
                    public void onChanged(boolean isTrue) {
                        if (isTrue) {
                            logout();
                        }
                    }
                });
                break;
        }
    }

    private String getOnOff(boolean isOn) {
        return isOn ? "On" : "Off";
    }

    /**
     * Opens the URL in MainWebActivity with the title and URL passed as the "title" and "url"
     * extras. The no-animation flag together with overridePendingTransition(0, 0) removes the
     * transition both ways. getActivity() is used directly, so this must run while the fragment is
     * attached.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(getActivity(), MainWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * The private flag is kept on the server, where other users' pages read it; it is stored
     * locally only once the server has taken it.
     */
    private void updateOpenProfile(final boolean isOpen) {
        // The loading dialog stays up until one of the two callbacks hides it.
        LoadingDialog.showLoading();
        new Server().post(NetInfo.RequestAPI.USER_UPDATE_INFO)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
                        LoadingDialog.hideLoading();
                        // On success the stored flag becomes the inverse of the switch. Turning
                        // the switch on, with isOpen true, stores private false.
                        MyUser.getInstance().setPrivateProfile(!isOpen);
                        GA.trackEventArgs(GA.GACategory.SETTING, GA.GAAction.OPEN_PROFILE, getOnOff(isOpen));
                        // The broadcast lets other screens that show this profile refresh after
                        // the change.
                        BroadcastSender.sendUpdateProfileBroadcast();
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error) {
                        LoadingDialog.hideLoading();
                        MessageDialog.showMessage(error);
                        // 실패하면 스위치를 저장된 값으로 되돌린다 (리스너 없이)
                        openProfileItem.setSwitchListener(null);
                        // The restored value comes from MyUser, which was never changed because
                        // the request failed.
                        openProfileItem.setSwitch(!MyUser.getInstance().isPrivateProfile());
                        openProfileItem.setSwitchListener(openProfileListener);
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("private_profile", isOpen ? 0 : 1)
                .send();
    }

    /**
     * Signs out of the linked account, clears the local user data and restarts at the splash,
     * which then shows the login buttons.
     */
    private void logout() {
        // Both logout events are recorded before any state is cleared, while the user is still
        // known.
        GA.trackEvent(GA.GACategory.SETTING, GA.GAAction.LOGOUT);
        AvocadoLogManager.logLogout();
        LoadingDialog.showLoading();

        // Each branch ends in restartAfterLogout. For Facebook and Google it runs only once the
        // provider's sign-out callback arrives.
        MyUser.UserType userType = MyUser.getInstance().getUserType();
        if (userType == MyUser.UserType.FACEBOOK) {
            FacebookManager.getInstance().revokePermissions(new FacebookManager.LogoutListener() {
                @Override
                public void onLogout() {
                    restartAfterLogout();
                }
            });
        } else if (userType == MyUser.UserType.GOOGLE && !ObjectUtils.isNull(getActivity())) {
            GoogleSignIn.getClient(getActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .signOut()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            restartAfterLogout();
                        }
                    });
        } else {
            restartAfterLogout();
        }
    }

    private void restartAfterLogout() {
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

        // Local data is already cleared at this point, even if the fragment has been detached and
        // the method returns below without restarting.
        LoadingDialog.hideLoading();

        if (ObjectUtils.isNull(getActivity())) {
            return;
        }
        // The activity is held in a local so it can still start the splash after finishAll closes
        // every activity on the stack. Finishing does not stop this call from running to its end.
        Activity activity = getActivity();

        ActivityStack.getInstance().finishAll();

        // The splash is started without animation, and overridePendingTransition(0, 0) suppresses
        // the transition as in openWebPage.
        Intent intent = new Intent(activity, AvocadoSplash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
