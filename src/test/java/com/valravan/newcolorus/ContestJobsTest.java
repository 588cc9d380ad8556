/*
 * Drives the app end to end through the AppDriver rule to check the contest features: the running
 * contest on the tab, the ranking, the winners, the startup vote, joining and publishing an entry,
 * and claiming a result. Each test launches to the main screen and then polls with app.waitUntil
 * under a timeout. Many polls also advance the clock so animations and loads can progress.
 * Fragments are found by class in the current activity's support fragment manager, and contest
 * pages are reached by moving the ViewPager with swipeTo. app.report output is printed at each
 * milestone.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.contest.ContestParticipateFragment;
import com.valravan.newcolorus.fragment.contest.ContestRankingFragment;
import com.valravan.newcolorus.fragment.contest.ContestWinnerFragment;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.widget.contest.ContestResultPreviewDialog;
import com.valravan.newcolorus.widget.contest.ContestVoteDialog;
import com.valravan.newcolorus.activity.ContestResultActivity;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.util.paint.PaintView;
import com.valravan.newcolorus.widget.gallery.GalleryDetailDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs G1-G6: the contest tab, joining the running contest, ranking, winners, voting and claiming
 * a result, against the stand-in's contests (1 ended, 2 voting, 3 running) and its seed users' entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest {
    /**
     * The driver's current activity is what the fragment, page and find helpers search.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    private void openContest() {
        // Launches, closes the startup dialogs, taps the contest tab and requires the main page to
        // have switched to CONTEST before any contest view is touched.
        app.launchToMain();
        app.closeStartupDialogs();
        app.click(R.id.main_bottom_tab_maintabview_contest);
        assertEquals(MainPage.CONTEST, app.mainPage());
    }

    @Test
    public void g1_contestTabShowsTheRunningContest() {
        openContest();
        View page = page(ContestParticipateFragment.class);
        TextView title = page.findViewById(R.id.contest_participate_resizetextview_time);
        // Polls for up to 20 seconds until the time field's text contains the running contest's
        // title.
        assertTrue(app.waitUntil(() -> String.valueOf(title.getText()).contains("Autumn forest"), 20000));
        System.out.println("G1 " + app.report("g1-contest"));
        // The challenge button is the one g2 clicks to join, so on this account it must be on
        // screen.
        assertTrue(AppDriver.onScreen(page.findViewById(R.id.contest_participate_contestparticipatechallengetextview)));
    }

    @Test
    public void g4_rankingOfTheVotingContest() {
        openContest();
        // The ranking is page 1; swiping first lets the pager create its fragment, which page()
        // then waits for.
        swipeTo(1);
        View page = page(ContestRankingFragment.class);
        AbsListView grid = page.findViewById(R.id.contest_ranking_gridview);
        // Exactly four entries are expected, the voting contest's seed entries, so a partly filled
        // adapter keeps the wait going.
        assertTrue(app.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4, 20000));
        System.out.println("G4 " + app.report("g4-ranking"));
        // most votes first: each seed entry has the votes of the seeds before it
        List<String> names = new ArrayList<>();
        // Names are collected in adapter order, which the expected string requires to run from
        // most votes to fewest.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((GalleryItem) grid.getAdapter().getItem(i)).getUserName());
        assertEquals("[Leo, Hana, Joon, Mina]", names.toString());

        // an entry opens in the work's detail, with the vote count in place of likes
        tapGridItem(grid, 0);
        // The detail is found as a fragment; GalleryJobsTest.shownDetail then checks what it
        // displays.
        assertTrue(app.waitUntil(() -> fragment(GalleryDetailDialog.class) != null, 20000));
        GalleryJobsTest.shownDetail(app);
        System.out.println("G4 detail " + app.report("g4-detail"));
    }

    @Test
    public void g5_winnersOfTheEndedContest() {
        openContest();
        swipeTo(2);
        View page = page(ContestWinnerFragment.class);
        AbsListView list = page.findViewById(R.id.contest_winner_loadlistview);
        // The instanceof check keeps the wait going while the first row is anything other than a
        // Contest, so the cast below cannot fail.
        assertTrue(app.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof Contest, 20000));
        System.out.println("G5 " + app.report("g5-winners"));
        Contest ended = (Contest) list.getAdapter().getItem(0);
        assertEquals("Spring garden", ended.getTitle());
    }

    @Test
    public void g6_voteAtStartup() {
        app.launchToMain();
        // the start-up chain ends with the vote on the voting contest's four seed entries
        assertTrue(app.waitUntil(() -> {
            app.passChats();
            if (fragment(ContestVoteDialog.class) != null) return true;
            if (app.frontDialog() != null && !(app.frontDialog() instanceof com.valravan.newcolorus.common.widget.LoadingDialog)) app.frontDialog().onBackPressed();
            return false;
        }, 60000));
        // getDialog gives the Dialog window whose views hold the vote card.
        android.app.Dialog vote = ((DialogFragment) fragment(ContestVoteDialog.class)).getDialog();
        // the four cards spread out (again after each layout) before they take a tap, their pictures loaded
        View card = vote.findViewById(R.id.contest_vote_contestvoteselectview).findViewById(R.id.contest_work_vote_loadimageview_work_img);
        // Each poll advances 600 ms, then needs no pending layout at the root, a drawn frame and a
        // tappable card; on timeout fail prints the report rather than a bare assertion.
        if (!app.waitUntil(() -> {
            app.advance(600);
            return !card.getRootView().isLayoutRequested() && AppDriver.drawFrame(card) && AppDriver.tappable(card);
        }, 20000)) fail("vote card not shown: " + app.report("g6-vote"));
        System.out.println("G6 " + app.report("g6-vote"));
        // The fresh user starts with no votes, so after the tap the count must be exactly one.
        assertEquals(0, MyUser.getInstance().getVoteCount());
        app.click(card);
        // The count changes after asynchronous work, so each poll advances the clock by 500 ms.
        assertTrue(app.waitUntil(() -> { app.advance(500); return MyUser.getInstance().getVoteCount() == 1; }, 20000));
        TextView mission = vote.findViewById(R.id.contest_vote_resizetextview_mission_count);
        // The mission counter starting with 1 shows the vote on screen as well as in the user
        // model.
        assertTrue(app.waitUntil(() -> { app.advance(500); return String.valueOf(mission.getText()).startsWith("1"); }, 20000));
        System.out.println("G6 voted " + app.report("g6-voted"));
    }

    @Test
    public void g2_joinAndPaintTheRunningContest() {
        openContest();
        View page = page(ContestParticipateFragment.class);
        TextView title = page.findViewById(R.id.contest_participate_resizetextview_time);
        assertTrue(app.waitUntil(() -> String.valueOf(title.getText()).contains("Autumn forest"), 20000));
        // Gold is read before joining so the entry fee can be checked as a difference.
        int gold = MyUser.getInstance().getGold();
        // The click goes straight to the view; the button bounces first, so the next wait advances
        // 300 ms per poll until the purchase panel exists.
        page.findViewById(R.id.contest_participate_contestparticipatechallengetextview).performClick();
        // the button's bounce, then the entry's purchase panel
        assertTrue(app.waitUntil(() -> { app.advance(300); return app.find(R.id.purchase_roundedcornerframelayout_money) != null; }, 20000));
        System.out.println("G2 " + app.report("g2-purchase"));
        app.click(R.id.purchase_roundedcornerframelayout_money);
        // paid the entry (50 gold), the contest's canvas opens to paint
        PaintView paintView = PaintJobsTest.waitForCanvas(app);
        // Exactly the 50-gold fee was taken, for example 500 becoming 450.
        assertEquals(gold - 50, MyUser.getInstance().getGold());
        PaintJobsTest.pickColor(app, 5);
        // One fill: colour slot 5 applied with a tap at 60, 60.
        PaintJobsTest.tapImage(app, paintView, 60, 60);
        // leaving unpublished asks first, then the contest page shows the entry as joined
        app.click(R.id.paint_linearlayout_exit_panel);
        // Accepts the confirmation asked before leaving an unpublished canvas.
        app.answerDialog(true);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CONTEST, 20000));
        View joined = page(ContestParticipateFragment.class);
        View canvas = joined.findViewById(R.id.contest_participate_loadimageview_canvas_img);
        // the joined canvas takes a tap once its picture has loaded
        if (!app.waitUntil(() -> canvas.hasOnClickListeners() && AppDriver.drawFrame(canvas) && AppDriver.tappable(canvas), 20000)) fail("joined canvas not shown: " + app.report("g2-joined"));
        System.out.println("G2 joined " + app.report("g2-joined"));
        // GONE shows the challenge button is hidden once the contest is joined.
        assertEquals(View.GONE, joined.findViewById(R.id.contest_participate_contestparticipatechallengetextview).getVisibility());

        // the joined canvas reopens; publishing wants 16 fills, then the entry is uploaded to the contest
        app.click(canvas);
        PaintView again = PaintJobsTest.waitForCanvas(app);
        app.click(R.id.paint_linearlayout_publish_panel);
        // This exact message is expected while the reopened canvas has too few fills.
        assertTrue(app.waitUntil(() -> "Please color the canvas of the day first.".equals(app.dialogMessage()), 10000));
        app.answerDialog(true);
        // Fifteen fills alternating colours 1 to 3 and two tap points; with the earlier fill that
        // makes 1 + 15 = 16, the count publishing needs.
        for (int i = 0; i < 15; i++) {
            PaintJobsTest.pickColor(app, 1 + i % 3);
            PaintJobsTest.tapImage(app, again, 60, i % 2 == 0 ? 60 : 500);
        }
        app.click(R.id.paint_linearlayout_publish_panel);
        // Reaching PUBLISH with no front dialog shows the fill count was accepted.
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.PUBLISH && app.frontDialog() == null, 10000));
        app.click(R.id.publish_resizetextview_done);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.RESULT, 10000));
        // The done button may take up to 60 s to show; a dialog that appears within 3 s after it
        // is declined.
        app.waitUntilShown(R.id.result_resizetextview_done, 60000);
        if (app.waitUntil(() -> app.dialogMessage() != null, 3000)) app.answerDialog(false);
        System.out.println("G2 published " + app.report("g2-published"));
        app.click(R.id.result_resizetextview_done);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.GALLERY, 20000));
        app.click(R.id.main_bottom_tab_maintabview_contest);
        View entered = page(ContestParticipateFragment.class);
        TextView status = entered.findViewById(R.id.contest_participate_resizetextview_remaining_time);
        // A status starting with "Published to" shows the entry reached the contest.
        assertTrue(app.waitUntil(() -> String.valueOf(status.getText()).startsWith("Published to"), 20000));
        System.out.println("G2 entered " + app.report("g2-entered"));
    }

    @Test
    public void g3_claimTheEndedContestsResult() {
        // the seed user Leo's entry came first in the ended contest, whose result he has not opened
        AppPreferences.setGuestUserId("seed-leo");
        openContest();
        // For this user the preview opens by itself on entering the tab; both the fragment and its
        // Dialog must exist before the close button can be found.
        assertTrue(app.waitUntil(() -> fragment(ContestResultPreviewDialog.class) != null && ((DialogFragment) fragment(ContestResultPreviewDialog.class)).getDialog() != null, 20000));
        System.out.println("G3 " + app.report("g3-preview"));
        // Jewels are read before closing so the reward can be checked as a rise of 10.
        int jewel = MyUser.getInstance().getJewel();
        app.click(((DialogFragment) fragment(ContestResultPreviewDialog.class)).getDialog().findViewById(R.id.large_title_roundedcornertextview_close));
        // Waits until followStartedActivity yields the started activity, after which app.current
        // must be the result screen.
        assertTrue(app.waitUntil(() -> app.followStartedActivity() != null, 20000));
        assertTrue(app.current instanceof ContestResultActivity);
        // The condition never holds, so this simply lets the full 2 seconds pass on the result
        // screen before the jewels are read.
        app.waitUntil(() -> false, 2000);
        System.out.println("G3 result " + app.report("g3-result"));
        assertEquals(jewel + 10, MyUser.getInstance().getJewel());
        // The contest parcelled into the intent must be the ended contest.
        assertEquals("Spring garden", ((Contest) app.current.getIntent().getParcelableExtra("contest")).getTitle());
    }

    // ----- helpers

    private Fragment fragment(Class<?> type) {
        // Searches the current activity's fragments by type through GalleryJobsTest.find; callers
        // treat a null result as not yet shown.
        return GalleryJobsTest.find(((FragmentActivity) app.current).getSupportFragmentManager().getFragments(), type);
    }

    /** The view of the page fragment of this type, once the pager has made it. */
    private View page(Class<?> type) {
        // The class name is the failure message; both fragment and view are awaited because pager
        // pages are created lazily.
        assertTrue(type.getSimpleName(), app.waitUntil(() -> fragment(type) != null && fragment(type).getView() != null, 20000));
        return fragment(type).getView();
    }

    /** Swipes the contest pager to a page (0 participate, 1 ranking, 2 winners). */
    private void swipeTo(int page) {
        ((ViewPager) app.find(R.id.contest_viewpager)).setCurrentItem(page);
        // Idling lets the pager create and attach the page it moved to.
        app.idle();
    }

    private void tapGridItem(AbsListView grid, int position) {
        // setSelection only takes effect on layout, so the grid is measured at its current size
        // and laid out before the item's child is found.
        grid.setSelection(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        // Children are indexed from the first visible row: position 0 with first visible 0 is
        // child 0.
        grid.getChildAt(position - grid.getFirstVisiblePosition()).performClick();
        app.idle();
    }
}
