package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.gallery.DefaultGalleryFragment;
import com.valravan.newcolorus.fragment.mywork.PublishedFragment;
import com.valravan.newcolorus.fragment.mywork.WorkingFragment;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.util.paint.PaintView;
import com.valravan.newcolorus.widget.gallery.GalleryDetailDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs F1-F2 and a published work's own actions (E2: re-publish, delete, share). The published
 * works are the stand-in's seed users': the device keeps a seed user's guest id, so the app logs in
 * as that user, each test another (Joon files 5-8, Hana 9-12, Leo 13-16: a work on a canvas of each
 * library, then entries in contests 1 and 2).
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorkJobsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** MainActivity as a seed user, on the My Work tab's published works. */
    private AbsListView openPublishedAs(String seed) {
        AppPreferences.setGuestUserId("seed-" + seed.toLowerCase());
        app.launchToMain();
        app.closeStartupDialogs();
        assertEquals(seed, MyUser.getInstance().getUserName());
        app.click(R.id.main_bottom_tab_maintabview_my_work);
        assertEquals(MainPage.MY_WORK, app.mainPage());
        // The page lookup waits for the fragment's view, so the grid may be read before its
        // adapter is set; the next line waits for the adapter too.
        AbsListView grid = page(PublishedFragment.class).findViewById(R.id.my_work_manage_loadgridview);
        // Each seed user has four published works, so fewer than four listed means the list is
        // still loading; 20000 ms is the wait's limit.
        assertTrue(app.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 4, 20000));
        return grid;
    }

    @Test
    public void f2_publishedWorksAndShare() {
        AbsListView grid = openPublishedAs("Leo");
        // The pictures are loaded before the report, so the report shows the filled grid.
        GalleryJobsTest.waitForPictures(app, grid);
        System.out.println("F2 " + app.report("f2-published"));
        // Leo's files are 13-16 and the grid must list them highest file seq first.
        assertEquals("[16, 15, 14, 13]", seqs(grid).toString());

        app.tapListItem(w -> w instanceof GalleryItem && ((GalleryItem) w).getFileSeq() == 13);
        View page = detailPage();
        // the work's own buttons lie below its picture: the user swipes up to them
        GalleryJobsTest.swipeDetailTo(app, page, R.id.gallery_detail_resizetextview_delete);
        // each shows its word (the pager's pages beside it, out of sight, are not reported)
        if (!AppDriver.visibleTexts(page).containsAll(List.of(GalleryJobsTest.word(R.string.re_publish), GalleryJobsTest.word(R.string.gallery_detail_mental_analytics_view),
                GalleryJobsTest.word(R.string.publish_action_share), GalleryJobsTest.word(R.string.gallery_detail_start), GalleryJobsTest.word(R.string.gallery_detail_delete)))) {
            fail(app.report("f2-detail"));
        }
        // share: the framed image goes to the system's chooser
        app.click(page.findViewById(R.id.gallery_detail_resizetextview_share));
        // A one-element array, because the lambda may only capture an effectively final local.
        // Robolectric's getNextStartedActivity removes the intent it returns, so the intent found
        // in the wait is kept here rather than fetched again.
        Intent[] chooser = new Intent[1];
        assertTrue(app.waitUntil(() -> (chooser[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser carries the actual send intent under EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void e2_rePublishOwnWork() {
        openPublishedAs("Hana");
        // Gold is read before re-publishing, so the charge is checked as a difference rather than
        // against a fixed balance.
        int gold = MyUser.getInstance().getGold();
        app.tapListItem(w -> w instanceof GalleryItem && ((GalleryItem) w).getFileSeq() == 9);
        View page = detailPage();
        GalleryJobsTest.swipeDetailTo(app, page, R.id.gallery_detail_resizetextview_re_publish);
        app.click(page.findViewById(R.id.gallery_detail_resizetextview_re_publish));
        // Lets 1500 ms pass so the purchase dialog is shown before its money button is clicked.
        app.advance(1500);
        app.click(R.id.purchase_roundedcornerframelayout_money);
        // paid (10 gold), the work comes back at the top of today's gallery, where the app goes
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.GALLERY, 20000));
        assertEquals(gold - 10, MyUser.getInstance().getGold());
        List<GalleryItem> today = GalleryJobsTest.works(app, DefaultGalleryFragment.class);
        GalleryJobsTest.waitForPictures(app, (android.view.ViewGroup) GalleryJobsTest.page(app, DefaultGalleryFragment.class).getView().findViewById(R.id.gallery_manage_loadlistview));
        System.out.println("E2 republished " + app.report("e2-republished"));
        // Hana's re-published file 9 must head the gallery's list.
        assertEquals(9, today.get(0).getFileSeq());
    }

    @Test
    public void e2_deleteOwnWork() {
        AbsListView grid = openPublishedAs("Joon");
        app.tapListItem(w -> w instanceof GalleryItem && ((GalleryItem) w).getFileSeq() == 6);
        View page = detailPage();
        GalleryJobsTest.swipeDetailTo(app, page, R.id.gallery_detail_resizetextview_delete);
        app.click(page.findViewById(R.id.gallery_detail_resizetextview_delete));
        // Confirms the delete question; without the answer the work stays.
        app.answerDialog(true);
        // The detail dialog closes only once the deletion went through, so its absence is the
        // signal to check the grid.
        assertTrue(app.waitUntil(() -> fragment(GalleryDetailDialog.class) == null, 20000));
        GalleryJobsTest.waitForPictures(app, grid);
        System.out.println("E2 deleted " + app.report("e2-deleted"));
        assertFalse(seqs(grid).contains(6));

        // the server no longer lists it either
        app.click(R.id.main_bottom_tab_maintabview_gallery);
        // Leaving the tab and coming back makes the published list load again instead of showing
        // the list edited in place.
        app.click(R.id.main_bottom_tab_maintabview_my_work);
        // The grid is looked up anew, since the page's views may have been rebuilt.
        AbsListView again = page(PublishedFragment.class).findViewById(R.id.my_work_manage_loadgridview);
        // More than zero rather than four, because only three of Joon's works remain.
        assertTrue(app.waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() > 0, 20000));
        List<Integer> left = seqs(again);
        // Sorted, so only which files remain is checked, not their order.
        java.util.Collections.sort(left);
        assertEquals("[5, 7, 8]", left.toString());
    }

    @Test
    public void f1_workInProgressReopens() {
        // a fill on the first canvas of the first library, left unfinished
        app.launchToMain();
        app.closeStartupDialogs();
        // The cast assumes every main-list item is a Library; any other item throws
        // ClassCastException.
        app.tapListItem(item -> ((com.valravan.newcolorus.dto.Library) item).getSeq() == 1);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS, 10000));
        app.readChats();
        PaintJobsTest.tapCanvas(app, 111);
        PaintView paintView = PaintJobsTest.waitForCanvas(app);
        PaintJobsTest.pickColor(app, 5);
        PaintJobsTest.tapImage(app, paintView, 60, 60);
        app.click(R.id.paint_linearlayout_exit_panel);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS && app.frontDialog() == null, 20000));

        // My Work's second tab lists it (TB_MY_WORK) and reopens it as left, from the library's tab bar
        app.current.onBackPressed();
        app.click(R.id.main_bottom_tab_maintabview_my_work);
        ((ViewPager) app.find(R.id.my_work_basicviewpager)).setCurrentItem(1);
        // Idle so the second page's fragment is attached before it is looked up.
        app.idle();
        AbsListView grid = page(WorkingFragment.class).findViewById(R.id.my_work_manage_loadgridview);
        assertTrue(app.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 20000));
        System.out.println("F1 " + app.report("f1-working"));
        assertEquals(111, ((Canvas2) grid.getAdapter().getItem(0)).getCanvasSeq());

        app.tapListItem(c -> c instanceof Canvas2 && ((Canvas2) c).getCanvasSeq() == 111);
        // Only lets 1500 ms of app time pass; the always-false condition makes the wait run to its
        // limit, and its result is ignored.
        app.waitUntil(() -> false, 1500);
        System.out.println("F1 continue " + app.report("f1-continue"));
        // Continue keeps the saved fill; starting new would leave the canvas white.
        app.clickText("Continue");
        paintView = PaintJobsTest.waitForCanvas(app);
        assertEquals(0xff1e88e5, PaintJobsTest.pixel(paintView, 60, 60));
    }

    // ----- helpers

    private Fragment fragment(Class<?> type) {
        // Assumes the current activity is a FragmentActivity, otherwise the cast throws.
        return GalleryJobsTest.find(((FragmentActivity) app.current).getSupportFragmentManager().getFragments(), type);
    }

    private View page(Class<?> type) {
        // The type's simple name is the failure message, so a timeout names the missing fragment.
        assertTrue(type.getSimpleName(), app.waitUntil(() -> fragment(type) != null && fragment(type).getView() != null, 20000));
        return fragment(type).getView();
    }

    private static List<Integer> seqs(AbsListView grid) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object o = grid.getAdapter().getItem(i);
            // Entries that are not gallery items are skipped, so the list holds only file seqs.
            if (o instanceof GalleryItem) out.add(((GalleryItem) o).getFileSeq());
        }
        return out;
    }

    /** The shown page of the work's detail dialog, once it has loaded. */
    private View detailPage() {
        return GalleryJobsTest.shownDetail(app);
    }
}
