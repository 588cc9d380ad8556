/*
 * Checks the maker's SDK parts against the partner server handler, which serves the banners, UI
 * flag and version code and records each request it gets. The partner() helper starts the handlers
 * before returning this one, so tests can set it up before launching. SDK views are found with
 * getIdentifier, by name. passStartupUntilNotices polls the front dialog, clearing the startup
 * dialogs until a notice dialog with drawn banners is in front. lastCall then reads the parameters
 * of the most recent request to a given script.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valravan.banner2.NoticeDialog;
import com.valravan.newcolorus.activity.AvocadoSplash;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.sdk.BlockChecker;
import com.valravan.sdk.UpdateChecker;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PartnerServer;
import standin.StandIns;

/**
 * The maker's SDK parts (com.valravan.sdk, banner, banner2, notice, block, gcm) against the partner
 * server stand-in. The banner list and the notices come from the app's own calls; the update and
 * block checks and the GCM receiver have no caller in the app, so the tests make their public calls
 * on the screen the user is on (the login screen after the splash) or deliver the push as the
 * system would.
 */
@RunWith(RobolectricTestRunner.class)
public class MakerSdkTest {
    @Rule
    public final AppDriver app = new AppDriver();

    private static PartnerServer partner() {
        AppDriver.startStandIns();
        return (PartnerServer) StandIns.handler(PartnerServer.HOST);
    }

    /** A view id of the SDK's layouts, which its code looks up by name. */
    private static int id(String name) {
        Context c = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for a name it does not know.
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** The splash, then the login screen it hands over to. */
    private Activity loginScreen() {
        app.launch();
        app.advance(2000);
        assertNotNull(app.followStartedActivity());
        return app.current;
    }

    /**
     * After the first start, as the user would: taps through HUE's chats and closes the startup
     * dialogs in front (reward, news, attendance, quests, contest vote) with Back, until a NoticeDialog shows.
     */
    private NoticeDialog passStartupUntilNotices() {
        // A one-element array lets the polling lambda hand the dialog it found back out.
        NoticeDialog[] notices = new NoticeDialog[1];
        app.awaitScreen("no-notices", () -> {
            app.passChats();
            // With no dialog in front the poll just returns false and tries again on the next
            // round.
            Dialog front = app.frontDialog();
            if (front instanceof NoticeDialog) {
                notices[0] = (NoticeDialog) front;
                // the notices are read once their pictures have come
                return bannersDrawn(notices[0]);
            }
            if (front instanceof android.support.v7.app.AlertDialog) {
                // leaving the contest vote asks first: the user confirms
                app.answerDialog(true);
            } else if (front != null && !(front instanceof LoadingDialog)) {
                // A LoadingDialog is left alone, not backed out of; any other dialog is closed
                // with Back.
                front.onBackPressed();
            }
            return false;
        }, 60000);
        return notices[0];
    }

    private static PartnerServer.Call lastCall(String script) {
        PartnerServer.Call last = null;
        for (PartnerServer.Call call : partner().getCalls()) {
            // Later calls overwrite earlier ones, so the most recent request to the script wins.
            if (call.script.equals(script)) last = call;
        }
        assertNotNull("no call to " + script, last);
        return last;
    }

    private static boolean bannersDrawn(NoticeDialog dialog) {
        ListView list = dialog.findViewById(id("aNoticelistView"));
        // A pending layout or an empty list means the rows are not drawn yet. Each row's banner
        // image must also pass AppDriver.tappable before the notices count as shown.
        if (list.isLayoutRequested() || list.getChildCount() == 0) return false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View banner = list.getChildAt(i).findViewById(id("ivAnoticeBanner"));
            if (banner != null && !AppDriver.tappable(banner)) return false;
        }
        return true;
    }

    private static int bannerCount(NoticeDialog dialog) {
        ListView list = dialog.findViewById(id("aNoticelistView"));
        return list.getAdapter().getCount();
    }

