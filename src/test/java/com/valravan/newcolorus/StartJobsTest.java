/*
 * Drives the app from launch through LoginActivity with an AppDriver rule: the splash timing, the
 * version-check dialogs for the answers set with StandIns.game.setUpdateAnswer, the guest login
 * and the automatic login on the next start, a Google login selected by a system property, the
 * agreement's web pages, and a Facebook hand-off. Tests that change shared settings restore them
 * in a finally block, so the next test again sees update answer "N" and no account property.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.pridalio.android.analytics.session.Analytics;
import com.valravan.newcolorus.activity.AvocadoSplash;
import com.valravan.newcolorus.activity.LoginActivity;
import com.valravan.newcolorus.activity.MainActivity;
import com.valravan.newcolorus.activity.TutorialActivity;
import com.valravan.newcolorus.activity.WebActivity;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Jobs A1-A3: the splash, the version gate and the logins (guest, Google, Facebook, automatic). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own AppDriver.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** From the launcher to LoginActivity, waiting for its intro and version check as a user would. */
    private Activity toLogin() {
        // Two seconds of advance is the splash hand-off time that
        // splashStartsTheSdksAndHandsOverToLoginAfterTwoSeconds pins down.
        app.launch();
        app.advance(2000);
        assertTrue(app.followStartedActivity() instanceof LoginActivity);
        return app.current;
    }

    /** The part after the Facebook SDK: the token and friend ids a sign-in returns log in to the game server. */
    static void facebookSignedIn(AppDriver app, String token, String... friendIds) throws Exception {
        // getDeclaredMethod matches exact parameter types, so the friend ids must be passed as an
        // ArrayList; the call runs on app.current, which must already be the LoginActivity.
        java.lang.reflect.Method afterToken = LoginActivity.class.getDeclaredMethod("requestFacebookLogin", String.class, java.util.ArrayList.class);
        afterToken.setAccessible(true);
        afterToken.invoke(app.current, token, new java.util.ArrayList<>(java.util.Arrays.asList(friendIds)));
    }

    private Activity loggedIn() {
        // Polls for up to 60000 until a newly started activity is followed; on timeout the error
        // carries app.report("login") for diagnosis.
        if (!app.waitUntil(() -> app.followStartedActivity() != null, 60000)) throw new AssertionError("login did not finish: " + app.report("login"));
        return app.current;
    }

    @Test
    public void splashStartsTheSdksAndHandsOverToLoginAfterTwoSeconds() {
        Activity splash = app.launch();
        assertTrue(splash instanceof AvocadoSplash);
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(Analytics.isInitialized());
        // Nothing is started at 1900, but LoginActivity is after another 100, which bounds the
        // splash delay to between 1900 and 2000.
        app.advance(1900);
        assertNull(app.followStartedActivity());
        app.advance(100);
        assertTrue(app.followStartedActivity() instanceof LoginActivity);
    }

    @Test
    public void forcedUpdateOpensTheStoreAndClosesLogin() {
        AppDriver.startStandIns();
        // Must be set before toLogin, because the version check runs while LoginActivity starts.
        StandIns.game.setUpdateAnswer("Y");
        try {
            Activity login = toLogin();
            assertTrue(app.waitUntil(() -> str(R.string.required_update_message).equals(app.dialogMessage()), 60000));
            // Accepting the forced update starts an ACTION_VIEW intent for the store page and
            // finishes LoginActivity.
            app.answerDialog(true);
            Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=com.valravan.newcolorus", market.getDataString());
            assertTrue(login.isFinishing());
        } finally {
            StandIns.game.setUpdateAnswer("N");
        }
    }

    @Test
    public void optionalUpdateLeftForLaterShowsTheLoginButtons() {
        AppDriver.startStandIns();
        StandIns.game.setUpdateAnswer("S");
        try {
            toLogin();
            assertTrue(app.waitUntil(() -> str(R.string.select_update_message).equals(app.dialogMessage()), 60000));
            // Declining the optional update starts nothing and brings up the guest button.
            app.answerDialog(false);
            app.waitUntilShown(R.id.login_iconview_guest_login, 10000);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            StandIns.game.setUpdateAnswer("N");
        }
    }

    @Test
    public void guestLoginFillsTheGameAndTheNextStartLogsInByItself() {
        app.launchToMain();
        app.closeStartupDialogs();
        int seq = MyUser.getInstance().getUserSeq();
        assertEquals(MyUser.UserType.GUEST, AppPreferences.getUserType());
        assertNotNull(StandIns.game.userRecord(seq));
        assertFalse(GameDatabase.getInstance().getLibraryList().isEmpty());
        assertFalse(StandIns.PLAIN_HOSTS.contains("api.example"));

        // the next start: no button is tapped
        toLogin();
        Activity next = loggedIn();
        assertTrue(next instanceof MainActivity);
        assertEquals(seq, MyUser.getInstance().getUserSeq());
    }

    @Test
    public void googleLoginAsksForTheAgreementAndSignsIn() throws Exception {
        // Read when the Google button is tapped; cleared in finally so other tests do not inherit
        // the account.
        System.setProperty("stub.google.account", "g-start-1");
        try {
            toLogin();
            app.waitUntilShown(R.id.login_iconview_google_login, 60000);
            app.click(R.id.login_iconview_google_login);
            assertTrue(app.waitUntil(() -> app.find(R.id.agree_roundedcornertextview_confirm) != null, 5000));
            app.agreeIfAsked();
            assertTrue(AppPreferences.isAgree());
            // Answers the started sign-in activity with RESULT_OK, passing its own request intent
            // back as the result.
            app.returnResult(Activity.RESULT_OK, request -> request);
            Activity next = loggedIn();
            assertTrue(next instanceof TutorialActivity || next instanceof MainActivity);
            assertEquals(MyUser.UserType.GOOGLE, AppPreferences.getUserType());
            // Logging in again with login_type 2 and the same google_id gives the same seq as the
            // app's current user.
            assertEquals(MyUser.getInstance().getUserSeq(), SettingsJobsTest.login("login_type", 2, "google_id", "g-start-1"));
        } finally {
            System.clearProperty("stub.google.account");
        }
    }

    @Test
    public void agreementOpensTheTermsAndPrivacyPagesFromTheStandIn() throws Exception {
        toLogin();
        app.waitUntilShown(R.id.login_iconview_google_login, 60000);
        app.click(R.id.login_iconview_google_login);
        assertTrue(app.waitUntil(() -> app.find(R.id.agree_resizetextview_terms_of_use_more) != null, 5000));
        int[] links = {R.id.agree_resizetextview_terms_of_use_more, R.id.agree_resizetextview_privacy_more};
        // These arrays line up with links by index: the expected URL and page heading for each
        // link.
        String[] urls = {"http://static.example/app/en/terms.php", "http://static.example/app/en/privacy.php"};
        String[] titles = {"Terms of Service", "Privacy Policy"};
        for (int i = 0; i < links.length; i++) {
            app.click(links[i]);
            Activity web = app.followStartedActivity();
            assertTrue(web instanceof WebActivity);
            String url = shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl();
            assertEquals(urls[i], url);
            // Fetches the loaded URL and checks that the page's heading matches the link.
            assertTrue(SettingsJobsTest.fetch(url).contains("<h1>" + titles[i] + "</h1>"));
            app.click(R.id.web_iconview_close);
            assertTrue(web.isFinishing());
        }
        // Opening the terms or privacy pages does not itself record agreement.
        assertFalse(AppPreferences.isAgree());
    }

    /**
     * The real Facebook SDK (4.41.0) logs in through its FacebookActivity and Facebook's servers,
     * which are not here: the app hands over to it, and the user cancelling there brings the login
     * buttons back. The token a sign-in returns then logs in as the app goes on from there.
     */
    @Test
    public void facebookLoginHandsOverToTheFacebookSdkAndACancelShowsTheButtonsAgain() throws Exception {
        toLogin();
        app.waitUntilShown(R.id.login_iconview_facebook_login, 60000);
        app.click(R.id.login_iconview_facebook_login);
        app.agreeIfAsked();
        // The activity is cancelled with a null result; the returned intent is the one the app
        // started, whose component must be FacebookActivity.
        Intent facebook = app.returnResult(Activity.RESULT_CANCELED, request -> null);
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        app.waitUntilShown(R.id.login_iconview_facebook_login, 10000);
        // A cancel leaves the user type NONE.
        assertEquals(MyUser.UserType.NONE, AppPreferences.getUserType());

        facebookSignedIn(app, "fb-token-1", "fb-friend-1");
        Activity next = loggedIn();
        assertTrue(next instanceof TutorialActivity || next instanceof MainActivity);
        assertEquals(MyUser.UserType.FACEBOOK, AppPreferences.getUserType());
        // login_type 1 with the same token gives back the user now logged in.
        assertEquals(MyUser.getInstance().getUserSeq(), SettingsJobsTest.login("login_type", 1, "facebook_token", "fb-token-1"));
    }
}
