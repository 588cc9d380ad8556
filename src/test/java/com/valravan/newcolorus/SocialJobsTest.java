package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.internal.NativeProtocol;
import com.valravan.newcolorus.activity.UserActivity;
import com.valravan.newcolorus.dto.user.MyUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Area J: the drawer home, following, and a user's page, with a second user of the stand-in on the other side. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @org.junit.Before
    public void noNoticeBanner() {
        AppDriver.noNoticeBanner();
    }

    /** A second player: a new guest named Sora who follows the app's user and has published one work. */
    static JSONObject sora() throws Exception {
        // The guest id carries System.nanoTime, so each call creates a new account instead of
        // logging back into one an earlier test left on the same server.
        JSONObject login = AppDriver.serverCall("/user/login", "login_type", 0, "guest_id", "sora-" + System.nanoTime());
        String token = login.getString("login_token");
        AppDriver.serverCall("/user/update/info", "login_token", token, "user_name", "Sora");
        // This follow is what makes the drawer's follower counter read "1" below. MyUser must
        // already hold the logged-in user, so sora() is only called after passStartup.
        AppDriver.serverCall("/user/follow/request", "login_token", token, "target_seq", MyUser.getInstance().getUserSeq());
        // The one uploaded work gives Sora's page a grid of exactly one item, and gives the friend
        // feed something to show once she is followed back.
        AppDriver.serverCall("/user/upload/colorcure", "login_token", token, "canvas_seq", 111, "file_pnt", 1200,
                "colorcure_file", AppDriver.workPng());
        return login;
    }

    String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }


    /** The texts shown in this part of the drawer, once scrolled into view as a user would. */
    java.util.List<String> shownTexts(int id) {
        View v = app.find(id);
        // Scrolling the enclosing drawer comes first because visibleTexts reads only what is on
        // screen. Texts lower in the drawer stay out of the list until this is done.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        return AppDriver.visibleTexts(v);
    }

    /** The row of the shown follow list with this name. */
    View row(String name) {
        // The adapter is set only once the follow list has loaded. Calling listRow before that
        // would find no row to match.
        assertTrue(app.waitUntil(() -> app.findOnScreen(v -> v.getId() == R.id.follow_basiclistview && ((ListView) v).getAdapter() != null) != null, 20000));
        return app.listRow(f -> f instanceof com.valravan.newcolorus.dto.user.Follow && name.equals(((com.valravan.newcolorus.dto.user.Follow) f).getUserName()));
    }

    @Test
    public void drawerHomeShowsTheCountersTodaysBestAndTheFriendFeed() throws Exception {
        app.launchToMain();
        app.passStartup();
        sora();
        app.openDrawer();
        // Waiting on the counter rather than asserting at once gives the drawer time to fetch the
        // server's figures.
        app.awaitScreen("drawer", () -> text(R.id.slide_profile_resizetextview_status_follower).equals("1"), 20000);
        assertEquals("0", text(R.id.slide_profile_resizetextview_status_following));
        // today's best: the seed users' works liked by two or more
        app.awaitScreen("best", () -> shownTexts(R.id.slide_content_todaybestview).contains("Leo"), 20000);
        assertEquals(View.GONE, app.find(R.id.today_best_emptyview).getVisibility());
        // the feed holds the works of those the user follows: none yet
        assertEquals(View.VISIBLE, app.find(R.id.friend_feed_emptyview).getVisibility());
    }

    @Test
    public void followingBackAFollowerReachesTheServerAndFillsTheFeed() throws Exception {
        app.launchToMain();
        app.passStartup();
        int soraSeq = sora().getInt("user_seq");
        app.openDrawer();
        assertTrue(app.waitUntil(() -> text(R.id.slide_profile_resizetextview_status_follower).equals("1"), 20000));
        app.click(R.id.slide_profile_linearlayout_follower);
        app.advance(500);
        row("Sora").findViewById(R.id.content_follow_iconview_button_follow).performClick();
        app.advance(1000);
        assertTrue(app.waitUntil(() -> MyUser.getInstance().getFollowingCount() == 1, 20000));

        // Sora's followers, as the server keeps them, now hold the app's user
        JSONArray followers = AppDriver.serverCall("/user/get/friendList", "user_seq", soraSeq, "target_seq", soraSeq, "set_type", 1).getJSONArray("friend_list");
        assertEquals(1, followers.length());
        assertEquals(MyUser.getInstance().getUserSeq(), followers.getJSONObject(0).getInt("user_seq"));

        // the drawer, opened again, counts the following and shows Sora's work in the feed
        app.click(R.id.navi_title_iconview_close);
        app.advance(500);
        app.closeDrawer();
        app.openDrawer();
        app.awaitScreen("feed", () -> text(R.id.slide_profile_resizetextview_status_following).equals("1")
                && app.find(R.id.friend_feed_emptyview).getVisibility() == View.GONE, 20000);
        app.awaitScreen("feed-work", () -> shownTexts(R.id.slide_content_friendsview).contains("Sora"), 20000);
    }

    @Test
    public void aUsersPageShowsTheirProfileAndWorksAndARemovedAccountIsSaidSo() throws Exception {
        app.launchToMain();
        app.passStartup();
        String soraToken = sora().getString("login_token");
        app.openDrawer();
        assertTrue(app.waitUntil(() -> text(R.id.slide_profile_resizetextview_status_follower).equals("1"), 20000));
        app.click(R.id.slide_profile_linearlayout_follower);
        app.advance(500);
        // The row view is kept so it can be tapped again after the account is deleted, without
        // reloading the follow list.
        View sora = row("Sora");
        sora.findViewById(R.id.content_follow_linearlayout_user_info).performClick();
        assertTrue(app.followStartedActivity() instanceof UserActivity);
        // the grid is shown from the start; the works are in once it has its adapter
        app.awaitScreen("user", () -> ((android.widget.GridView) app.find(R.id.user_loadgridview)).getAdapter() != null, 20000);
        assertEquals(View.VISIBLE, app.find(R.id.user_loadgridview).getVisibility());
        assertEquals("Sora", text(R.id.user_profile_resizetextview_name));
        assertEquals("1", text(R.id.user_profile_resizetextview_status_following));
        assertEquals(1, ((android.widget.GridView) app.find(R.id.user_loadgridview)).getAdapter().getCount());
        app.click(R.id.user_iconview_close);

        // Sora leaves the game; her page then tells the account was removed and closes
        AppDriver.serverCall("/user/delete/user", "login_token", soraToken);
        sora.findViewById(R.id.content_follow_linearlayout_user_info).performClick();
        Activity removed = app.followStartedActivity();
        assertTrue(removed instanceof UserActivity);
        assertTrue(app.waitUntil(() -> app.dialogMessage() != null, 20000));
        assertEquals(app.current.getString(R.string.error_already_account_remove_message), app.dialogMessage());
        // Answering yes to the removed-account dialog is what finishes the page.
        app.answerDialog(true);
        assertTrue(removed.isFinishing());
    }

    /** A Facebook player named so on the stand-in, who follows the user: one of the user's friends at login. */
    static JSONObject facebookFriend(String name, int userSeq) throws Exception {
        // login_type 1 is the Facebook login. The token carries nanoTime so each call makes a new
        // Facebook player.
        JSONObject login = AppDriver.serverCall("/user/login", "login_type", 1, "facebook_token", name + "-" + System.nanoTime());
        AppDriver.serverCall("/user/update/info", "login_token", login.getString("login_token"), "user_name", name);
        AppDriver.serverCall("/user/follow/request", "login_token", login.getString("login_token"), "target_seq", userSeq);
        return login;
    }

    /** The friend's mail or heart requests, as the stand-in keeps them. */
    static JSONArray mailbox(JSONObject friend, String list) {
        try {
            return AppDriver.serverCall("/user/get/mailbox", "login_token", friend.getString("login_token")).getJSONArray(list);
        } catch (org.json.JSONException e) {
            // The checked JSONException becomes an AssertionError so this helper can run inside
            // waitUntil lambdas, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Taps the friend's Send in the heart list, and Facebook's request dialog answers that the request went to the friend. */
    void sendToFriend(String name) {
        // The row items are cast to UserDetail, so this only works while the heart send or request
        // list is shown.
        app.click(app.listRow(f -> name.equals(((com.valravan.newcolorus.dto.user.UserDetail) f).getUserName()))
                .findViewById(R.id.content_heart_send_roundedcornertextview_send));
        android.os.Bundle sent = new android.os.Bundle();
        sent.putString("request", "request-" + name);
        // Without a result carrying a request id, the app never learns the request went out and
        // sends nothing to the server.
        app.returnResult(Activity.RESULT_OK, request -> NativeProtocol.createProtocolResultIntent(request, sent, null));
    }

    /** From the heart shop, a Facebook user sends one friend a heart and asks another for one, each through Facebook's request dialog. */
    @Test
    public void aFacebookUserSendsAFriendAHeartAndAsksAnotherForOne() throws Exception {
        AppDriver.startStandIns();
        String token = "fb-hearts-" + System.nanoTime();
        int me = AppDriver.serverCall("/user/login", "login_type", 1, "facebook_token", token).getInt("user_seq");
        JSONObject ann = facebookFriend("Ann", me), ben = facebookFriend("Ben", me);
        // granted at install, as Android grants the manifest's normal permissions; Facebook's request dialog asks for it
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        app.launch();
        app.advance(2000);
        app.followStartedActivity();
        app.waitUntilShown(R.id.login_iconview_facebook_login, 60000);
        app.click(R.id.login_iconview_facebook_login);
        app.agreeIfAsked();
        // Cancelling the SDK's own login screen leaves the app on LoginActivity, where
        // facebookSignedIn can carry on with the token.
        app.returnResult(Activity.RESULT_CANCELED, request -> null);
        // the token Facebook's sign-in returns logs in to the game server, as in StartJobsTest
        StartJobsTest.facebookSignedIn(app, token, "fb-ann", "fb-ben");
        app.loggedInToMain();
        app.closeStartupDialogs();

        app.click(R.id.main_navi_heartmoneyview);
        app.advance(1000);
        app.report("heart-shop");
        app.click(R.id.heart_shop_roundedcornerlinearlayout_send_button_bg);
        app.awaitScreen("heart-send", () -> app.find(R.id.heart_send_basiclistview) != null, 10000);
        sendToFriend("Ann");
        assertTrue(app.waitUntil(() -> mailbox(ann, "mail_list").length() == 1, 20000));
        // The mail must come from the app's user, whose seq is me.
        assertEquals(me, mailbox(ann, "mail_list").getJSONObject(0).getInt("user_seq"));
        app.click(R.id.navi_title_iconview_close);
        app.advance(500);

        app.click(R.id.heart_shop_roundedcornerlinearlayout_request_button_bg);
        app.awaitScreen("heart-request", () -> app.find(R.id.heart_send_basiclistview) != null, 10000);
        sendToFriend("Ben");
        assertTrue(app.waitUntil(() -> mailbox(ben, "request_list").length() == 1, 20000));
        assertEquals(me, mailbox(ben, "request_list").getJSONObject(0).getInt("user_seq"));
        // Asking for a heart adds only to Ben's request_list; his mail_list must stay empty.
        assertEquals(0, mailbox(ben, "mail_list").length());
    }
}