    @Test
    public void mainStartShowsThePartnerBannersAndTheLibraryNoticesButtonShowsThemAgain() {
        // Three banners go in: the first with only an "other" action, the second opening a browser
        // URL, and the third with no small image.
        partner().clearBanners();
        partner().addBanner("https://cdn.example/images/banner1.png", "https://cdn.example/images/banner1_big.png", "other", "", "");
        partner().addBanner("https://cdn.example/images/banner2.png", "", "browser", "http://static.example/app/faq.php", "");
        partner().addBanner("", "https://cdn.example/images/no_small.png", "other", "", "");
        partner().setUiFlag("1");
        app.launchToMain();
        NoticeDialog notices = passStartupUntilNotices();
        assertEquals("entries without a small image are left out", 2, bannerCount(notices));
        // Row 1 is the browser banner. Its tap starts an activity on the FAQ URL with k=1 and the
        // user's id appended.
        app.click(AppDriver.scrolledRow(notices.findViewById(id("aNoticelistView")), 1).findViewById(id("ivAnoticeBanner")));
        assertEquals("http://static.example/app/faq.php?k=1&kakao_id=" + MyUser.getInstance().getUserId(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        PartnerServer.Call list = lastCall("get_images_banner.php");
        assertEquals("placeholder", list.params.get("cp_id"));
        assertEquals("en", list.params.get("locale"));
        assertEquals("placeholder", lastCall("banner_ui_flag.php").params.get("cp_key"));
        app.click(notices.findViewById(id("btnCloseANotice")));
        assertFalse(notices.isShowing());

        // the library's notices button, shown while the partner's UI flag is on, opens them again
        app.advance(3000);
        app.waitUntilShown(R.id.library_mainactionview_avocado_notices, 10000);
        app.click(R.id.library_mainactionview_avocado_notices);
        app.advance(1000);
        // It must be a new NoticeDialog, not the closed one still being front.
        assertTrue(app.waitUntil(() -> app.frontDialog() instanceof NoticeDialog && app.frontDialog() != notices, 20000));
        assertEquals(2, bannerCount((NoticeDialog) app.frontDialog()));
    }

    @Test
    public void newerVersionCodeOpensTheUpdateDialogWhichLeadsToTheStore() {
        // A version code of 2 on the partner side is what makes the update check open its dialog.
        partner().setVersionCode(2);
        Activity screen = loginScreen();
        UpdateChecker.checkForUpdate(screen);
        int button = id("btnAUpdate");
        assertTrue(app.waitUntil(() -> app.frontDialog() != null && app.frontDialog().findViewById(button) != null, 20000));
        Dialog update = app.frontDialog();
        update.onBackPressed();
        // Back leaves the dialog showing; only its button leads on, to the store page of the app's
        // package.
        assertTrue("the update dialog cannot be cancelled", update.isShowing());
        update.findViewById(button).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.valravan.newcolorus", market.getDataString());
    }

    @Test
    public void blockStatusIsStoredAndTheBlockEndsTheScreen() throws Exception {
        Activity screen = loginScreen();
        // STAT_CODE "2" stores "true" under "block" and shows a dialog that Back cannot close. Its
        // positive button finishes the screen.
        BlockChecker.applyBlockStatus(screen, new JSONObject().put("STAT_CODE", "2"));
        app.idle();
        assertEquals("true", screen.getSharedPreferences("block_placeholder", Context.MODE_PRIVATE).getString("block", null));
        AlertDialog block = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(block.isShowing());
        block.onBackPressed();
        assertTrue(block.isShowing());
        block.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.advance(500);
        assertTrue(screen.isFinishing());

        // STAT_CODE "1" stores "false", and the test reads it right after the call with no idling.
        BlockChecker.applyBlockStatus(screen, new JSONObject().put("STAT_CODE", "1"));
        assertEquals("false", screen.getSharedPreferences("block_placeholder", Context.MODE_PRIVATE).getString("block", null));
    }

    @Test
    public void gcmPushBecomesANotificationThatOpensTheApp() {
        AppDriver.startStandIns();
        Context context = RuntimeEnvironment.getApplication();
        // The app is granted the sender permission before the broadcast, so the receiver accepts
        // the push.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
        // The category is the app's package. The HTML tags in the title and message are expected
        // to be stripped from the notification's text.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context.getPackageName())
                .putExtra("title", "<b>New</b> canvases")
                .putExtra("message", "Ten new <i>flower</i> canvases are in the library")
                .putExtra("img_url", "https://cdn.example/images/push.png");
        context.sendBroadcast(push);
        app.idle();
        // The receiver only starts a service; running that service is what posts the notification,
        // id 1 on the "news" channel.
        assertNotNull("the receiver started no service", AppDriver.runStartedService());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertNotNull(shown);
        assertEquals("New canvases", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ten new flower canvases are in the library", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("news", shown.getChannelId());
        // Tapping the notification opens the splash activity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AvocadoSplash.class.getName(), tap.getComponent().getClassName());

        // a push without a picture is shown too
        manager.cancelAll();
        push.removeExtra("img_url");
        context.sendBroadcast(push);
        app.idle();
        assertNotNull("the receiver started no service", AppDriver.runStartedService());
        assertNotNull(shadowOf(manager).getNotification(1));
    }
}
