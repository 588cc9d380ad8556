package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasWrapper;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.util.paint.PaintView;
import com.valravan.newcolorus.widget.canvas.CanvasView;
import com.valravan.newcolorus.widget.palette.ColorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Painting (C1) on the stand-in's line art: 720x720, a border, an oval, a box, a triangle and a
 * line across at y 400. (60, 60) lies in the open area above the line, outside the shapes.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintJobsTest {
    private final AppDriver app = new AppDriver();

    @After
    public void closeApp() {
        app.closeAll();
    }
    static final int WHITE = 0xffffffff;

    /** From the launcher to the canvas page of a library, past the quest chat shown there. */
    static void openLibrary(AppDriver app, int librarySeq) {
        app.launchToMain();
        app.closeStartupDialogs();
        app.tapListItem(item -> ((Library) item).getSeq() == librarySeq);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS, 10000));
        app.readChats();
    }

    /** Scrolls the canvas list to the canvas's row and taps its tile. */
    static void tapCanvas(AppDriver app, int canvasSeq) {
        ListView list = (ListView) app.find(R.id.canvas_canvaslistview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof CanvasWrapper.CanvasWrap && ((CanvasWrapper.CanvasWrap) row).getItems().stream()
                    .anyMatch(c -> c.getItem() != null && c.getItem().getCanvasSeq() == canvasSeq)) {
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
        }
        View tile = app.findOnScreen(v -> v instanceof CanvasView && v.getTag(R.id.list_item) instanceof CanvasWrapper.CanvasItem
                && ((CanvasWrapper.CanvasItem) v.getTag(R.id.list_item)).getItem() != null
                && ((CanvasWrapper.CanvasItem) v.getTag(R.id.list_item)).getItem().getCanvasSeq() == canvasSeq);
        assertNotNull("canvas " + canvasSeq + " shown", tile);
        tile.performClick();
        app.idle();
    }

    /** On the paint page: closes the zoom guide (first visit) and waits for the canvas to load. */
    static PaintView waitForCanvas(AppDriver app) {
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.PAINT, 10000));
        PaintView paintView = (PaintView) app.find(R.id.paint_paintview);
        assertTrue("canvas loaded", app.waitUntil(() -> {
            if (app.find(R.id.zoom_guide_parent) != null) app.click(R.id.zoom_guide_parent);
            return paintView.getImgWidth() > 0 && app.frontDialog() == null;
        }, 30000));
        return paintView;
    }

    /** Picks a colour of the palette shown below the canvas. */
    static void pickColor(AppDriver app, int colorSeq) {
        View color = app.findOnScreen(v -> v instanceof ColorView && ((ColorView) v).getWorkColor() != null
                && ((ColorView) v).getWorkColor().getColorSeq() == colorSeq);
        assertNotNull("colour " + colorSeq + " shown", color);
        color.performClick();
        app.idle();
    }

    /** A finger's tap on the canvas at the image's pixel (x, y), as the zoomed view shows it. */
    static void tapImage(AppDriver app, PaintView paintView, int x, int y) {
        float[] p = {x + 0.5f, y + 0.5f};
        paintView.getImageMatrix().mapPoints(p);
        int touches = paintView.getTouchCount();
        app.touch(paintView, p[0], p[1]);
        app.waitUntil(() -> paintView.getTouchCount() > touches, 10000);
    }

    static int pixel(PaintView paintView, int x, int y) {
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
        assertEquals(blue, pixel(paintView, 690, 390));
        assertEquals(blue, pixel(paintView, 30, 390));
        assertEquals(WHITE, pixel(paintView, 60, 500));
        assertEquals(WHITE, pixel(paintView, 690, 690));
        assertEquals(WHITE, pixel(paintView, 510, 250));
        assertEquals(blue, paintView.getImg().getPixel(60, 60));

        app.click(R.id.paint_linearlayout_exit_panel);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS && app.frontDialog() == null, 10000));
        assertTrue(GameDatabase.getInstance().getMyWorks().stream().anyMatch(c -> c.getCanvasSeq() == 111));

        tapCanvas(app, 111);
        app.waitUntilText("Continue", 10000);
        app.clickText("Continue");
        paintView = waitForCanvas(app);
        assertEquals(blue, pixel(paintView, 60, 60));
        assertEquals(WHITE, pixel(paintView, 60, 500));
        assertEquals(blue, paintView.getImg().getPixel(690, 390));
    }
}
