package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.GalleryWrapper;
import com.valravan.newcolorus.fragment.gallery.BestGalleryFragment;
import com.valravan.newcolorus.fragment.gallery.DefaultGalleryFragment;
import com.valravan.newcolorus.fragment.gallery.FavoriteGalleryFragment;
import com.valravan.newcolorus.fragment.gallery.GalleryFragment;
import com.valravan.newcolorus.fragment.gallery.GalleryPage;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.widget.gallery.GalleryDetailDialog;
import com.valravan.newcolorus.widget.reply.ReplyDialog;
import com.valravan.newcolorus.dto.Reply;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Jobs E1-E3: the gallery tab, a work's detail and its comments, against the stand-in's seed users' works. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    /**
     * A new AppDriver per test, so no test sees another's screens or state.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** MainActivity after the startup dialogs, on the gallery tab. */
    private void openGallery() {
        // Order matters: the startup dialogs sit over the main screen, so the tab is clicked only
        // once they are closed.
        app.launchToMain();
        app.closeStartupDialogs();
        app.click(R.id.main_bottom_tab_maintabview_gallery);
        assertEquals(MainPage.GALLERY, app.mainPage());
    }

    @Test
    public void e1_browseGalleryByTabAndCategory() {
        openGallery();
        // the first tab is BEST: works liked twice or more (the seeds Hana and Leo)
        List<GalleryItem> best = works(page(BestGalleryFragment.class));
        waitForPictures(app, list(page(BestGalleryFragment.class)));
        System.out.println("E1 best " + names(best) + " " + app.report("e1-best"));
        assertEquals(8, best.size());
        for (GalleryItem w : best) assertTrue(w.getUserName(), w.getUserName().equals("Hana") || w.getUserName().equals("Leo"));


        // the right nav opens the categories; choosing the first library shows only its works, newest first
        app.click(R.id.main_navi_resizetextview_right);
        assertEquals(MainPage.GALLERY_CATEGORY, app.mainPage());
        System.out.println("E1 " + app.report("e1-category"));
        // Choosing a library leaves the category page and brings the gallery back. The next line
        // checks that before the pager is swiped.
        app.tapListItem(item -> ((com.valravan.newcolorus.dto.Library) item).getSeq() == 1);
        assertEquals(MainPage.GALLERY, app.mainPage());
        swipeTo(1);
        List<GalleryItem> flowers = works(page(DefaultGalleryFragment.class));
        waitForPictures(app, list(page(DefaultGalleryFragment.class)));
        System.out.println("E1 library 1 " + names(flowers) + " " + app.report("e1-library1"));
        // Newest first within library 1: file 13 down to file 1.
        assertEquals("[Leo#13, Hana#9, Joon#5, Mina#1]", names(flowers).toString());
    }

    @Test
    public void e1_galleryPagesOnScroll() {
        // another user has just published 30 works (second library): a page of the gallery (limit 30), the seeds' 16 on the next
        AppDriver.startStandIns();
        // A nanoTime suffix gives a guest id no earlier run has used, so this user has no works
        // before the loop.
        String sora = AppDriver.serverCall("/user/login", "login_type", 0, "guest_id", "sora-" + System.nanoTime()).optString("login_token");
        // Here i % 2 alternates canvases 211 and 212. Thirty uploads exactly fill the first page
        // of 30, so the seeds' works all fall on the next page.
        for (int i = 0; i < 30; i++) AppDriver.serverCall("/user/upload/colorcure", "login_token", sora, "canvas_seq", 211 + i % 2, "colorcure_file", AppDriver.workPng());
        openGallery();
        swipeTo(1);
        GalleryPage today = page(DefaultGalleryFragment.class);
        assertEquals(30, works(today).size());
        // scrolled to its end, the list asks for the next page
        ListView list = list(today);
        // setSelection alone does not lay out the rows. Measuring and laying out at the list's
        // current size applies it, so the last row is actually reached.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // 46 = 30 new works on the first page + the seeds' 16 on the next.
        assertTrue(app.waitUntil(() -> works(today).size() == 46, 20000));
        List<GalleryItem> all = works(today);
        waitForPictures(app, list);
        // Indices 26 to 33 span the page boundary: 26 to 29 are the last of the first page, 30 to
        // 33 the first of the next.
        System.out.println("E1 paged " + names(all.subList(26, 34)) + " " + app.report("e1-paged"));
        // Index 30 is the first work loaded by the second page.
        assertEquals("Leo", all.get(30).getUserName());
        // Index 45 is the last of the 46, the oldest seed work.
        assertEquals(1, all.get(45).getFileSeq());
    }

    @Test
    public void e2_workDetailLikeAuthorAndStart() {
        openGallery();
        GalleryItem leo = null;
        // The item is kept so that later asserts read the same object the list holds. If file 13
        // is not on the BEST tab, leo stays null and the assert on its like count fails.
        for (GalleryItem w : works(page(BestGalleryFragment.class))) if (w.getFileSeq() == 13) leo = w;
        tapWork(list(page(BestGalleryFragment.class)), 13);
        // the author's and start buttons lie below the picture: the user swipes up to them
        swipeDetailTo(app, detailPage(), R.id.gallery_detail_resizetextview_start);
        // they show their words (the pager's pages beside it, out of sight, are not reported)
        if (!AppDriver.visibleTexts(detailPage()).containsAll(List.of(word(R.string.gallery_detail_profile_view), word(R.string.gallery_detail_start)))) {
            fail(app.report("e2-detail"));
        }
        // Three likes before the click, so one like makes four.
        assertEquals(3, leo.getLikeCount());

        inDetail(R.id.gallery_detail_gallerydetailnaviiconcountview_like).performClick();
        // Same reference as leo: the like must change the listed item itself, not a copy.
        GalleryItem liked = leo;
        // shown at once, and kept by the server: the user's favourites now hold it
        assertTrue(liked.isLiked());
        assertEquals(4, liked.getLikeCount());
        // Read from the server, not the app, so this checks the like was stored and not only
        // drawn.
        assertTrue(app.waitUntil(() -> favourites().contains(13), 20000));

        // the author's profile
        app.click(detailPage().findViewById(R.id.gallery_detail_resizetextview_profile_view));
        // getNextStartedActivity removes and returns the oldest started intent. An earlier start
        // not taken off the queue would be returned here instead.
        android.content.Intent profile = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.valravan.newcolorus.activity.UserActivity", profile.getComponent().getClassName());
        // A missing user_seq extra reads as 0.
        assertEquals(leo.getUserSeq(), profile.getIntExtra("user_seq", 0));

        // start the same canvas: a free set, so the paint page opens on it
        app.click(detailPage().findViewById(R.id.gallery_detail_resizetextview_start));
        PaintJobsTest.waitForCanvas(app);
        PaintJobsTest.waitForPalette(app);
        System.out.println("E2 start " + app.report("e2-paint"));
    }

    @Test
    public void e3_commentsWriteDeleteReport() {
        openGallery();
        GalleryItem first = null;
        for (GalleryItem w : works(page(BestGalleryFragment.class))) if (w.getFileSeq() == 13) first = w;
        tapWork(list(page(BestGalleryFragment.class)), 13);
        inDetail(R.id.gallery_detail_gallerydetailnaviiconcountview_reply).performClick();
        assertTrue(app.waitUntil(() -> dialogOf(ReplyDialog.class) != null, 20000));
        ListView replies = (ListView) dialogOf(ReplyDialog.class).findViewById(R.id.dialog_reply_loadlistview);
        // One reply is there before any is written, from another user ("Lovely colours").
        assertTrue(app.waitUntil(() -> rows(replies) == 1, 20000));
        System.out.println("E3 " + app.report("e3-replies"));

        ((TextView) dialogOf(ReplyDialog.class).findViewById(R.id.dialog_reply_resizeedittext_wirte)).setText("Soft pastels");
        app.click(dialogOf(ReplyDialog.class).findViewById(R.id.dialog_reply_resizetextview_send));
        assertTrue(app.waitUntil(() -> rows(replies) == 2, 20000));
        System.out.println("E3 written " + app.report("e3-written"));
        // The same GalleryItem must count the new reply: 1 + 1.
        assertEquals(2, first.getReplyCount());

        // the user's own reply: delete
        app.tapListItem(r -> r instanceof Reply && "Soft pastels".equals(((Reply) r).getContent()));
        tapText(RuntimeEnvironment.getApplication().getString(R.string.reply_delete));
        // Confirms the delete; without it the row stays.
        app.answerDialog(true);
        assertTrue(app.waitUntil(() -> rows(replies) == 1, 20000));
        // another user's reply: report
        app.tapListItem(r -> r instanceof Reply && "Lovely colours".equals(((Reply) r).getContent()));
        tapText(RuntimeEnvironment.getApplication().getString(R.string.reply_report));
        app.answerDialog(true);
        // The reported reply leaves the list as well, so none remain.
        assertTrue(app.waitUntil(() -> rows(replies) == 0, 20000));
        assertEquals(0, first.getReplyCount());

        // the server kept it: opened again, the list holds neither
        app.click(dialogOf(ReplyDialog.class).findViewById(R.id.dialog_reply_iconview_close));
        inDetail(R.id.gallery_detail_gallerydetailnaviiconcountview_reply).performClick();
        // Waiting for a different ListView instance means the reopened dialog was built anew, not
        // the closed one still found.
        assertTrue(app.waitUntil(() -> dialogOf(ReplyDialog.class) != null && dialogOf(ReplyDialog.class).findViewById(R.id.dialog_reply_loadlistview) != replies, 20000));
        ListView again = (ListView) dialogOf(ReplyDialog.class).findViewById(R.id.dialog_reply_loadlistview);
        // The condition is always false, so this just lets two seconds pass for the reloaded list
        // to arrive. Its result is not used.
        app.waitUntil(() -> false, 2000);
        System.out.println("E3 again " + app.report("e3-again"));
        assertEquals(0, rows(again));
    }

    @Test
    public void e4_shareRewardOnThePublishPage() {
        // Instagram is on the device, so its tile takes a share (with the day's reward)
        android.content.Intent launcher = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android");
        // The resolve info makes the package manager answer Instagram's launcher intent, so the
        // app treats Instagram as installed.
        android.content.pm.ResolveInfo instagram = new android.content.pm.ResolveInfo();
        instagram.activityInfo = new android.content.pm.ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.mainactivity.MainActivity";
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, instagram);

        // a fill on the first canvas, then the publish page's share panel
        app.launchToMain();
        app.closeStartupDialogs();
        // Library 1 opens its canvases page, where canvas 111 is tapped.
        app.tapListItem(item -> ((com.valravan.newcolorus.dto.Library) item).getSeq() == 1);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS, 10000));
        app.readChats();
        PaintJobsTest.tapCanvas(app, 111);
        com.valravan.newcolorus.util.paint.PaintView paintView = PaintJobsTest.waitForCanvas(app);
        PaintJobsTest.pickColor(app, 5);
        PaintJobsTest.tapImage(app, paintView, 60, 60);
        app.click(R.id.paint_linearlayout_publish_panel);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.PUBLISH && AppDriver.onScreen(app.find(R.id.publish_iconview_change_action)), 20000));
        app.click(R.id.publish_iconview_change_action);
        android.support.v7.widget.RecyclerView targets = (android.support.v7.widget.RecyclerView) app.findOnScreen(v -> v instanceof com.valravan.newcolorus.widget.publish.PublishShareView);
        // The test takes position 2 as Instagram's tile; the package asserted on the share intent
        // depends on it.
        assertTrue(app.waitUntil(() -> targets.findViewHolderForAdapterPosition(2) != null, 10000));
        System.out.println("E4 " + app.report("e4-share"));

        // Gold is read before the tap, so the reward is checked as a difference of exactly 5.
        int gold = com.valravan.newcolorus.dto.user.MyUser.getInstance().getGold();
        View tile = targets.findViewHolderForAdapterPosition(2).itemView;
        // The tile itself, else its first direct child with a click listener. If neither has one,
        // icon stays null and the click throws.
        View icon = tile.hasOnClickListeners() ? tile : null;
        for (int i = 0; icon == null && tile instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) tile).getChildCount(); i++) {
            if (((android.view.ViewGroup) tile).getChildAt(i).hasOnClickListeners()) icon = ((android.view.ViewGroup) tile).getChildAt(i);
        }
        icon.performClick();
        // the reward (5 gold a share, 3 a day), then the image goes to Instagram
        assertTrue(app.waitUntil(() -> com.valravan.newcolorus.dto.user.MyUser.getInstance().getGold() == gold + 5, 20000));
        // Taken after the reward so the share intent is the next started activity.
        android.content.Intent share = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("E4 shared " + app.report("e4-shared") + " " + share);
        assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertTrue(share.getParcelableExtra(android.content.Intent.EXTRA_STREAM) != null);
    }

    // ----- helpers

    /** The app's string with this id, as a user reads it. */
    static String word(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps a text once it is shown (the option list comes in after the tap on a reply). */
    private void tapText(String text) {
        // clickText throws AssertionError while the text is absent. Catching it turns each try
        // into a poll until 10 seconds pass.
        assertTrue(text, app.waitUntil(() -> {
            try {
                app.clickText(text);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        }, 10000));
    }

    /** Swipes the gallery's pager to a tab (0 best, 1 today, 2 favourite). */
    private void swipeTo(int tab) {
        ((ViewPager) app.find(R.id.gallery_viewpager)).setCurrentItem(tab);
        // Lets the pager's pending work run before any page is looked up.
        app.idle();
    }

    private GalleryPage page(Class<? extends GalleryPage> type) {
        return page(app, type);
    }

    /** The gallery's page fragment of this type, once the pager has made it. */
    static GalleryPage page(AppDriver app, Class<? extends GalleryPage> type) {
        // The wait's result is ignored. The null check below fails with the page's name instead.
        app.waitUntil(() -> find(((FragmentActivity) app.current).getSupportFragmentManager().getFragments(), type) != null, 20000);
        Fragment f = find(((FragmentActivity) app.current).getSupportFragmentManager().getFragments(), type);
        if (f == null) throw new AssertionError("no gallery page " + type.getSimpleName());
        return (GalleryPage) f;
    }

    /** The fragment of this type among these and their children. */
    static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return f;
            // getChildFragmentManager throws on a fragment with no host, so unattached fragments
            // are not searched. The search is depth first and returns the first match.
            Fragment child = f.getHost() == null ? null : find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static ListView list(GalleryPage page) {
        // Needs the page's view, so it only works once the fragment has made it.
        return (ListView) page.getView().findViewById(R.id.gallery_manage_loadlistview);
    }

    private List<GalleryItem> works(GalleryPage page) {
        return works(app, page);
    }

    /** The works the gallery page of this type lists, once it has loaded them. */
    static List<GalleryItem> works(AppDriver app, Class<? extends GalleryPage> type) {
        return works(app, page(app, type));
    }

    static List<GalleryItem> works(AppDriver app, GalleryPage page) {
        List<GalleryItem> out = new ArrayList<>();
        // If nothing loads within 20 seconds, the wait's result is ignored and an empty list comes
        // back.
        app.waitUntil(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() > 0, 20000);
        ListView list = list(page);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Each row holds up to three works. They are flattened in row order, and rows of other
            // types are skipped.
            if (o instanceof GalleryWrapper.GalleryWrap) for (GalleryWrapper.GalleryItem g : ((GalleryWrapper.GalleryWrap) o).getItems()) out.add(g.getItem());
        }
        return out;
    }

    private static List<String> names(List<GalleryItem> works) {
        List<String> out = new ArrayList<>();
        for (GalleryItem w : works) out.add(w.getUserName() + "#" + w.getFileSeq());
        return out;
    }

    /** Taps the thumbnail of a work in the gallery grid and waits for its detail. */
    private void tapWork(ListView list, int fileSeq) {
        tapWork(app, list, w -> w.getFileSeq() == fileSeq);
        // Both the detail pager on screen and its shown page are needed before the picture can be
        // checked.
        assertTrue(app.waitUntil(() -> AppDriver.onScreen(inDetail(R.id.gallery_detail_basicviewpager)) && detailPage() != null, 20000));
        shownDetail(app);
    }

    /** Taps the thumbnail of the first work that passes the test in a gallery list (rows of up to three works), once the pictures show. */
    static void tapWork(AppDriver app, ListView list, java.util.function.Predicate<GalleryItem> which) {
        waitForPictures(app, list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (!(o instanceof GalleryWrapper.GalleryWrap)) continue;
            GalleryWrapper.GalleryWrap wrap = (GalleryWrapper.GalleryWrap) o;
            for (int slot = 0; slot < wrap.getItems().size(); slot++) {
                if (!which.test(wrap.getItems().get(slot).getItem())) continue;
                View row = AppDriver.scrolledRow(list, i);
                // For example, slot 1 of a row whose type is named X gives
                // "content_gallery_iconview_x_second". Only slots 0 to 2 have names.
                String name = "content_gallery_iconview_" + wrap.getType().name().toLowerCase() + "_" + new String[]{"first", "second", "third"}[slot];
                View cell = row.findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName()));
                // a user taps the picture as shown on the screen
                app.click(cell);
                return;
            }
        }
        // Reached when no listed work passes the test.
        throw new AssertionError("no work listed that the test passes");
    }

    /**
     * Waits until the pictures a user taps in the list's rows have loaded, as a user sees the
     * works, and those of the pages its pager keeps beside it; reports the screen if they do not.
     */
    static void waitForPictures(AppDriver app, android.view.ViewGroup list) {
        View pages = list;
        while (!(pages instanceof ViewPager) && pages.getParent() instanceof View) pages = (View) pages.getParent();
        View shown = pages instanceof ViewPager ? pages : list;
        if (!app.waitUntil(() -> AppDriver.drawFrame(list) && list.getChildCount() > 0 && picturesDrawn(shown), 20000)) fail("pictures not shown: " + app.report("no-pictures"));
    }

    private static boolean picturesDrawn(View v) {
        // A hidden subtree never blocks the wait.
        if (v.getVisibility() != View.VISIBLE) return true;
        // Only pictures with a click listener, the ones a user taps, are checked.
        if (v instanceof com.valravan.newcolorus.common.widget.loadimage.LoadImageView && v.hasOnClickListeners()) return AppDriver.tappable(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (!picturesDrawn(((android.view.ViewGroup) v).getChildAt(i))) return false;
        }
        return true;
    }

    /** The shown page of the work's detail dialog, once its picture has loaded; reports the screen if it does not. */
    static View shownDetail(AppDriver app) {
        // A one-element array because the lambda cannot assign a local.
        View[] page = new View[1];
        boolean shown = app.waitUntil(() -> {
            Fragment f = find(((FragmentActivity) app.current).getSupportFragmentManager().getFragments(), GalleryDetailDialog.class);
            if (f == null || ((GalleryDetailDialog) f).getDialog() == null) return false;
            ViewPager pager = ((GalleryDetailDialog) f).getDialog().findViewById(R.id.gallery_detail_basicviewpager);
            if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) return false;
            page[0] = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
            View picture = page[0] == null ? null : page[0].findViewById(R.id.gallery_detail_squareloadimageview_img);
            // Shown, drawn and tappable, so a click on the picture lands as a user's would.
            return AppDriver.onScreen(picture) && AppDriver.drawFrame(picture) && AppDriver.tappable(picture);
        }, 20000);
        if (!shown) fail("work detail not shown: " + app.report("no-detail"));
        return page[0];
    }

    /** Swipes the work's detail up, as a user does to reach the buttons below its picture, until the view is in sight. */
    static void swipeDetailTo(AppDriver app, View page, int id) {
        View detail = page.findViewById(R.id.gallery_detail_gallerydetailview);
        float x = detail.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // All four events share down time t. The drag goes from y 1100 to y 300, 800 pixels up in
        // 60 ms; the points are absolute in the detail view.
        detail.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 1100, 0));
        detail.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x, 800, 0));
        detail.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, x, 500, 0));
        detail.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, 300, 0));
        View target = page.findViewById(id);
        // getGlobalVisibleRect is true once any part of the view is on screen.
        if (!app.waitUntil(() -> app.drawFrame() && target.getGlobalVisibleRect(new android.graphics.Rect()), 10000)) fail("not in sight: " + app.report("no-swipe"));
    }

    /** The dialog a dialog fragment of this type shows, or null. */
    private android.app.Dialog dialogOf(Class<? extends android.support.v4.app.DialogFragment> type) {
        Fragment f = find(((FragmentActivity) app.current).getSupportFragmentManager().getFragments(), type);
        // Null also while the fragment exists but has not made its dialog yet.
        return f == null ? null : ((android.support.v4.app.DialogFragment) f).getDialog();
    }

    private View inDetail(int id) {
        android.app.Dialog d = dialogOf(GalleryDetailDialog.class);
        return d == null ? null : d.findViewById(id);
    }

    /** The shown page of the detail dialog's pager. */
    private View detailPage() {
        ViewPager pager = (ViewPager) inDetail(R.id.gallery_detail_basicviewpager);
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) return null;
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static int rows(ListView list) {
        int n = 0;
        // Null entries in the adapter are not counted.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) != null) n++;
        return n;
    }

    /** The works the user has liked, as the server lists them (USER_GET_GALLERY, favourites). */
    private static List<Integer> favourites() {
        org.json.JSONArray list = AppDriver.serverCall("/user/get/gallery", "login_token", com.valravan.newcolorus.dto.user.MyUser.getInstance().getLoginToken(),
                "select_type", 2).optJSONArray("favorite_list");
        List<Integer> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) out.add(list.optJSONObject(i).optInt("file_seq"));
        return out;
    }
}
