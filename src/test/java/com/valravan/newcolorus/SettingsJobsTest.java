/*
 * Robolectric tests for the settings page: five switches stored in AppPreferences, coupon entry,
 * the FAQ, terms and privacy pages, the withdrawal policy page reached from the shop, logout, and
 * linking a guest to Google or Facebook. openSettings launches the app only when no activity is
 * current, so a test can reopen settings from where it stands. The Google tests set the system
 * property stub.google.account and clear it in a finally block, so the value never outlives its
 * test. The static helpers str, enter, fetch and login have package access and no driver state of
 * their own beyond the one passed in.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.valravan.newcolorus.activity.AvocadoSplash;
import com.valravan.newcolorus.activity.LoginActivity;
import com.valravan.newcolorus.activity.MainWebActivity;
import com.valravan.newcolorus.activity.WebActivity;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.dto.shop.ShopItem;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.NetInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandIns;

/** Job O1 (the settings page), A4 (linking a guest's account) and P1 (the web pages it opens). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Read from the application's resources, so it works whichever activity is current.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** As a new guest: to the library, then the drawer's settings button. */
    private void openSettings() {
        // Launches only on the first call; later calls open settings from the current screen.
        if (app.current == null) {
            app.launchToMain();
            app.closeStartupDialogs();
        }
        app.openSettings();
    }

    /**
     * Each setting row holds its switch under the shared id setting_switchcompat, so the lookup is
     * scoped to that row.
     */
    private SwitchCompat switchOf(int item) {
        return app.find(item).findViewById(R.id.setting_switchcompat);
    }

    /** Types into the input dialog in front (coupon, name, intro) and confirms it. */
    static void enter(AppDriver app, String text) {
        // Waits up to 5 s for the input dialog before typing.
        assertTrue(app.waitUntil(() -> app.find(R.id.user_name_change_resizeedittext) != null, 5000));
        ((EditText) app.find(R.id.user_name_change_resizeedittext)).setText(text);
        app.click(R.id.user_name_change_resizetextview_confirm);
    }

    /** The page as the stand-in serves it at this address. */
    static String fetch(String url) throws Exception {
        // Fails unless the page answers with HTTP 200; the body is read whole and decoded as
        // UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void switchesAreStoredAndShownAgain() {
        openSettings();
        int[] items = {R.id.setting_settingitemview_effect, R.id.setting_settingitemview_like_alarm, R.id.setting_settingitemview_notice_alarm,
                R.id.setting_settingitemview_follow_alarm, R.id.setting_settingitemview_auto_save};
        for (int item : items) {
            // Each switch starts on, so one click turns it off.
            assertTrue(switchOf(item).isChecked());
            switchOf(item).performClick();
        }
        // Pending work runs before the preferences are read.
        app.idle();
        assertFalse(AppPreferences.isEffect());
        assertFalse(AppPreferences.isLikeAlarm());
        assertFalse(AppPreferences.isNoticeAlarm());
        assertFalse(AppPreferences.isFollowAlarm());
        assertFalse(AppPreferences.isAutoSave());

        // Back closes the settings dialog; the second openSettings then builds it again from the
        // stored values.
        app.frontDialog().onBackPressed();
        app.advance(1000);
        openSettings();
        for (int item : items) assertFalse(switchOf(item).isChecked());
    }

    @Test
    public void welcomeCouponIsRewardedOnce() {
        openSettings();
        app.click(R.id.setting_settingitemview_coupon);
        enter(app, "WELCOME");
        assertTrue(app.waitUntil(() -> str(R.string.coupon_input_success_message).equals(app.dialogMessage()), 20000));
        app.answerDialog(true);

        app.click(R.id.setting_settingitemview_coupon);
        enter(app, "WELCOME");
        assertTrue(app.waitUntil(() -> app.dialogMessage() != null, 20000));
        assertNotEquals(str(R.string.coupon_input_success_message), app.dialogMessage());
        app.answerDialog(true);
        assertNotNull("the input stays open to try again", app.find(R.id.user_name_change_resizeedittext));
    }

    @Test
    public void faqTermsAndPrivacyOpenTheirPagesFromTheStandIn() throws Exception {
        openSettings();
        // The FAQ address is NetInfo's format filled in this order: user id, encoded device model,
        // "A", encoded OS version and encoded app version.
        String faq = String.format(NetInfo.getFaqUrl(), String.valueOf(MyUser.getInstance().getUserId()), Uri.encode(DeviceInfo.getDeviceModel()),
                "A", Uri.encode(DeviceInfo.getOsVersion()), Uri.encode(DeviceInfo.getAppVersion()));
        int[] items = {R.id.setting_settingitemview_faq, R.id.setting_settingitemview_terms, R.id.setting_settingitemview_privacy};
        String[] urls = {faq, NetInfo.getTermsUrl(), NetInfo.getPrivacyUrl()};
        String[] titles = {"FAQ", "Terms of Service", "Privacy Policy"};
        for (int i = 0; i < items.length; i++) {
            app.click(items[i]);
            Activity web = app.followStartedActivity();
            assertTrue(web instanceof MainWebActivity);
            // The web view must have loaded exactly the expected address.
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl());
            assertTrue(fetch(urls[i]).contains("<h1>" + titles[i] + "</h1>"));
            app.click(R.id.web_iconview_close);
            // The close button finishes the web activity.
            assertTrue(web.isFinishing());
        }
        // The user id goes into the FAQ address's query as id, right after faq.php.
        assertTrue(faq.startsWith("http://static.example/app/en/faq.php?id=" + MyUser.getInstance().getUserId() + "&"));
    }

    /** The withdrawal (purchase) policy, from the price panel of a real-money product in the shop (shown in Korean only). */
    @Test
    @Config(qualifiers = "+ko")
    public void withdrawalPolicyOpensItsPageFromTheStandIn() throws Exception {
        // Opens the shop from the jewel balance, taps the jewel_10 product and follows the
        // withdrawal link to its web page.
        app.launchToMain();
        app.closeStartupDialogs();
        app.click(R.id.main_navi_jewelmoneyview);
        app.advance(1000);
        ListView list = shopListSelling(app.current.getWindow().getDecorView(), "jewel_10");
        // Only the rows on screen are tapped; row i holds adapter position first visible plus i.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("jewel_10".equals(((ShopItem) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getProductCode())) list.getChildAt(i).performClick();
        }
        assertTrue(app.waitUntil(() -> AppDriver.onScreen(app.find(R.id.purchase_roundedcornertextview_view_withdrawal)), 10000));
        assertTrue(app.report("withdrawal"), AppDriver.visibleTexts(app.find(R.id.purchase_roundedcornertextview_view_withdrawal)).contains(str(R.string.shop_view_withdrawal)));
        app.click(R.id.purchase_roundedcornertextview_view_withdrawal);
        Activity web = app.followStartedActivity();
        assertTrue(web instanceof WebActivity);
        assertEquals(str(R.string.shop_view_withdrawal), ((TextView) web.findViewById(R.id.web_resizetextview_title)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl();
        assertEquals("http://static.vendor.example/app/instantpurchase.php", url);
        assertTrue(fetch(url).contains("<h1>Purchase policy</h1>"));
    }

    /**
     * Searches the view tree depth first and returns the first list whose adapter sells this
     * product code and that is attached with a non-zero width, so lists on pages not laid out are
     * skipped; returns null when none matches.
     */
    private static ListView shopListSelling(View v, String code) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof ShopItem && code.equals(((ShopItem) item).getProductCode()) && list.isAttachedToWindow() && list.getWidth() > 0) return list;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = shopListSelling(((ViewGroup) v).getChildAt(i), code);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void logoutClearsTheUserAndShowsTheLoginButtons() {
        openSettings();
        // back from another screen (the FAQ page), the settings page's dialogs still show
        app.click(R.id.setting_settingitemview_faq);
        app.followStartedActivity();
        app.click(R.id.web_iconview_close);
        app.click(R.id.setting_settingitemview_logout);
        // Yes is answered to the logout question.
        app.answerDialog(true);
        assertTrue(app.followStartedActivity() instanceof AvocadoSplash);
        assertEquals(MyUser.UserType.NONE, AppPreferences.getUserType());
        app.advance(2000);
        assertTrue(app.followStartedActivity() instanceof LoginActivity);
        app.waitUntilShown(R.id.login_iconview_guest_login, 60000);
    }

    @Test
    public void guestLinksGoogleAndKeepsTheAccount() throws Exception {
        System.setProperty("stub.google.account", "g-link-1");
        try {
            openSettings();
            int seq = MyUser.getInstance().getUserSeq();
            app.click(R.id.setting_settingitemview_google);
            // The sign-in result is OK and carries the request intent back unchanged.
            app.returnResult(Activity.RESULT_OK, request -> request);
            assertTrue(app.waitUntil(() -> str(R.string.account_linked_success).equals(ShadowToast.getTextOfLatestToast()), 20000));
            assertEquals(MyUser.UserType.GOOGLE, AppPreferences.getUserType());
            assertEquals(seq, MyUser.getInstance().getUserSeq());
            // A login with the same Google id from elsewhere reaches the same user seq, so the
            // guest's account became the Google one.
            assertEquals(seq, login("login_type", 2, "google_id", "g-link-1"));
        } finally {
            System.clearProperty("stub.google.account");
        }
    }

    /** Logs in to the stand-in as another device would; returns the user's seq. */
    static int login(Object... keyValues) throws Exception {
        // Throws if the response has no user_seq.
        return AppDriver.serverCall("/user/login", keyValues).getInt("user_seq");
    }

    @Test
    public void linkingAGoogleAccountInUseOffersToDropTheGuestAndLogsInToIt() throws Exception {
        // The server is started here so the owner's account exists before the app is launched.
        AppDriver.startStandIns();
        int owner = login("login_type", 2, "google_id", "g-taken");
        System.setProperty("stub.google.account", "g-taken");
        try {
            openSettings();
            int guest = MyUser.getInstance().getUserSeq();
            app.click(R.id.setting_settingitemview_google);
            app.returnResult(Activity.RESULT_OK, request -> request);
            assertTrue(app.waitUntil(() -> app.dialogMessage() != null, 20000));
            assertEquals(String.format(str(R.string.just_account_linked_message), str(R.string.google_name)), app.dialogMessage());
            app.answerDialog(true);
            assertTrue(app.waitUntil(() -> app.followStartedActivity() instanceof AvocadoSplash, 20000));
            // After yes, the guest's record is gone from the server.
            assertNull(StandIns.game.userRecord(guest));

            // the restart logs in to the Google account by itself
            app.advance(2000);
            assertTrue(app.followStartedActivity() instanceof LoginActivity);
            // Waits until the login screen has started the sign-in activity for a result, then
            // answers it with OK.
            assertTrue(app.waitUntil(() -> shadowOf(app.current).peekNextStartedActivityForResult() != null, 60000));
            app.returnResult(Activity.RESULT_OK, request -> request);
            assertTrue(app.waitUntil(() -> app.followStartedActivity() != null, 60000));
            // The restarted app is logged in as the owner, not the guest.
            assertEquals(owner, MyUser.getInstance().getUserSeq());
        } finally {
            System.clearProperty("stub.google.account");
        }
    }

    /** Facebook's own login (the real SDK) cannot finish here: the link dialog hands over to it, and a cancel there leaves the guest as it was. */
    @Test
    public void facebookLinkHandsOverToTheFacebookSdkAndACancelKeepsTheGuest() {
        openSettings();
        app.click(R.id.setting_settingitemview_facebook);
        // The started activity is answered with a cancel and no data; returnResult gives back the
        // intent that started it.
        Intent facebook = app.returnResult(Activity.RESULT_CANCELED, request -> null);
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        app.advance(500);
        // The settings page is still up after the cancel.
        assertNotNull(app.find(R.id.setting_settingitemview_logout));
        assertEquals(MyUser.UserType.GUEST, AppPreferences.getUserType());
    }
}
