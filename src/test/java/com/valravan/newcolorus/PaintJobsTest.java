package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasWrapper;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.shop.ShopItem;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.PaletteInfo;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.util.paint.PaintView;
import com.valravan.newcolorus.widget.canvas.CanvasView;
import com.valravan.newcolorus.widget.palette.ColorView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import standin.StandIns;

/**
 * Painting (C1) on the stand-in's line art: 720x720, a border, an oval, a box, a triangle and a
 * line across at y 400. (60, 60) lies in the open area above the line, outside the shapes. Also
 * the filter pass on the way to publishing (C2).
 */
@RunWith(RobolectricTestRunner.class)
public class PaintJobsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @After
    public void storeAnswersUnpaid() {
        // Runs after every test, so a paid answer set with setAnswerPaid(true) is reset before the
        // next test.
        IInAppBillingService.reset();
    }
    static final int WHITE = 0xffffffff;

    /** From the launcher to the canvas page of a library, past the quest chat shown there. */
    static void openLibrary(AppDriver app, int librarySeq) {
        app.launchToMain();
        app.closeStartupDialogs();
        // Every main-list item is cast to Library unchecked; another type throws.
        app.tapListItem(item -> ((Library) item).getSeq() == librarySeq);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS, 10000));
        app.readChats();
    }

    /** Scrolls the canvas list to the canvas's row and taps its tile. */
    static void tapCanvas(AppDriver app, int canvasSeq) {
        ListView list = (ListView) app.find(R.id.canvas_canvaslistview);
        // Without a break, if the canvas shows up in several rows the last matching row is the one
        // selected.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof CanvasWrapper.CanvasWrap && ((CanvasWrapper.CanvasWrap) row).getItems().stream()
                    .anyMatch(c -> c.getItem() != null && c.getItem().getCanvasSeq() == canvasSeq)) {
                // setSelection alone does not build the row's views until a layout pass. Measuring
                // and laying out at the list's current exact size makes the tile exist for
                // findOnScreen below.
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
        }
        // The tile is found by the CanvasItem in its list_item tag; empty cells, whose item is
        // null, are skipped.
        View tile = app.findOnScreen(v -> v instanceof CanvasView && v.getTag(R.id.list_item) instanceof CanvasWrapper.CanvasItem
                && ((CanvasWrapper.CanvasItem) v.getTag(R.id.list_item)).getItem() != null
                && ((CanvasWrapper.CanvasItem) v.getTag(R.id.list_item)).getItem().getCanvasSeq() == canvasSeq);
        assertNotNull("canvas " + canvasSeq + " shown", tile);
        tile.performClick();
        // Runs the work the click queued before the caller goes on.
        app.idle();
    }

    /** On the paint page: closes the zoom guide (first visit) and waits for the canvas to load. */
    static PaintView waitForCanvas(AppDriver app) {
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.PAINT, 10000));
        PaintView paintView = (PaintView) app.find(R.id.paint_paintview);
        assertTrue("canvas loaded", app.waitUntil(() -> {
            // The zoom guide appears on the first visit and may come only after the canvas loads,
            // so it is closed on every poll rather than once.
            if (app.find(R.id.zoom_guide_parent) != null) app.click(R.id.zoom_guide_parent);
            // A width above zero means the image is loaded; no dialog in front means the page is
            // ready for touches.
            return paintView.getImgWidth() > 0 && app.frontDialog() == null;
        }, 30000));
        return paintView;
    }

    /**
     * Waits until each colour's picture in the palettes below the canvas has come in: a picture
     * fades in once loaded (an empty place's too), over the display frames drawn while it fades.
     */
    static void waitForPalette(AppDriver app) {
        // A frame is drawn on every poll, because the fade animations only advance with drawn
        // frames. The wait's result is ignored, so a palette still fading after 10000 ms does not
        // fail here.
        app.waitUntil(() -> app.drawFrame() && app.findOnScreen(v -> v instanceof ColorView && fading((ViewGroup) v)) == null, 10000);
    }

    /** Whether a picture in the colour is fading in. */
    private static boolean fading(ViewGroup color) {
        for (int i = 0; i < color.getChildCount(); i++) {
            View child = color.getChildAt(i);
            // Any descendant with an animation counts, at any depth.
            if (child.getAnimation() != null) return true;
            if (child instanceof ViewGroup && fading((ViewGroup) child)) return true;
        }
        return false;
    }

    /** Picks a colour of the palette page shown below the canvas. */
    static void pickColor(AppDriver app, int colorSeq) {
        View color = app.findOnScreen(v -> v instanceof ColorView && ((ColorView) v).getWorkColor() != null
                && ((ColorView) v).getWorkColor().getColorSeq() == colorSeq && v.getGlobalVisibleRect(new android.graphics.Rect()));
        assertNotNull("colour " + colorSeq + " shown", color);
        app.click(color);
    }

    /** A finger's tap on the canvas at the image's pixel (x, y), as the zoomed view shows it. */
    static void tapImage(AppDriver app, PaintView paintView, int x, int y) {
        // Adding 0.5 aims at the pixel's centre: pixel (60, 60) becomes image point (60.5, 60.5),
        // which the image matrix maps to view coordinates under the current zoom.
        float[] p = {x + 0.5f, y + 0.5f};
        paintView.getImageMatrix().mapPoints(p);
        // The touch count from before the tap lets the wait end once the view has handled this
        // touch. A touch never handled is not asserted here.
        int touches = paintView.getTouchCount();
        app.touch(paintView, p[0], p[1]);
        app.waitUntil(() -> paintView.getTouchCount() > touches, 10000);
    }

    static int pixel(PaintView paintView, int x, int y) {
        // The pixel array is row-major: (60, 500) in the 720-wide image is index 500 * 720 + 60 =
        // 360060.
        return paintView.getPixels()[y * paintView.getImgWidth() + x];
    }

    @Test
    public void aFillReachesItsRegionAndTheSavedWorkReopensAsLeft() {
        openLibrary(app, 1);
        tapCanvas(app, 111);
        PaintView paintView = waitForCanvas(app);

        pickColor(app, 5);
        tapImage(app, paintView, 60, 60);
        int blue = 0xff1e88e5;
        // the whole open area above the line, and nothing beyond its outlines
        assertEquals(blue, pixel(paintView, 60, 60));
        // (690, 390) and (30, 390) lie just above the line at y 400, at either side of the open
        // area.
        assertEquals(blue, pixel(paintView, 690, 390));
        assertEquals(blue, pixel(paintView, 30, 390));
        // (60, 500) lies below the line and (690, 690) in the corner beyond it; both must stay
        // white.
        assertEquals(WHITE, pixel(paintView, 60, 500));
        assertEquals(WHITE, pixel(paintView, 690, 690));
        assertEquals(WHITE, pixel(paintView, 510, 250));
        // The bitmap is checked as well as the pixel array, since both must hold the fill.
        assertEquals(blue, paintView.getImg().getPixel(60, 60));

        app.click(R.id.paint_linearlayout_exit_panel);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS && app.frontDialog() == null, 10000));
        // Leaving the paint page stores the work in the local database's my works.
        assertTrue(GameDatabase.getInstance().getMyWorks().stream().anyMatch(c -> c.getCanvasSeq() == 111));

        tapCanvas(app, 111);
        assertTrue(LibraryJobsTest.dialogShown(app, R.id.purchase_roundedcornerframelayout_money, "c1-canvas-continue")
                .containsAll(List.of("Purchased Canvas", "Start new", "Continue")));
        app.click(R.id.purchase_roundedcornerframelayout_money);
        paintView = waitForCanvas(app);
        assertEquals(blue, pixel(paintView, 60, 60));
        assertEquals(WHITE, pixel(paintView, 60, 500));
        assertEquals(blue, paintView.getImg().getPixel(690, 390));

        // once more, starting the canvas anew
        app.click(R.id.paint_linearlayout_exit_panel);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS && app.frontDialog() == null, 10000));
        tapCanvas(app, 111);
        LibraryJobsTest.dialogShown(app, R.id.purchase_roundedcornerframelayout_ad, "c1-canvas-start-new");
        app.click(R.id.purchase_roundedcornerframelayout_ad);
        // Starting anew discards the saved fill, so the first filled pixel is white again.
        assertEquals(WHITE, pixel(waitForCanvas(app), 60, 60));
    }

    /** Opens the palette list with the open button of the palette shown below the canvas. */
    static void openPalettes(AppDriver app) {
        View open = app.findOnScreen(v -> v instanceof FrameLayout && !(v instanceof ColorView)
                && Integer.valueOf(PaletteInfo.PaletteSupportType.LEFT.ordinal()).equals(v.getTag(R.id.list_position))
                && v.getParent() != null && v.getGlobalVisibleRect(new Rect()));
        assertNotNull("palette open button shown", open);
        app.click(open);
        app.waitUntilShown(R.id.palettes_viewpager_palettes, 10000);
        // Lets 500 ms pass so the palette list has settled before a colour is picked from it.
        app.advance(500);
    }

    @Test
    public void undoBringsTheFilledRegionBackToWhite() {
        openLibrary(app, 1);
        tapCanvas(app, 111);
        PaintView paintView = waitForCanvas(app);
        pickColor(app, 5);
        tapImage(app, paintView, 60, 60);
        assertEquals(0xff1e88e5, pixel(paintView, 60, 60));

        app.click(R.id.paint_linearlayout_undo_panel);
        assertTrue(app.waitUntil(() -> pixel(paintView, 60, 60) == WHITE && !paintView.isWorking(), 10000));
        assertEquals(WHITE, pixel(paintView, 690, 390));
        assertEquals(WHITE, paintView.getImg().getPixel(60, 60));
    }

    @Test
    public void aPaidPalettesColourIsBoughtBeforeItFillsAndAsksAgainOnceTheRentalRunsOut() {
        openLibrary(app, 1);
        tapCanvas(app, 111);
        PaintView paintView = waitForCanvas(app);
        // a colour of the locked Pastel palette opens its purchase; the rental is paid in gold
        openPalettes(app);
        pickColor(app, 9);
        assertTrue(LibraryJobsTest.dialogShown(app, R.id.purchase_roundedcornerframelayout_money, "c1-palette-purchase")
                .containsAll(List.of("Buy Palette", "Gold 100", "100")));
        app.click(R.id.purchase_roundedcornerframelayout_money);
        assertTrue(app.waitUntil(() -> app.frontDialog() == null, 10000));
        // The server's record is read, so the gold charge is checked where it is kept, not only in
        // the app's copy.
        assertEquals(400, StandIns.game.userRecord(MyUser.getInstance().getUserSeq()).get("gold"));
        int pink = 0xfff8bbd0;
        tapImage(app, paintView, 60, 60);
        assertEquals(pink, pixel(paintView, 60, 60));

        // the three days' rental runs out while the canvas is open: the next fill asks to buy again
        ShadowSystemClock.advanceBy(Duration.ofDays(3).plusMinutes(1));
        app.idle();
        tapImage(app, paintView, 60, 500);
        app.waitUntilShown(R.id.purchase_roundedcornerframelayout_money, 10000);
        // A fill asking for purchase must not paint: the region below the line stays white.
        assertEquals(WHITE, pixel(paintView, 60, 500));
    }

    @Test
    public void aFilterPassBoughtFromThePassButtonPaysForThe4XView() {
        openLibrary(app, 1);
        tapCanvas(app, 111);
        tapImage(app, waitForCanvas(app), 60, 60);
        app.click(R.id.paint_linearlayout_publish_panel);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.PUBLISH && app.frontDialog() == null, 10000));
        app.waitUntilText("4X", 10000);
        app.clickText("4X");
        app.click(R.id.publish_resizetextview_done);
        assertTrue(LibraryJobsTest.dialogShown(app, R.id.filter_purchase_roundedcornertextview_use_pass, "c2-filter-purchase")
                .containsAll(List.of("Buy Filter", "Special filter - 4X", "Use a filter pass", "Publish")));
        int jewels = MyUser.getInstance().getJewel();

        // no pass yet: the pass button opens the pass shop, where the store sells one
        app.click(R.id.filter_purchase_roundedcornertextview_use_pass);
        app.waitUntilText("Filter Pass", 10000);
        // From here the billing service answers as paid, which the After method resets.
        IInAppBillingService.setAnswerPaid(true);
        app.tapListItem(item -> item instanceof ShopItem && "filter_pass".equals(((ShopItem) item).getProductCode()));
        LibraryJobsTest.buy(app);
        app.answerDialog(true);
        // Ends the store's purchase screen with RESULT_OK, handing the request back unchanged as
        // the result.
        app.returnResult(Activity.RESULT_OK, request -> request);
        assertTrue(app.waitUntil(() -> app.dialogMessage() != null, 20000));
        app.answerDialog(true);
        // A bought filter pass gives ten uses.
        assertTrue(app.waitUntil(() -> MyUser.getInstance().getFilterPass() == 10, 10000));
        // Back closes the pass shop and returns to the filter purchase dialog.
        app.frontDialog().onBackPressed();
        app.waitUntilShown(R.id.filter_purchase_roundedcornertextview_use_pass, 10000);

        app.click(R.id.filter_purchase_roundedcornertextview_use_pass);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.RESULT, 10000));
        // The result page's done button can take up to 60000 ms while the work is published.
        app.waitUntilShown(R.id.result_resizetextview_done, 60000);
        int seq = MyUser.getInstance().getUserSeq();
        assertEquals("1", StandIns.game.latestWork(seq, 111).get("file_4x"));
        assertEquals("2", StandIns.game.latestWork(seq, 111).get("left_filter_use"));
        // One of the ten passes paid for the 4X view: 10 - 1 = 9 left.
        assertEquals(9, StandIns.game.userRecord(seq).get("left_filter"));
        assertEquals(jewels, StandIns.game.userRecord(seq).get("jewel"));
    }
}
