/*
 * Runs the app's launch screen: it plays an intro animation, checks the app version with the
 * server, signs the user in with Google, Facebook or as a guest, and loads account and shop data
 * before opening the main or tutorial screen. Raw server replies arrive in onSuccess(api,
 * response) and are parsed by ServerResponses. The parsed values come back through onSuccess(api,
 * values) or onError, and each handler fires the next request in a fixed chain: login, device
 * update, user detail, user data, attendance, quests, three catalog loads, in-app prices and the
 * vote list. Each step moves a clipped progress bar to a level from progressLevels. Values
 * gathered along the way are held in fields and handed to the next activity as intent extras, and
 * most failures show a dialog that returns to the login buttons or closes the activity.
 */
package com.valravan.newcolorus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridalio.android.analytics.session.Analytics;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.inapp.InAppBilling;
import com.valravan.newcolorus.common.util.inapp.PurchaseInfo;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.gradient.GradientView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.JoinInfo;
import com.valravan.newcolorus.dto.News;
import com.valravan.newcolorus.dto.RankingRise;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.EventInfo;
import com.valravan.newcolorus.info.MusicInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.ScrollInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.info.TabInfo;
import com.valravan.newcolorus.manager.FacebookManager;
import com.valravan.newcolorus.manager.QuestManager;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.avocado.AvocadoUtil;
import com.valravan.newcolorus.widget.AgreeDialog;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.valravan.sdk.SessionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that one instance receives a raw server reply and then
 * the parsed values for it. Every handler dispatches on the RequestAPI value.
 */
public class LoginActivity extends BasicActivity implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener {

    private FrameLayout loginPanel;
    private LinearLayout loginButtonPanel;
    private LinearLayout progressPanel;
    private FrameLayout castleCloudPanel;
    private FrameLayout progressBarPanel;
    private ImageView lightImage;
    private IconView bookIcon;
    private IconView titleIcon;
    private IconView cloudIcon;
    private IconView guestLoginIcon;
    private ResizeTextView guestLoginText;
    private ResizeTextView guestContentText;
    private IconView facebookLoginIcon;
    private ResizeTextView facebookLoginText;
    private ResizeTextView facebookContentText;
    private IconView googleLoginIcon;
    /**
     * Both backgrounds stay hidden until playTutorialTransition, which places them one screen
     * height below and slides them up in turn.
     */
    private GradientView loginBackground;
    private GradientView tutorialBackground;
    private ImageView progressBarImage;
    private ResizeTextView loadingText;

    /**
     * Static light image that replaces the clipped light once its reveal ends. It is detached and
     * nulled again in releaseMemory.
     */
    private Drawable lightIconDrawable;
    /**
     * Clipped light revealed by the intro animator. It is nulled once replaced or released, so
     * every use checks it for null first.
     */
    private ClipDrawable lightDrawable;
    /**
     * Loading bar whose level is taken from progressLevels by setLoadingProgress.
     */
    private ClipDrawable progressDrawable;
    /**
     * Infinite up-and-down motion of the castle panel. It must be cancelled in releaseMemory and
     * before the tutorial slide, or it keeps moving castleCloudPanel.
     */
    private ObjectAnimator bounceAnimator;

    // ClipDrawable level for each loading step
    private int[] progressLevels;
    /**
     * Highest step index: the array built in setupContent has progressSteps + 1 entries, indexed 0
     * to 11.
     */
    private final int progressSteps = 11;
    /**
     * Request code passed to startActivityForResult for Google sign-in and matched in
     * onActivityResult. Results with any other code are not read as Google sign-in results.
     */
    private final int googleSignInRequestCode = 9001;
    private CallbackManager facebookCallbackManager;

