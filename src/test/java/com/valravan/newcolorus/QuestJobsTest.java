/*
 * Robolectric tests that launch the app through the AppDriver rule and check each reward path: the
 * tutorial's jewels, the daily attendance gold, quest and achievement rewards, the trophy levels
 * and the canvas of the day. Helpers look into the current activity's support fragment manager to
 * see which dialog fragment is up, and count rows in the first list on screen. A reward is always
 * taken through confirmReward, which waits for the popup to be in front, taps confirm and advances
 * the clock until it leaves. Balances are read from the MyUser singleton before and after a
 * reward, and some results are checked again by calling the server with AppDriver.serverCall.
 * Screens move only when app.advance is called, so every wait polls and advances the clock in
 * small steps.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valravan.newcolorus.dto.Achievement;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.Quest;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.QuestInfo.QuestType;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.QuestManager;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.valravan.newcolorus.widget.WorkView;
import com.valravan.newcolorus.widget.attendance.AttendanceDialog;
import com.valravan.newcolorus.widget.quest.QuestPage;
import com.valravan.newcolorus.widget.quest.QuestToastDialog;
import com.valravan.newcolorus.widget.slide.SlideActionButton.SlideActionButtonType;
import com.valravan.newcolorus.widget.tutorial.TutorialChat;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.widget.trophy.TrophyDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Area I: quests, achievements, trophies, attendance, the tutorial reward and today's canvas. */
@RunWith(RobolectricTestRunner.class)
public class QuestJobsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own driver and its own
     * current activity.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * JUnit runs this inside the rule's statement, so it takes effect after the rule's setup and
     * before any launchToMain in the test body.
     */
    @org.junit.Before
    public void noNoticeBanner() {
        AppDriver.noNoticeBanner();
    }

    /**
     * Read again on each call, so a balance taken before a reward and one taken after it come from
     * the same singleton.
     */
    static MyUser me() {
        return MyUser.getInstance();
    }

    /**
     * True only when a fragment of this type has a dialog that has been created and is showing, so
     * a fragment that is added but dismissed counts as absent. The cast means only DialogFragment
     * types may be passed.
     */
    boolean showing(Class<?> type) {
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return true;
        }
        return false;
    }


    /**
     * Gives -1 when no list is on screen or its adapter is not set yet, so polls such as rows() ==
     * 5 keep waiting instead of throwing.
     */
    int rows() {
        View list = app.findOnScreen(v -> v instanceof ListView);
        return list == null || ((ListView) list).getAdapter() == null ? -1 : ((ListView) list).getAdapter().getCount();
    }

    /** A reward popup in front (the tutorial's own may still be showing behind the start-up popups). */
    boolean rewardInFront() {
        // The popup must be the front dialog itself; a ProductGetDialog that is showing behind
        // other popups does not count.
        android.app.Dialog front = app.frontDialog();
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductGetDialog && front != null && ((DialogFragment) f).getDialog() == front) return true;
        }
        return false;
    }

    /**
     * Fails the test if the popup is not in front within 20 s, or does not leave within 20 s of
     * 300 ms advances after confirm.
     */
    void confirmReward() {
        app.awaitScreen("reward", this::rewardInFront, 20000);
        app.click(R.id.get_roundedcornertextview_confirm);
        // the reward flies off (a second's animation), then the popup closes
        assertTrue(app.waitUntil(() -> { app.advance(300); return !rewardInFront(); }, 20000));
    }

    /**
     * Returns the first quest of that type in QuestManager's list, or null when there is none; the
     * swap test relies on the null.
     */
    Quest quest(QuestType type) {
        for (Quest q : QuestManager.getInstance().getQuests()) if (q.getType() == type) return q;
        return null;
    }

    /**
     * Launches to the main screen, waits for HUE's "Jewels x5" line, takes the reward and then
     * expects the server to give status 637 when asked to pay it again.
     */
    @Test
    public void tutorialRewardIsPaidOnTheFirstMainScreen() {
        app.launchToMain();
        // once the main screen has slid in, HUE hands over the tutorial's reward
        assertTrue(app.waitUntil(() -> {
            app.advance(300);
            View chat = app.findOnScreen(v -> v instanceof TutorialChat);
            return chat != null && AppDriver.visibleTexts(chat).toString().contains("Jewels x5");
        }, 30000));
        // Checked while HUE's line is up and before the reward popup is confirmed.
        assertEquals(15, me().getMyJewelCount());
        app.advance(2000);
        // After two seconds the chat is tapped, which brings up the reward popup that
        // confirmReward takes.
        app.findOnScreen(v -> v instanceof TutorialChat).performClick();
        confirmReward();
        // the server pays it once
        assertEquals(637, AppDriver.serverCall("/user/get/tutorial/reward", "login_token", me().getLoginToken()).optInt("status"));
    }

    /**
     * Takes the tutorial reward, closes the news pages, collects day one of attendance for 50 gold
     * and checks that a second tap pays nothing before the quest page opens.
     */
    @Test
    public void attendanceAtTheStartPaysTheDayOnceThenTheQuestsShow() throws Exception {
        app.launchToMain();
        // HUE's lines are read; her reward comes in front of her last line and is taken first
        assertTrue(app.waitUntil(() -> {
            app.advance(500);
            View chat = app.findOnScreen(v -> v instanceof TutorialChat);
            // The chat is tapped only when no dialog is in front, so a tap never lands behind a
            // popup.
            if (chat != null && app.frontDialog() == null) chat.performClick();
            return rewardInFront();
        }, 30000));
        confirmReward();
        app.readChats();
        // the news (a notice, then an event) is closed page by page
        app.awaitScreen("attendance", () -> {
            // The close button is tapped on each poll while a news page shows, so each page in
            // turn is closed until the attendance dialog is the one showing.
            if (showing(com.valravan.newcolorus.widget.NewsDialog.class)) app.click(R.id.news_roundedcornertextview_close);
            app.advance(500);
            return showing(AttendanceDialog.class);
        }, 20000);
        // Read just before the tap, so the +50 check below holds only the attendance payment.
        int gold = me().getMyGoldCount();
        app.click(R.id.attendance_roundedcornertextview_get);
        confirmReward();
        assertEquals(gold + 50, me().getMyGoldCount());
        // Looks at the first entry of the server's attendance_list and expects its arrive field to
        // be 1 after the payment.
        JSONObject day1 = AppDriver.serverCall("/user/get/attendance", "login_token", me().getLoginToken()).getJSONArray("attendance_list").getJSONObject(0);
        assertEquals(1, day1.getInt("arrive"));
        // a second tap asks nothing more
        app.click(R.id.attendance_roundedcornertextview_get);
        // One second is given for any request the second tap might send before the balance is
        // compared again.
        app.advance(1000);
        assertEquals(gold + 50, me().getMyGoldCount());
        app.click(R.id.attendance_iconview_close);
        assertTrue(app.waitUntil(() -> showing(QuestPage.class), 20000));
    }

    @Test
    public void questGoalsMoveWithLikesThenTheRewardIsTakenAndAQuestSwapped() throws Exception {
        app.launchToMain();
        app.passStartup();
        // three likes on today's best works in the drawer reach the "get likes" quest
        app.openDrawer();
        assertTrue(app.waitUntil(() -> app.findOnScreen(v -> v instanceof WorkView) != null, 20000));
        android.widget.GridView best = (android.widget.GridView) app.find(R.id.today_best_expandheightgridview);
        // i walks the grid positions and likes counts the taps made; contest entries are skipped,
        // so if position 1 is one, the taps land on 0, 2 and 3.
        for (int i = 0, likes = 0; likes < 3; i++) {
            // the grid as it is drawn now (the drawer's list may just have been replaced)
            best.measure(View.MeasureSpec.makeMeasureSpec(best.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(best.getHeight(), View.MeasureSpec.EXACTLY));
            best.layout(best.getLeft(), best.getTop(), best.getRight(), best.getBottom());
            // a contest entry shows a vote mark and takes no like here
            if (((GalleryItem) best.getAdapter().getItem(i)).getContest() == 1) continue;
            best.getChildAt(i).findViewById(R.id.change_work_linearlayout_like_check_button).performClick();
            app.advance(500);
            likes++;
        }
        // the quest's toast slides in to tell it
        app.awaitScreen("likes", () -> quest(QuestType.FAVORITE).isGoal() && showing(QuestToastDialog.class) && app.frontDialog() != null
                && AppDriver.tappable(app.frontDialog().findViewById(android.R.id.content)), 20000);
        app.passStartup();
        app.closeDrawer();

        app.click(R.id.library_mainactionview_quest);
        app.advance(800);
        // The page counts as open only when it lists five quests.
        app.awaitScreen("quests", () -> showing(QuestPage.class) && rows() == 5, 20000);
        int gold = me().getMyGoldCount();
        // The reward is taken by tapping the FAVORITE row's content panel, not a separate button.
        app.click(app.listRow(q -> q instanceof Quest && ((Quest) q).getType() == QuestType.FAVORITE).findViewById(R.id.content_quest_roundedcornerlinearlayout_content_panel));
        app.advance(600);
        confirmReward();
        assertEquals(gold + 50, me().getMyGoldCount());
        assertTrue(quest(QuestType.FAVORITE).isRewarded());

        // today's canvas quest is swapped for another kind, which cannot be swapped again
        app.click(app.listRow(q -> q instanceof Quest && ((Quest) q).getType() == QuestType.TODAY_CANVAS).findViewById(R.id.content_quest_iconview_refresh));
        // Answers yes to the swap question.
        app.answerDialog(true);
        // The TODAY_CANVAS quest leaves the list; the next lines check that the S_RANK quest in
        // its place is marked as refreshed and has its refresh icon gone.
        assertTrue(app.waitUntil(() -> quest(QuestType.TODAY_CANVAS) == null, 20000));
        assertTrue(quest(QuestType.S_RANK).isRefresh());
        assertEquals(View.GONE, app.listRow(q -> q instanceof Quest && ((Quest) q).getType() == QuestType.S_RANK).findViewById(R.id.content_quest_iconview_refresh).getVisibility());
    }

    @Test
    public void achievementRewardIsTakenAndTheNextLevelFollows() {
        app.launchToMain();
        app.passStartup();
        app.openDrawer();
        // The drawer's achievement button is found by its tag, which is the enum value
        // ACHIEVEMENT.
        app.click(app.findOnScreen(v -> SlideActionButtonType.ACHIEVEMENT.equals(v.getTag())));
        app.advance(600);
        // The list counts as loaded only when it has ten rows.
        app.awaitScreen("achievements", () -> rows() == 10, 20000);
        // holding jewels completes the first jewel achievement (seq 21: kind 2, level 1)
        int gold = me().getMyGoldCount();
        app.listRow(a -> a instanceof Achievement && ((Achievement) a).getSeq() == 21).findViewById(R.id.content_achievement_button_reward).performClick();
        confirmReward();
        // This achievement pays 100 gold.
        assertEquals(gold + 100, me().getMyGoldCount());
        // The list is looked up again on each poll, since the adapter is refilled after the
        // reward.
        assertTrue(app.waitUntil(() -> {
            ListView list = (ListView) app.findOnScreen(v -> v instanceof ListView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) instanceof Achievement && ((Achievement) list.getAdapter().getItem(i)).getSeq() == 22) return true;
            return false;
        }, 20000));
    }

    @Test
    public void trophiesShowTheBestAndLikeCountsAgainstTheirLevels() {
        // the second seed user's four works have a like each
        AppPreferences.setGuestUserId("seed-joon");
        // The guest id is set before launch, so the app logs in as that user.
        app.launchToMain();
        app.passStartup();
        app.openDrawer();
        app.click(R.id.slide_profile_iconview_trophy);
        app.advance(1000);
        // the dialog slides in; its title shows once the panel has come up
        app.awaitScreen("trophies", () -> { app.advance(300); return showing(TrophyDialog.class)
                && AppDriver.visibleTexts(app.frontDialog().getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Trophies", "Best works")); }, 20000);
        // The exact order of the visible texts is checked: the best-works section shows "Current
        // 0" against its levels, while the likes section's header already shows "Current 4".
        assertEquals(java.util.Arrays.asList("Trophies", "Best works", "Current 0", "+1", "+10", "+50", "Likes", "Current 4", "Close"),
                AppDriver.visibleTexts(app.frontDialog().getWindow().getDecorView()));
        // below the title image the levels scroll; the user scrolls down to the likes levels
        View levels = app.find(R.id.trophy_trophylevelview);
        // Scrolling by the view's own height brings the higher likes levels (+100 to +10,000) into
        // view.
        levels.scrollTo(0, levels.getHeight());
        // The report is used as the failure message.
        assertTrue(app.report("trophies-likes"), AppDriver.visibleTexts(levels).containsAll(java.util.Arrays.asList("Likes", "Current 4", "+100", "+1,000", "+10,000")));
    }

    @Test
    public void todaysCanvasOpensForPaintingAndPaysOnceFinished() throws Exception {
        app.launchToMain();
        app.passStartup();
        app.openDrawer();
        TextView amount = (TextView) app.find(R.id.today_titanonetextview_reward_amount);
        assertTrue(app.waitUntil(() -> "2".equals(amount.getText().toString()), 20000));
        // The remaining time must be two digits, a colon, and two digits.
        assertTrue(((TextView) app.find(R.id.today_resizetextview_remaining_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        // its help tells what the day's canvas pays, and closes again
        app.click(R.id.today_iconview_help);
        assertTrue(app.waitUntil(() -> { app.advance(100); return showing(com.valravan.newcolorus.widget.HelpDialog.class); }, 5000));
        assertTrue(AppDriver.visibleTexts(app.frontDialog().getWindow().getDecorView()).contains(app.current.getString(R.string.slide_today)));
        app.click(R.id.help_hexagontextview_close);
        assertTrue(app.waitUntil(() -> { app.advance(100); return !showing(com.valravan.newcolorus.widget.HelpDialog.class); }, 5000));
        // Tapping the canvas opens the paint page; the wait also lets any loading dialog close
        // first.
        app.click(R.id.today_strokesquareloadimageview);
        assertTrue(app.waitUntil(() -> { app.advance(300); return app.mainPage() == MainFragmentManager.MainPage.PAINT
                && !(app.frontDialog() instanceof com.valravan.newcolorus.common.widget.LoadingDialog); }, 30000));
        app.passStartup();
        // Back leaves the paint page for the library without publishing anything.
        app.current.onBackPressed();
        assertTrue(app.waitUntil(() -> { app.advance(300); return app.mainPage() == MainFragmentManager.MainPage.LIBRARY; }, 20000));
        app.passStartup();

        // the day's work published (as the publish page sends it), the drawer's reward is taken once
        AppDriver.serverCall("/user/upload/colorcure", "login_token", me().getLoginToken(), "canvas_seq", 112, "daily", 1,
                "colorcure_file", AppDriver.workPng());
        app.openDrawer();
        // the finished work's picture has come in where the canvas was
        View picture = app.find(R.id.today_strokesquareloadimageview);
        // The wait needs all of these at once: the reward panel has a click listener, the picture
        // is no longer clickable, and the picture is drawn and can be tapped.
        assertTrue(app.waitUntil(() -> app.find(R.id.today_framelayout_reward_panel).hasOnClickListeners()
                && !picture.isClickable() && AppDriver.drawFrame(picture) && AppDriver.tappable(picture), 20000));
        int jewels = me().getMyJewelCount();
        app.click(R.id.today_framelayout_reward_panel);
        assertTrue(app.waitUntil(this::rewardInFront, 20000));
        assertEquals("Canvas of the day reward: Jewels x2", ((TextView) app.find(R.id.get_resizetextview_message)).getText().toString());
        confirmReward();
        assertEquals(jewels + 2, me().getMyJewelCount());
        // The panel's listener is removed once the reward is taken, so a second tap cannot pay
        // again.
        assertFalse(app.find(R.id.today_framelayout_reward_panel).hasOnClickListeners());
    }

}
