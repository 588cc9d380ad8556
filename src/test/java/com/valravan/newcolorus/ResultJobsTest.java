/*
 * Robolectric tests that paint one region of a library canvas, publish it and follow the result
 * page, then compare what the screens show with the records kept by StandIns.game. paintAndPublish
 * reaches the publish page with the helpers from PaintJobsTest; waitForResult then waits out the
 * scoring and upload and declines the offer to save a copy. From there the tests cover the score
 * and upload, buying the quadruple view with jewels, the clear-package dialog and its shop, mental
 * analytics bought with the free pass, and the score breakdown opened from the gallery.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valravan.newcolorus.activity.MainActivity;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.ScoreEntry;
import com.valravan.newcolorus.dto.ScoreItem;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.gallery.DefaultGalleryFragment;
import com.valravan.newcolorus.info.ScoreInfo;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.util.paint.PaintView;
import com.valravan.newcolorus.widget.canvas.CanvasClearPackageDialog;
import com.valravan.newcolorus.widget.shop.ShopDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.StandIns;

/** Publishing (C2), the score and its upload (D1), the clear package (B4), mental analytics (D2), the score breakdown (D3). */
@RunWith(RobolectricTestRunner.class)
public class ResultJobsTest {
    /**
     * A new driver for each test; all helpers below read its current activity.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** Paints one region of the canvas and goes on to the publish page. */
    private void paintAndPublish(int librarySeq, int canvasSeq) {
        PaintJobsTest.openLibrary(app, librarySeq);
        PaintJobsTest.tapCanvas(app, canvasSeq);
        PaintView paintView = PaintJobsTest.waitForCanvas(app);
        // One tap at (60, 60) paints a single region, enough for the work to be published.
        PaintJobsTest.tapImage(app, paintView, 60, 60);
        app.click(R.id.paint_linearlayout_publish_panel);
        // The wait ends only on the publish page with no dialog in front, so the next click
        // reaches the page itself.
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.PUBLISH && app.frontDialog() == null, 10000));
    }

    /** On the result page: waits through the scoring and the upload, declining to save a copy to the phone. */
    private void waitForResult() {
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.RESULT, 10000));
        app.waitUntilShown(R.id.result_resizetextview_done, 60000);
        // The save question may not come; if no message shows within 3 s the test goes on, and
        // when it does come the answer is no.
        if (app.waitUntil(() -> app.dialogMessage() != null, 3000)) app.answerDialog(false);
        // The outcome is not checked; this only gives the last dialog up to 10 s to close.
        app.waitUntil(() -> app.frontDialog() == null, 10000);
    }

    /**
     * Returns the first fragment of that type in the main activity's manager, or null, which
     * callers poll on.
     */
    private static Fragment fragment(AppDriver app, Class<?> type) {
        for (Fragment f : ((MainActivity) app.current).getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    private static int seq() {
        return MyUser.getInstance().getUserSeq();
    }

    /**
     * Publishes canvas 111 without the quadruple view and checks the stored work, the score on
     * screen, the gold, the library's clear count and that the canvas is no longer in the user's
     * works.
     */
    @Test
    public void theScoreIsShownAndUploadedWithTheWork() {
        paintAndPublish(1, 111);
        app.click(R.id.publish_resizetextview_done);
        waitForResult();
        // the friend ranking rises in under the score
        assertTrue(app.waitUntil(() -> app.find(R.id.result_resultfriendrankingview).getVisibility() == View.VISIBLE, 10000));
        app.report("d1-result");

        // The latest upload for this user and canvas, as a map of field names to string values.
        Map<String, String> work = StandIns.game.latestWork(seq(), 111);
        assertNotNull(work);
        int points = Integer.parseInt(work.get("file_pnt"));
        assertTrue(points > 0);
        // The score shows with grouping commas in the default locale, so 12345 would read
        // "12,345".
        assertTrue(AppDriver.visibleTexts(app.find(R.id.result_resultvalueview)).contains(String.format("%,d", points)));
        // Published without the quadruple view, so file_4x is "0".
        assertEquals("0", work.get("file_4x"));
        assertEquals(StandIns.game.userRecord(seq()).get("gold"), MyUser.getInstance().getGold());
        assertEquals(1, GameDatabase.getInstance().getLibrariesByType(Library.LibraryType.DEFAULT).get(0).getClearCount());
        assertFalse(GameDatabase.getInstance().getMyWorks().stream().anyMatch(c -> c.getCanvasSeq() == 111));
    }

    @Test
    public void theQuadrupleViewIsBoughtWithJewelsAndPublished() {
        // The quadruple view is turned on before publishing, so publishing first asks to pay and
        // the upload then stores file_4x as "1".
        paintAndPublish(1, 112);
        View image = app.find(R.id.publish_publishloadimageview_publish_img);
        // The icon is first looked for among the shown views; if none is found, any IconView child
        // of the image is taken.
        View quadruple = AppDriver.findShown(image, IconView.class);
        for (int i = 0; quadruple == null && i < ((ViewGroup) image).getChildCount(); i++) {
            if (((ViewGroup) image).getChildAt(i) instanceof IconView) quadruple = ((ViewGroup) image).getChildAt(i);
        }
        quadruple.performClick();
        app.idle();
        // Read after the icon is tapped and before the publish, so the later check isolates the
        // cost of publishing with it: 3 jewels.
        int jewels = MyUser.getInstance().getJewel();
        app.click(R.id.publish_resizetextview_done);
        assertTrue(LibraryJobsTest.dialogShown(app, R.id.filter_purchase_roundedcornertextview_publish, "c2-filter-jewels").contains("Publish"));
        app.click(R.id.filter_purchase_roundedcornertextview_publish);
        waitForResult();

        assertEquals("1", StandIns.game.latestWork(seq(), 112).get("file_4x"));
        assertEquals(jewels - 3, StandIns.game.userRecord(seq()).get("jewel"));
    }

    @Test
    public void aPackageLibrarysClearStepOffersThePackageShop() {
        paintAndPublish(2, 211);
        app.click(R.id.publish_resizetextview_done);
        waitForResult();
        app.click(R.id.result_resizetextview_done);
        assertTrue(app.waitUntil(() -> fragment(app, CanvasClearPackageDialog.class) != null, 10000));
        View dialog = ((CanvasClearPackageDialog) fragment(app, CanvasClearPackageDialog.class)).getView();
        // the dialog's window is laid out at the display's next frame
        assertTrue(app.waitUntil(() -> AppDriver.visibleTexts(dialog).contains("1/4"), 10000));
        app.report("d3-clear-package");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.canvas_clear_package_iconview_lock).getVisibility());
        app.click(R.id.canvas_clear_package_framelayout_icon);
        assertTrue(app.waitUntil(() -> fragment(app, ShopDialog.class) != null, 10000));
    }

    @Test
    public void mentalAnalyticsIsBoughtWithTheFreePassAndShown() {
        paintAndPublish(1, 111);
        app.click(R.id.publish_resizetextview_done);
        waitForResult();
        app.click(R.id.result_linearlayout_mental_analytics_panel);
        assertTrue(LibraryJobsTest.dialogShown(app, R.id.purchase_roundedcornerframelayout_money, "d2-mental-purchase")
                .containsAll(List.of("Mental Analysis", "Use pass")));
        app.click(R.id.purchase_roundedcornerframelayout_money);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.MENTAL_ANALYTICS, 10000));
        app.report("d2-mental");
        // The pass is used up on the server, so free_mental drops to 0.
        assertEquals(0, StandIns.game.userRecord(seq()).get("free_mental"));
        // closing it shows the library's clear step; closed at once, before its images load, the gallery opens
        app.click(R.id.mental_analytics_circlecloseiconview_close);
        app.report("d2-clear");
        app.click(R.id.canvas_clear_hexagontextview_close);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.GALLERY, 10000));
        // seconds on, past the loading of the dialog's images and its fade, the gallery still stands
        app.waitUntil(() -> { app.advance(500); return false; }, 5000);
        assertTrue(GalleryJobsTest.works(app, DefaultGalleryFragment.class).stream().anyMatch(w -> w.getUserSeq() == seq()));
    }

    @Test
    public void theScoreBreakdownOfAPublishedWorkComesFromTheServer() {
        paintAndPublish(1, 111);
        app.click(R.id.publish_resizetextview_done);
        waitForResult();
        app.click(R.id.result_resizetextview_done);
        assertTrue(app.waitUntil(() -> fragment(app, CanvasClearPackageDialog.class) != null, 10000));
        // Closing the clear-package dialog leads to the gallery, where the user's work is looked
        // for.
        app.click(R.id.canvas_clear_package_hexagontextview_close);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.GALLERY, 10000));
        app.closeStartupDialogs();

        // the gallery's pages are fragments of its pager
        ListView list = (ListView) GalleryJobsTest.page(app, DefaultGalleryFragment.class).getView().findViewById(R.id.gallery_manage_loadlistview);
        assertTrue(app.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        // the user's work, opening its detail
        GalleryJobsTest.tapWork(app, list, w -> w.getUserSeq() == seq());
        app.waitUntilShown(R.id.gallery_detail_basicviewpager, 20000);
        // Tapping the COLOR entry opens its breakdown in the score detail view.
        app.tapListItem(item -> item instanceof ScoreEntry && ((ScoreEntry) item).getType() == ScoreInfo.ScoreType.COLOR);
        // the colour rows the server keeps from the upload: basic colour use first
        int colorUse = Integer.parseInt(StandIns.game.latestWork(seq(), 111).get("point_info.normal_pnt"));
        assertTrue(colorUse > 0);
        ListView rows = (ListView) AppDriver.findShown(app.find(R.id.gallery_detail_scoredetailview), ListView.class);
        assertTrue(app.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10000));
        // Row 0 is expected to be basic colour use, carrying the same points as
        // point_info.normal_pnt.
        ScoreItem first = (ScoreItem) rows.getAdapter().getItem(0);
        assertEquals(app.current.getString(R.string.score_basic_color_use), first.getName());
        assertEquals(colorUse, first.getScore());
    }
}
