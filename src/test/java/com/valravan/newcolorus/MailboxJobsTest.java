/*
 * Tests the drawer's mailbox, the new-item badges, the feed list and coupon entry. A second guest
 * account, created through direct server calls, sends hearts, heart requests and follow requests
 * to the app's user. The app is then driven through its drawer buttons, which are found by tag,
 * and list rows are counted through the list's adapter. Results are checked in MyUser's counts and
 * in the mailbox the server returns for either account.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valravan.newcolorus.activity.UserActivity;
import com.valravan.newcolorus.dto.Gift;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.widget.slide.SlideActionButton.SlideActionButtonType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GiftServer;
import standin.StandIns;

/** Area K (new-item badges, the gift mailbox, the feed list) and the coupon (I6), with a second user of the stand-in on the other side. */
@RunWith(RobolectricTestRunner.class)
public class MailboxJobsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Runs before each test, ahead of any launch inside it.
     */
    @org.junit.Before
    public void noNoticeBanner() {
        AppDriver.noNoticeBanner();
    }

    static MyUser me() {
        return MyUser.getInstance();
    }

    /** A second player, a new guest named Sora; returns her login token. */
    static String sora() throws Exception {
        // A nanoTime suffix makes each guest id new, so every call logs in a fresh account.
        String token = AppDriver.serverCall("/user/login", "login_type", 0, "guest_id", "sora-" + System.nanoTime()).getString("login_token");
        AppDriver.serverCall("/user/update/info", "login_token", token, "user_name", "Sora");
        return token;
    }


    /** Taps a drawer action button (mailbox, news, achievements, settings). */
    void action(SlideActionButtonType type) {
        // Drawer buttons carry their SlideActionButtonType as the view tag. On a miss, the report
        // saved with the error shows the screen.
        View button = app.findOnScreen(v -> type.equals(v.getTag()));
        if (button == null) throw new AssertionError("drawer not open: " + app.report("drawer-" + type));
        button.performClick();
        app.advance(600);
    }

    View badge(SlideActionButtonType type) {
        // The "new" icon inside a drawer button. It throws if the button is not on screen, so
        // callers need the drawer open.
        return app.findOnScreen(v -> type.equals(v.getTag())).findViewById(R.id.slide_action_iconview_new);
    }

    int rows() {
        View list = app.findOnScreen(v -> v.getId() == R.id.noti_manage_loadlistview);
        // Returns -1 when the list is not shown or has no adapter yet, so a wait for 0 rows does
        // not pass before the list exists.
        return list == null || ((ListView) list).getAdapter() == null ? -1 : ((ListView) list).getAdapter().getCount();
    }

    void confirmReward() {
        app.awaitScreen("reward", () -> app.find(R.id.get_roundedcornertextview_confirm) != null, 20000);
        app.click(R.id.get_roundedcornertextview_confirm);
        // the reward flies off (a second's animation) before the dialog closes
        assertTrue(app.waitUntil(() -> app.find(R.id.get_roundedcornertextview_confirm) == null, 20000));
    }

    @Test
    public void mailboxTakesAHeartAPartnerGiftAndAnswersAHeartRequest() throws Exception {
        app.launchToMain();
        app.passStartup();
        String sora = sora();
        AppDriver.serverCall("/user/send/heart", "login_token", sora, "target_seq", me().getUserSeq());
        AppDriver.serverCall("/user/send/heartRequest", "login_token", sora, "target_seq", me().getUserSeq());
        ((GiftServer) StandIns.handler(GiftServer.HOST)).addGift(9001, 1, 100, "Partner gift", "From our partner");

        app.openDrawer();
        action(SlideActionButtonType.GIFT);
        // Three rows: the heart, the heart request and the partner gift.
        app.awaitScreen("mailbox", () -> rows() == 3, 20000);

        // Counts taken before any mail is taken, so each reward is checked as a difference.
        int hearts = me().getMyHeartCount(), gold = me().getMyGoldCount();
        // Taking the heart adds one heart and removes its row, 3 to 2.
        app.tapListItem(item -> item instanceof Gift && ((Gift) item).getMailType() == Gift.MailType.GIFT);
        confirmReward();
        assertEquals(hearts + 1, me().getMyHeartCount());
        assertEquals(2, rows());

        // The partner gift adds its 100 gold and is removed from the partner gift table.
        app.tapListItem(item -> item instanceof Gift && ((Gift) item).getMailType() == Gift.MailType.AVOCADO_GIFT);
        confirmReward();
        assertEquals(gold + 100, me().getMyGoldCount());
        assertFalse(StandIns.PARTNER_GIFTS.containsKey(9001));

        // answering Sora's request sends her a heart, which waits in her mailbox
        app.tapListItem(item -> item instanceof Gift && ((Gift) item).getMailType() == Gift.MailType.REQUEST);
        assertTrue(app.waitUntil(() -> app.dialogMessage() != null, 20000));
        assertTrue(app.dialogMessage(), app.dialogMessage().contains("Sora"));
        app.answerDialog(true);
        // Read at once, without waiting: answering the request must already have emptied the list.
        assertEquals(0, rows());
        JSONArray soraMail = AppDriver.serverCall("/user/get/mailbox", "login_token", sora).getJSONArray("mail_list");
        assertEquals(1, soraMail.length());
        assertEquals(me().getUserSeq(), soraMail.getJSONObject(0).getInt("user_seq"));
    }

    @Test
    public void newMailAndFeedLightTheBadgesUntilSeen() throws Exception {
        app.launchToMain();
        app.passStartup();
        String sora = sora();
        AppDriver.serverCall("/user/send/heart", "login_token", sora, "target_seq", me().getUserSeq());
        AppDriver.serverCall("/user/follow/request", "login_token", sora, "target_seq", me().getUserSeq());

        // the library, shown again, asks for the latest sequences
        app.click(R.id.main_bottom_tab_maintabview_my_work);
        app.advance(500);
        app.click(R.id.main_bottom_tab_maintabview_library);
        app.advance(500);
        app.openDrawer();
        // Both badges must light: the heart lights the mailbox badge and the follow request lights
        // the feed badge. The main navigation's new icon shows as well.
        app.awaitScreen("badges", () -> badge(SlideActionButtonType.GIFT).getVisibility() == View.VISIBLE
                && badge(SlideActionButtonType.NOTI).getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.VISIBLE, app.find(R.id.main_navi_iconview_new).getVisibility());

        action(SlideActionButtonType.GIFT);
        // Only the heart is mail; the follow request does not appear among the mailbox rows.
        assertTrue(app.waitUntil(() -> rows() == 1, 20000));
        app.click(R.id.large_title_iconview_close);
        app.advance(1000);
        // Closing the mailbox clears its badge, but the feed badge stays lit because the feed was
        // not opened.
        assertTrue(app.waitUntil(() -> badge(SlideActionButtonType.GIFT).getVisibility() != View.VISIBLE, 20000));
        assertEquals(View.VISIBLE, badge(SlideActionButtonType.NOTI).getVisibility());
    }

    @Test
    public void feedListShowsWhoFollowedAndOpensTheirPage() throws Exception {
        app.launchToMain();
        app.passStartup();
        String sora = sora();
        AppDriver.serverCall("/user/follow/request", "login_token", sora, "target_seq", me().getUserSeq());

        app.openDrawer();
        action(SlideActionButtonType.NOTI);
        app.awaitScreen("feed", () -> rows() == 1, 20000);
        // The row chosen is the feed entry shown with Sora's name; tapping it opens her user page,
        // which loads her name.
        app.tapListItem(item -> item instanceof com.valravan.newcolorus.dto.Feedback && "Sora".equals(((com.valravan.newcolorus.dto.Feedback) item).getDisplayName()));
        assertTrue(app.followStartedActivity() instanceof UserActivity);
        assertTrue(app.waitUntil(() -> "Sora".equals(((android.widget.TextView) app.find(R.id.user_profile_resizetextview_name)).getText().toString()), 20000));
    }

    @Test
    public void couponFromTheSettingsSendsItsRewardToTheMailbox() throws Exception {
        app.launchToMain();
        app.passStartup();
        app.openDrawer();
        action(SlideActionButtonType.SETTING);
        assertTrue(app.waitUntil(() -> app.find(R.id.setting_settingitemview_coupon) != null, 20000));
        app.click(R.id.setting_settingitemview_coupon);
        app.advance(500);
        ((EditText) app.find(R.id.user_name_change_resizeedittext)).setText("WELCOME");
        app.click(R.id.user_name_change_resizetextview_confirm);
        assertTrue(app.waitUntil(() -> app.dialogMessage() != null, 20000));
        assertEquals(app.current.getString(R.string.coupon_input_success_message), app.dialogMessage());
        app.answerDialog(true);

        // the reward waits in the mailbox; the same code again is refused
        JSONObject box = AppDriver.serverCall("/user/get/mailbox", "login_token", me().getLoginToken());
        // The newest mail carries the coupon's increase of 10.
        assertEquals(10, box.getJSONArray("mail_list").getJSONObject(0).getInt("increase"));
        app.click(R.id.setting_settingitemview_coupon);
        app.advance(500);
        ((EditText) app.find(R.id.user_name_change_resizeedittext)).setText("WELCOME");
        app.click(R.id.user_name_change_resizetextview_confirm);
        // The second try waits for any message other than the success text, and the mailbox still
        // holds one mail.
        assertTrue(app.waitUntil(() -> app.dialogMessage() != null && !app.dialogMessage().equals(app.current.getString(R.string.coupon_input_success_message)), 20000));
        assertEquals(1, AppDriver.serverCall("/user/get/mailbox", "login_token", me().getLoginToken()).getJSONArray("mail_list").length());
    }
}