    /**
     * Token taken from the USER_LOGIN reply and sent with the device update and user detail
     * requests. If it is null, requestUserInfoDetail shows the retry dialog instead.
     */
    private String loginToken;
    private boolean isAttendance;
    /**
     * The four lists start empty and are replaced by parsed server values. All four are forwarded
     * as parcelable extras to MainActivity or TutorialActivity.
     */
    private ArrayList<RankingRise> rankChangeInfo = new ArrayList<>();
    private ArrayList<News> noticeList = new ArrayList<>();
    private ArrayList<News> eventList = new ArrayList<>();
    private ArrayList<JoinInfo> voteList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActivity();
    }

    @Override
    public void setupContent() {
        super.setupContent();
        // Builds the bar level for each step. The last index gets 10000, a fully shown
        // ClipDrawable, and the others get 833 * i because 10000 / 12 is integer division. For
        // example, step 5 gives 4165 and step 10 gives 8330, then step 11 jumps to 10000.
        progressLevels = new int[progressSteps + 1];
        for (int i = 0; i < progressLevels.length; i++) {
            if (i == progressLevels.length - 1) {
                progressLevels[i] = 10000;
            } else {
                progressLevels[i] = (10000 / 12) * i;
            }
        }
    }

    @Override
    public void setupData() {
        super.setupData();
        // Binds every view used by the animations and the login flow. playIntroAnimation and the
        // sizing code read these fields, so they must be bound before those run.
        loginPanel = (FrameLayout) findViewById(R.id.login_framelayout_login_panel);
        castleCloudPanel = (FrameLayout) findViewById(R.id.login_framelayout_castle_cloud_panel);
        progressBarPanel = (FrameLayout) findViewById(R.id.login_framelayout_progress_bar_panel);
        loginBackground = (GradientView) findViewById(R.id.login_gradientview_login_bg);
        tutorialBackground = (GradientView) findViewById(R.id.login_gradientview_tutorial_bg);
        titleIcon = (IconView) findViewById(R.id.login_iconview_title);
        bookIcon = (IconView) findViewById(R.id.login_iconview_book);
        cloudIcon = (IconView) findViewById(R.id.login_iconview_cloud);
        facebookLoginIcon = (IconView) findViewById(R.id.login_iconview_facebook_login);
        facebookLoginText = (ResizeTextView) findViewById(R.id.login_resizetextview_facebook_login_text);
        facebookContentText = (ResizeTextView) findViewById(R.id.login_resizetextview_facebook_content_text);
        googleLoginIcon = (IconView) findViewById(R.id.login_iconview_google_login);
        guestLoginIcon = (IconView) findViewById(R.id.login_iconview_guest_login);
        guestLoginText = (ResizeTextView) findViewById(R.id.login_resizetextview_guest_login_text);
        guestContentText = (ResizeTextView) findViewById(R.id.login_resizetextview_guest_content_text);
        lightImage = (ImageView) findViewById(R.id.login_imageview_light);
        loginButtonPanel = (LinearLayout) findViewById(R.id.login_linearlayout_login_button_panel);
        progressPanel = (LinearLayout) findViewById(R.id.login_linearlayout_progress_panel);
        loadingText = (ResizeTextView) findViewById(R.id.login_resizetextview_progress_loading);

        // The layout images must hold ClipDrawables or these casts fail. Level 10000 shows them
        // fully until the intro animator and setLoadingProgress(0) reset them.
        lightDrawable = (ClipDrawable) lightImage.getDrawable();
        lightDrawable.setLevel(10000);
        progressBarImage = (ImageView) findViewById(R.id.login_imageview_progress_bar);
        progressDrawable = (ClipDrawable) progressBarImage.getDrawable();
        progressDrawable.setLevel(10000);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // Sizes, margins and paddings are given as design numbers that ScreenScaler scales to the
        // current screen. The light image spans the full screen width.
        int width = ScreenScaler.getInstance().getScreenWidth();
        ScreenScaler.getInstance().setViewSizeScaledHeight(progressBarPanel, 606, 22);
        ScreenScaler.getInstance().setViewSizeScaledHeight(loadingText, 350, 56);
        ScreenScaler.getInstance().setViewSize(lightImage, width, ScreenScaler.getInstance().scaleHeight(1004));

        ScreenScaler.getInstance().setViewMarginScaledWidth(castleCloudPanel, 0, 0, 0, 320);
        ScreenScaler.getInstance().setViewMarginScaledWidth(lightImage, 0, 0, 0, 50);
        ScreenScaler.getInstance().setViewMarginScaledWidth(titleIcon, 0, 40, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(bookIcon, 0, 0, 0, 50);
        ScreenScaler.getInstance().setViewMarginScaledWidth(loadingText, 0, 38, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(loginButtonPanel, 0, 0, 0, 48);
        ScreenScaler.getInstance().setViewMarginScaledWidth(progressPanel, 0, 0, 0, 160);

        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.login_resizetextview_progress_loading), 0, 14, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(progressBarPanel, 3);

        ScreenScaler.getInstance().setViewSizeScaledHeight(facebookLoginIcon, 642, 145);
        ScreenScaler.getInstance().setViewPaddingScaled(findViewById(R.id.login_linearlayout_facebook_login_content_panel), 100, 20, 20, 0);

        ScreenScaler.getInstance().setViewPaddingScaled(findViewById(R.id.login_linearlayout_google_login_content_panel), 100, 0, 20, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(findViewById(R.id.login_linearlayout_guest_login_content_panel), 100, 0, 20, 0);
        ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.login_linearlinearlayout_google_guest_panel), 642, ViewGroup.LayoutParams.WRAP_CONTENT);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.login_linearlinearlayout_google_guest_panel), 0, 16, 0, 0);

        ScreenScaler.getInstance().setViewSizeScaledHeight(googleLoginIcon, 313, 125);
        ScreenScaler.getInstance().setViewSizeScaledHeight(guestLoginIcon, 313, 125);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
        // All three login buttons share this activity as their click listener, and onClick tells
        // them apart by view id.
        googleLoginIcon.setOnClickListener(this);
        guestLoginIcon.setOnClickListener(this);
        facebookLoginIcon.setOnClickListener(this);

        // Facebook callback manager, created here once the click listeners are set.
        facebookCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        // Clears per-user singletons before the intro runs. This is the same state the error-631
        // branch of onFailure resets, minus the stored preferences and database.
        GA.trackScreen(GA.GAScreen.SCREEN_LOADING);

        MyUser.getInstance().reset();
        MusicInfo.getInstance().reload();
        NotiInfo.reset();
        AvocadoUtil.resetGiftCount();
        TabInfo.resetTabs();
        ScrollInfo.clearAll();
        EventInfo.clearEvent();
        playIntroAnimation();
    }

    @Override
    public void releaseMemory() {
        // Cancels the bounce so it stops updating castleCloudPanel after release.
        if (!ObjectUtils.isNull(bounceAnimator)) {
            bounceAnimator.cancel();
            bounceAnimator.removeAllListeners();
            bounceAnimator.end();
        }

        // Detaches each drawable from its image view and drops the reference. The null checks in
        // the intro listener and in setLoadingProgress rely on these fields being null afterward.
        if (!ObjectUtils.isNull(lightIconDrawable)) {
            lightImage.setImageDrawable(null);
            lightIconDrawable = null;
        }
        if (!ObjectUtils.isNull(lightDrawable)) {
            lightImage.setImageDrawable(null);
            lightDrawable = null;
        }
        if (!ObjectUtils.isNull(progressDrawable)) {
            progressBarImage.setImageDrawable(null);
            progressDrawable = null;
        }
        super.releaseMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while the activity is closing are ignored, including the Facebook
        // forwarding below.
        if (isFinishing()) {
            return;
        }

        if (requestCode == googleSignInRequestCode) {
            // A failed or empty sign-in goes to showGoogleLoginError. On success the Google id is
            // stored in preferences and then sent to the server as the login key.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount info = result.getSignInAccount();
                if (!ObjectUtils.isNull(info)) {
                    AppLog.error("구글 아이디 : " + info.getId());
                    AppPreferences.setGoogleId(info.getId());
                    requestGoogleLogin(info.getId());
                } else {
                    showGoogleLoginError();
                }
            } else {
                showGoogleLoginError();
            }
        }

        // Every activity result reaches FacebookManager, whatever its request code, including
        // Google's.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The tap sound plays for every click before the id is matched.
        SoundManager.getInstance().playButtonTap();
        switch (view.getId()) {
            case R.id.login_iconview_google_login: {
                // For Google and Facebook the buttons hide at once. If agreement is not yet
                // stored, AgreeDialog is shown and the login starts only from onAgreed.
                loginButtonPanel.setVisibility(View.GONE);
                if (AppPreferences.isAgree()) {
                    loginWithGoogle();
                } else {
                    final AgreeDialog dialog = AgreeDialog.newInstance();
                    dialog.setListener(new AgreeDialog.AgreeListener() {
                        @Override
                        public void onAgreed() {
                            loginWithGoogle();
                        }
                    });
                    DialogHelper.showDialog(dialog, "agree");
                }
                break;
            }
            case R.id.login_iconview_guest_login: {
                // Guest login asks for confirmation first and skips the agreement dialog. The
                // button panel hides only when the user accepts.
                ChoiceDialog.showConfirm(AndroidUtils.getString(R.string.guest_login_warning_message), new BoolCallback() {
                    @Override
                    public void onChanged(boolean isOk) {
                        if (isOk) {
                            loginButtonPanel.setVisibility(View.GONE);
                            loginAsGuest();
                        }
                    }
                });
                break;
            }
            case R.id.login_iconview_facebook_login: {
                loginButtonPanel.setVisibility(View.GONE);
                if (AppPreferences.isAgree()) {
                    loginWithFacebook();
                } else {
                    final AgreeDialog dialog = AgreeDialog.newInstance();
                    dialog.setListener(new AgreeDialog.AgreeListener() {
                        @Override
                        public void onAgreed() {
                            loginWithFacebook();
                        }
                    });
                    DialogHelper.showDialog(dialog, "agree");
                }
                break;
            }
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
        // Replies that arrive after the activity starts finishing are dropped. Most cases hand the
        // reply to a ServerResponses parser, which reports back through onSuccess(api, values) or
        // onError.
        if (isFinishing()) {
            return;
        }

        switch (api) {
            case USER_LOGIN:
                ServerResponses.handleUserLogin(response, this);
                break;

            case USER_GET_USERINFO_DETAIL:
                ServerResponses.handleUserInfo(response, this);
                break;

            case USER_GET_DATA:
                ServerResponses.handleGameData(response, this);
                break;

            case USER_UPDATE_INFO:
                // USER_UPDATE_INFO is handled here without a parser. It subscribes to FCM topics
                // named by the language code and by the zone number; for example, zone 9 becomes
                // topic "9".
                if (!ObjectUtils.isNull(response.getParam("device_lang"))) {
                    String deviceLang = (String) response.getParam("device_lang");
                    FirebaseMessaging.getInstance().subscribeToTopic(deviceLang);
                }
                if (!ObjectUtils.isNull(response.getParam("device_zone"))) {
                    int deviceZone = (Integer) response.getParam("device_zone");
                    FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(deviceZone));
                }
                // The chain continues to the user detail request once the topics are requested.
                requestUserInfoDetail();
                break;

            case USER_GET_ATTENDANCE:
                ServerResponses.handleAttendanceList(response, this);
                break;

            case PLAY_GET_VOTELIST:
                ServerResponses.handleVoteList(response, this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error) {
        if (isFinishing()) {
            return;
        }

        // Error 631 wipes the stored guest id, the preferences, the local database and the
        // in-memory user state, then shows the login buttons so the user signs in from scratch.
        if (error.getErrorCode() == 631) {
            AppPreferences.setGuestUserId(null);
            AppPreferences.clearPreferences();
            GameDatabase.getInstance().deleteDatabase();
            MyUser.getInstance().reset();
            MusicInfo.getInstance().reload();
            NotiInfo.reset();
            AvocadoUtil.resetGiftCount();
            TabInfo.resetTabs();
            ScrollInfo.clearAll();
            EventInfo.clearEvent();
            showLoginButtons();
        } else {
            // Errors 802 and 807 skip the remaining steps and go straight to the next screen with
            // whatever data is already loaded. Any other code shows the retry dialog.
            if (error.getErrorCode() == 802 ||
                    error.getErrorCode() == 807) {
                goToNextScreen();
            } else {
                showRetryError();
            }
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI api, HashMap<String, Object> values) {
        if (isFinishing()) {
            return;
        }

        // Parsed results advance the chain, each case starting the next request. The casts assume
        // ServerResponses stored these keys with these types; a missing is_attendance would throw
        // when unboxed.
        switch (api) {
            case USER_LOGIN:
                // The login token, attendance flag and rank changes are kept for the device update
                // request and for the extras of the next activity.
                loginToken = (String) values.get("login_token");
                isAttendance = (Boolean) values.get("is_attendance");
                rankChangeInfo = (ArrayList<RankingRise>) values.get("rank_change_info");
                requestUpdateInfo();
                break;

            case USER_GET_USERINFO_DETAIL:
                noticeList = (ArrayList<News>) values.get("notice_list");
                eventList = (ArrayList<News>) values.get("event_list");
                // Once user detail is loaded, the user id is known, so the analytics session is
                // tagged with it and activation is recorded before the game data loads.
                SessionState.setUserId(String.valueOf(MyUser.getInstance().getUserId()));
                Analytics.setUserId(SessionState.getUserId(), true);
                Analytics.traceActivation(this);
                requestUserData();
                break;

            // User data and attendance carry no values used here; each only triggers the next
            // step.
            case USER_GET_DATA:
                requestAttendance();
                break;

            case USER_GET_ATTENDANCE:
                requestGameData();
                break;

            case PLAY_GET_VOTELIST:
                // The vote list is the last server step and leads straight to goToNextScreen.
                voteList = (ArrayList<JoinInfo>) values.get("vote_list");
                goToNextScreen();
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(NetInfo.RequestAPI api, ServerError error) {
        if (isFinishing()) {
            return;
        }

        // A parse or server error from ServerResponses always ends in the retry dialog, whichever
        // request it was.
        showRetryError();
    }

    private void playIntroAnimation() {
        // Waits for the first layout pass so titleIcon.getBottom() has a measured value. The
        // listener removes itself first so the animation starts only once, using the older method
        // name on API levels below Jelly Bean.
        titleIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    titleIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    titleIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Reveals the clipped light from level 0 to 10000 over 800 ms. The null check
                // covers a release during the animation.
                ValueAnimator lightAnimator = ValueAnimator.ofInt(0, 10000);
                lightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer animatedValue = (Integer) animation.getAnimatedValue();
                        if (!ObjectUtils.isNull(lightDrawable)) {
                            lightDrawable.setLevel(animatedValue);
                        }
                    }
                });
                lightAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!ObjectUtils.isNull(lightDrawable)) {
                            // Swaps the clipped light for the static icon, then starts the castle
                            // entrance.
                            lightImage.setImageDrawable(null);
                            lightDrawable = null;
                        }
                        lightIconDrawable = ContextCompat.getDrawable(LoginActivity.this, R.drawable.intro_light_icon);
                        lightImage.setImageDrawable(lightIconDrawable);
                        showCastleCloud();
                    }
                });
                lightAnimator.setDuration(800).start();

                // The title starts above the screen by its own bottom offset. It slides down to 0
                // after a 200 ms delay over 600 ms, overlapping the light reveal.
                ViewHelper.setTranslationY(titleIcon, -titleIcon.getBottom());
                titleIcon.setVisibility(View.VISIBLE);
                ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(titleIcon, "translationY", 0);
                translationYAnimator.setStartDelay(200);
                translationYAnimator.setDuration(600).start();
            }
        });
    }

    private void showCastleCloud() {
        // The pivot at 0,0 makes the panel grow from its top-left corner while it rises. With a
        // gap of 500, translationY moves through 500, -150, 100, -50 and 25, an overshoot that
        // settles near its rest spot as the scale goes from 0 to 1.
        float gap = ScreenScaler.getInstance().scaleHeight(500);

        ViewHelper.setPivotX(castleCloudPanel, 0f);
        ViewHelper.setPivotY(castleCloudPanel, 0f);
        ViewHelper.setTranslationY(castleCloudPanel, gap);
        castleCloudPanel.setVisibility(View.VISIBLE);

        AnimatorSet scaleComponent = new AnimatorSet();
        scaleComponent.playTogether(
                ObjectAnimator.ofFloat(castleCloudPanel, "translationY", gap, gap - (1.3f * gap), gap - (0.8f * gap), gap - (1.1f * gap), gap - (0.95f * gap)),
                ObjectAnimator.ofFloat(castleCloudPanel, "scaleX", 0, 1, 1, 1, 1),
                ObjectAnimator.ofFloat(castleCloudPanel, "scaleY", 0, 1, 1, 1, 1)
        );
        scaleComponent.setInterpolator(new DecelerateInterpolator());
        scaleComponent.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The cloud fades in over 1500 ms, and the bounce starts at the same moment. The
                // version check waits for the fade to end and is skipped if the activity is
                // closing.
                ViewHelper.setAlpha(cloudIcon, 0);
                cloudIcon.setVisibility(View.VISIBLE);

                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(cloudIcon, "alpha", 1);
                alphaAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isFinishing()) {
                            return;
                        }

                        checkAppVersion();
                    }
                });
                alphaAnimator.setDuration(1500).start();

                startCloudBounce();
            }
        });
        scaleComponent.setDuration(1000).start();
    }

    private void startCloudBounce() {
        float gap = ScreenScaler.getInstance().scaleHeight(500);
        // The bounce starts at 0.05 * gap, where the entrance ended (25 for a gap of 500). It
        // moves to -scaleHeight(30) and reverses forever, taking 1400 ms each way.
        bounceAnimator = ObjectAnimator.ofFloat(castleCloudPanel, "translationY",
                gap - (0.95f * gap),
                -ScreenScaler.getInstance().scaleHeight(30));
        bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
        bounceAnimator.setDuration(1400).start();
    }

    private void loginWithSavedType() {
        // Resumes the login type saved in preferences. Any other value, including none, shows the
        // buttons so the user picks one.
        AppLog.debug("login checkSession loadLoginType : " + AppPreferences.getUserType());
        if (AppPreferences.getUserType() == MyUser.UserType.GUEST) {
            loginAsGuest();
        } else if (AppPreferences.getUserType() == MyUser.UserType.FACEBOOK) {
            loginWithFacebook();
        } else if (AppPreferences.getUserType() == MyUser.UserType.GOOGLE) {
            loginWithGoogle();
        } else {
            showLoginButtons();
        }
    }

    private void showLoginButtons() {
        // Hides the progress panel and shows the button panel, the state every "try again" dialog
        // returns to.
        progressPanel.setVisibility(View.GONE);
        loginButtonPanel.setVisibility(View.GONE);
        loginButtonPanel.setVisibility(View.VISIBLE);
    }

    private void loginWithGoogle() {
        // Every login path resets the bar to 0, shows the progress panel and prepares the database
        // before any sign-in. If preparation fails, the retry dialog is already up and nothing
        // else runs.
        setLoadingProgress(0);
        progressPanel.setVisibility(View.VISIBLE);
        if (ensureDatabase()) {
            // Launches the Google account picker. Its result comes back to onActivityResult with
            // googleSignInRequestCode.
            GoogleSignInClient client = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN);
            startActivityForResult(client.getSignInIntent(), googleSignInRequestCode);
        }
    }

    private void loginAsGuest() {
        setLoadingProgress(0);
        progressPanel.setVisibility(View.VISIBLE);
        if (ensureDatabase()) {
            requestGuestLogin();
        }
    }

    private void loginWithFacebook() {
        setLoadingProgress(0);
        progressPanel.setVisibility(View.VISIBLE);

        if (ensureDatabase()) {
            // Facebook login runs in two stages: sign-in, then the friend list, whose ids go with
            // the login request. A cancel at either stage returns to the buttons, and an error
            // shows the Facebook error dialog.
            FacebookManager.getInstance().login(this, new FacebookManager.UserInfoListener() {
                @Override
                public void onSuccess(final String facebookToken, JSONObject json) {
                    FacebookManager.getInstance().getFriends(LoginActivity.this, new FacebookManager.FriendsListener() {
                        @Override
                        public void onSuccess(ArrayList<String> facebookFriendIds) {
                            requestFacebookLogin(facebookToken, facebookFriendIds);
                        }

                        @Override
                        public void onCancel() {
                            showLoginButtons();
                        }

                        @Override
                        public void onError() {
                            showFacebookLoginError();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    showLoginButtons();
                }

                @Override
                public void onError() {
                    showFacebookLoginError();
                }
            });
        }
    }

    private boolean ensureDatabase() {
        AppLog.error("데이터베이스 생성 여부 : " + AppPreferences.isDatabaseCopyComplete());
        // An unfinished earlier copy, shown by the preference flag being false, is deleted first
        // so ensureDatabase starts fresh. The flag is set only after ensureDatabase returns
        // without throwing.
        if (!AppPreferences.isDatabaseCopyComplete()) {
            GameDatabase.getInstance().deleteDatabase();
        }

        try {
            GameDatabase.getInstance().ensureDatabase();
            AppPreferences.setDatabaseCopyComplete(true);
            return true;
        } catch (Throwable tr) {
            tr.printStackTrace();
            showRetryError();
        }
        return false;
    }

    private Map<String, Object> buildFriendParams(ArrayList<String> facebookFriendIds) {
        // Null ids give an empty map, so no friend keys are sent. Otherwise each id gets an
        // indexed key; for example, ["a", "b"] becomes fid_list:0 = a and fid_list:1 = b.
        if (ObjectUtils.isNull(facebookFriendIds)) {
            return new HashMap<>();
        }
        Map<String, Object> friendParams = new HashMap<>();
        for (int i = 0; i < facebookFriendIds.size(); i++) {
            friendParams.put("fid_list:" + i, facebookFriendIds.get(i));
        }
        return friendParams;
    }

    private void requestFacebookLogin(String facebookToken, ArrayList<String> facebookFriendIds) {
        // Step 1 of the bar. The panels are set again here because this runs from a Facebook
        // callback after the login dialogs.
        setLoadingProgress(1);

        AppLog.error("facebook friend ids : " + facebookFriendIds.size());

        loginButtonPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);

        Server.Params request = new Server().post(NetInfo.RequestAPI.USER_LOGIN)
                .setListener(LoginActivity.this)
                .putParam("login_type", MyUser.UserType.FACEBOOK.getCode())
                .putParam("facebook_token", facebookToken)
                .putAllParams(buildFriendParams(facebookFriendIds));
        // Besides the indexed form params, the raw id list rides on the request as the friend_info
        // extra.
        request.putExtra("friend_info", facebookFriendIds);
        request.send();
    }

    private void requestGoogleLogin(String googleId) {
        setLoadingProgress(1);

        // Google login sends only the Google id from sign-in as the account key.
        Server.Params request = new Server().post(NetInfo.RequestAPI.USER_LOGIN)
                .setListener(this)
                .putParam("login_type", MyUser.UserType.GOOGLE.getCode())
                .putParam("google_id", googleId);
        request.send();
    }

    private void requestGuestLogin() {
        setLoadingProgress(1);
        // Guest login sends the stored guest id, which the error-631 branch clears to null.
        Server.Params request = new Server().post(NetInfo.RequestAPI.USER_LOGIN)
                .setListener(this)
                .putParam("login_type", MyUser.UserType.GUEST.getCode())
                .putParam("guest_id", AppPreferences.getGuestUserId());
        request.send();
    }

    private void requestUpdateInfo() {
        setLoadingProgress(2);
        // Device details are sent with the login token. push_id and app_version are added only
        // when non-null, and device_lang and device_zone later drive the topic subscriptions in
        // onSuccess.
        Server.Params request = new Server().post(NetInfo.RequestAPI.USER_UPDATE_INFO)
                .setListener(LoginActivity.this)
                .putParam("login_token", loginToken)
                .putParam("device_lang", DeviceInfo.getLanguageCode())
                .putParam("device_model", DeviceInfo.getDeviceModel())
                .putParam("device_kind", "A")
                .putParamIf("push_id", FirebaseInstanceId.getInstance().getToken(), !ObjectUtils.isNull(FirebaseInstanceId.getInstance().getToken()))
                .putParamIf("app_version", DeviceInfo.getAppVersion(), !ObjectUtils.isNull(DeviceInfo.getAppVersion()))
                .putParam("device_zone", DateInfo.getRegionIndex());
        request.send();
    }

    private void requestUserInfoDetail() {
        setLoadingProgress(3);
        // The detail request needs the token from the login reply; without it, the chain stops at
        // the retry dialog.
        if (!ObjectUtils.isNull(loginToken)) {
            Server.Params request = new Server().get(NetInfo.RequestAPI.USER_GET_USERINFO_DETAIL)
                    .setListener(LoginActivity.this)
                    .putParam("login_token", loginToken);
            request.send();
        } else {
            showRetryError();
        }
    }

    private void requestUserData() {
        setLoadingProgress(4);
        // Step 4 identifies the user by user_seq from MyUser and marks the app type as A.
        Server.Params request = new Server().get(NetInfo.RequestAPI.USER_GET_DATA)
                .setListener(this)
                .putParam("user_seq", MyUser.getInstance().getUserSeq())
                .putParam("app_type", "A")
                .putParamIf("app_version", DeviceInfo.getAppVersion(), !ObjectUtils.isNull(DeviceInfo.getAppVersion()));
        request.send();
    }

    private void requestAttendance() {
        setLoadingProgress(5);
        Server.Params request = new Server().get(NetInfo.RequestAPI.USER_GET_ATTENDANCE)
                .setListener(this)
                .putParam("user_seq", MyUser.getInstance().getUserSeq());
        request.send();
    }

    private void requestGameData() {
        setLoadingProgress(6);
        // Steps 6 to 9 are local loaders chained through callbacks: quests, then the products, the
        // second product list and the packs. Each step runs only after the previous one succeeds,
        // and any failure shows the retry dialog.
        QuestManager.getInstance().requestQuests(new QuestManager.QuestCallback() {
            @Override
            public void onComplete() {
                loadGameInfo();
            }

            @Override
            public void onFail() {
                showRetryError();
            }
        });
    }

    private void loadGameInfo() {
        setLoadingProgress(7);
        ShopCatalog.loadProducts(new ShopCatalog.LoadCallback() {
            @Override
            public void onSuccess() {
                loadGameSettings();
            }

            @Override
            public void onFailure() {
                showRetryError();
            }
        });
    }

    private void loadGameSettings() {
        setLoadingProgress(8);
        ShopCatalog.loadProductsB(new ShopCatalog.LoadCallback() {
            @Override
            public void onSuccess() {
                loadGameEvents();
            }

            @Override
            public void onFailure() {
                showRetryError();
            }
        });
    }

    private void loadGameEvents() {
        setLoadingProgress(9);
        ShopCatalog.loadPacks(new ShopCatalog.LoadCallback() {
            @Override
            public void onSuccess() {
                loadInAppProducts();
            }

            @Override
            public void onFailure() {
                showRetryError();
            }
        });
    }

    private void loadInAppProducts() {
        // Queries store prices for every catalog product and event name. All three callbacks
        // continue to the vote list, so a billing failure never blocks login; prices are applied
        // only when product details are returned.
        ArrayList<String> itemIds = new ArrayList<>();
        itemIds.addAll(ShopCatalog.getProductNames());
        itemIds.addAll(EventInfo.getEventNames());

        InAppBilling.queryProductDetails(itemIds, new InAppBilling.InventoryListener() {
            @Override
            public void onProductsLoaded(HashMap<String, PurchaseInfo> items) {
                ShopCatalog.applyPrices(items);
                EventInfo.applyEventPrices(items);
                requestVoteList();
            }

            @Override
            public void onSuccess() {
                requestVoteList();
            }

            @Override
            public void onFailure() {
                requestVoteList();
            }
        });
    }

    private void requestVoteList() {
        // Step 10 takes the token from MyUser rather than the loginToken field. ignore_limit is
        // sent as 0.
        setLoadingProgress(10);

        Server.Params request = new Server().get(NetInfo.RequestAPI.PLAY_GET_VOTELIST)
                .setListener(this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("ignore_limit", 0);
        request.send();
    }

    private void goToNextScreen() {
        // Step 11 fills the bar. A user whose MyUser reports complete goes to the main screen; any
        // other user plays the tutorial slide first.
        if (isFinishing()) {
            return;
        }

        setLoadingProgress(11);

        if (MyUser.getInstance().isComplete()) {
            startMainActivity();
        } else {
            playTutorialTransition();
        }
    }

    private void startMainActivity() {
        // is_tutorial_progress is false on this path. The activity finishes with no transition
        // animation so the main screen replaces it directly.
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("is_tutorial_progress", false);
        intent.putExtra("is_attendance", isAttendance);
        intent.putParcelableArrayListExtra("rank_change_info", rankChangeInfo);
        intent.putParcelableArrayListExtra("notice_list", noticeList);
        intent.putParcelableArrayListExtra("event_list", eventList);
        intent.putParcelableArrayListExtra("vote_list", voteList);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private void playTutorialTransition() {
        SoundManager.getInstance().playTutorialPage();
        // The bounce is stopped before the panels slide so it no longer moves castleCloudPanel.
        if (!ObjectUtils.isNull(bounceAnimator)) {
            bounceAnimator.cancel();
            bounceAnimator.removeAllListeners();
            bounceAnimator.end();
        }

        final int screenHeight = ScreenScaler.getInstance().getScreenHeight();
        // Both backgrounds start one screen height below view. Stage one lifts loginPanel off the
        // top while loginBackground rises into place; with a screen height of 1920 and a value of
        // 960, loginPanel sits at -960 and loginBackground at 960.
        ViewHelper.setTranslationY(loginBackground, screenHeight);
        ViewHelper.setTranslationY(tutorialBackground, screenHeight);

        loginBackground.setVisibility(View.VISIBLE);
        tutorialBackground.setVisibility(View.VISIBLE);

        ValueAnimator startAnimator = ValueAnimator.ofInt(0, screenHeight);
        startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer animatedValue = (Integer) animation.getAnimatedValue();
                ViewHelper.setTranslationY(loginPanel, -animatedValue);
                ViewHelper.setTranslationY(loginBackground, screenHeight - animatedValue);
            }
        });
        startAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Stage two pushes loginBackground out the top while tutorialBackground rises. At
                // its end TutorialActivity opens with the same data extras as MainActivity, minus
                // is_tutorial_progress.
                loginPanel.setVisibility(View.GONE);

                ValueAnimator tutorialAnimator = ValueAnimator.ofInt(0, screenHeight);
                tutorialAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer animatedValue = (Integer) animation.getAnimatedValue();
                        ViewHelper.setTranslationY(loginBackground, -animatedValue);
                        ViewHelper.setTranslationY(tutorialBackground, screenHeight - animatedValue);
                    }
                });
                tutorialAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Intent intent = new Intent(LoginActivity.this, TutorialActivity.class);
                        intent.putExtra("is_attendance", isAttendance);
                        intent.putParcelableArrayListExtra("rank_change_info", rankChangeInfo);
                        intent.putParcelableArrayListExtra("notice_list", noticeList);
                        intent.putParcelableArrayListExtra("event_list", eventList);
                        intent.putParcelableArrayListExtra("vote_list", voteList);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
                tutorialAnimator.setInterpolator(new LinearInterpolator());
                tutorialAnimator.setDuration(500).start();
            }
        });
        startAnimator.setInterpolator(new LinearInterpolator());
        startAnimator.setDuration(500).start();
    }

    private void setLoadingProgress(int step) {
        // The step must be 0 to 11, matching the progressLevels indices. The null check keeps a
        // late callback from touching a drawable dropped by releaseMemory.
        int level = progressLevels[step];
        if (!ObjectUtils.isNull(progressDrawable)) {
            progressDrawable.setLevel(level);
        }
    }

    private void showFacebookLoginError() {
        // Confirming returns to the login buttons so the user can pick again; the other choice
        // closes the activity.
        ChoiceDialog.showConfirm(getString(R.string.error_facebook_login_message), false, new BoolCallback() {
            @Override
            public void onChanged(boolean isOk) {
                if (isOk) {
                    showLoginButtons();
                } else {
                    finish();
                }
            }
        });
    }

    private void showGoogleLoginError() {
        // Signs out of Google first, then shows the error dialog once sign-out completes, so the
        // cached account is cleared before the user retries.
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN)
            .signOut()
            .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    ChoiceDialog.showConfirm(getString(R.string.error_google_login_message), false, new BoolCallback() {
                        @Override
                        public void onChanged(boolean isOk) {
                            if (isOk) {
                                showLoginButtons();
                            } else {
                                finish();
                            }
                        }
                    });
                }
            });
    }

    private void showRetryError() {
        // Shared failure dialog for most loading steps. Confirming goes back to the login buttons
        // rather than repeating the failed request; the other choice closes the activity.
        ChoiceDialog.showConfirm(getString(R.string.error_retry_message), false, new BoolCallback() {
            @Override
            public void onChanged(boolean isOk) {
                if (isOk) {
                    showLoginButtons();
                } else {
                    finish();
                }
            }
        });
    }

    private void checkAppVersion() {
        // Sends the app type and version name. The reply's update_yn decides the path: Y forces an
        // update, S offers one, and anything else, including a missing value or a parse error,
        // continues to the saved-type login.
        Server.Params request = new Server().post(NetInfo.RequestAPI.GET_APPLECATION_VERSION)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
                        JSONObject json = response.getJson();
                        String updateYn = null;
                        try {
                            if (!json.isNull("update_yn")) {
                                updateYn = json.getString("update_yn");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if ("Y".equals(updateYn)) { /* 강제 업데이트 */
                            // Forced update: the dialog's only action opens the store, and that
                            // path never reaches login.
                            MessageDialog.showMessage(AndroidUtils.getString(R.string.required_update_message), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    openMarket();
                                }
                            });
                        } else if ("S".equals(updateYn)) { /* 선택 업데이트 */
                            ChoiceDialog.showConfirm(AndroidUtils.getString(R.string.select_update_message), false, new BoolCallback() {
                                @Override
                                public void onChanged(boolean isOk) {
                                    if (isOk) {
                                        openMarket();
                                    } else {
                                        loginWithSavedType();
                                    }
                                }
                            });
                        } else { /* 업데이트 없음 */
                            loginWithSavedType();
                        }
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error) {
                        // A network failure offers a retry that reruns this version check, or
                        // closes the activity.
                        ChoiceDialog.showConfirm(getString(R.string.error_network_cunnection), false, new BoolCallback() {
                            @Override
                            public void onChanged(boolean isOk) {
                                if (isOk) {
                                    checkAppVersion();
                                } else {
                                    finish();
                                }
                            }
                        });
                    }
                })
                .putParam("app_type", "A")
                .putParam("app_version", AndroidUtils.getVersionName());
        request.send();
    }

    private void openMarket() {
        // Opens the store listing for this package and finishes, so the launch screen does not
        // stay behind.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=com.valravan.newcolorus"));
        startActivity(marketIntent);
        finish();
    }

}
