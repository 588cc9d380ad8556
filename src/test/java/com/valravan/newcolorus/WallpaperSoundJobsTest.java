package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valravan.newcolorus.activity.MainWebActivity;
import com.valravan.newcolorus.activity.MakeSingleWallpaperActivity;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasWrapper;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.ShareInfo;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.MusicInfo;
import com.valravan.newcolorus.manager.BackgroundMusicManager;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.publish.PublishShareView;
import com.valravan.newcolorus.widget.slide.SlideActionButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import standin.StandIns;

/** Areas M, T and Q1: wallpapers, sound effects, the healing music player, the push token and topics, sharing a finished work. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSoundJobsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first shown view under root whose tag (under key, or the plain tag for key 0) passes the test. */
    static View tagged(View root, int key, Predicate<Object> which) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Key 0 selects the plain tag; any other key is looked up as a keyed tag.
        if (which.test(key == 0 ? root.getTag() : root.getTag(key))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tagged(((ViewGroup) root).getChildAt(i), key, which);
                if (found != null) return found;
            }
        }
        return null;
    }

    void tap(java.util.function.Supplier<View> find) {
        // the page may still be building its rows: the user taps the one shown once its picture is there
        assertTrue("nothing to tap", app.waitUntil(() -> find.get() != null && AppDriver.tappable(find.get()), 30000));
        app.click(find.get());
        app.advance(1000);
    }

    /** Opens the drawer with the navigation's left button (it slides in on drawn frames). */
    void openDrawer() {
        app.openDrawer();
    }

    /** The library page's library of this seq, opened as a user taps it. */
    void openLibrary(int seq) {
        app.tapListItem(item -> item instanceof Library && ((Library) item).getSeq() == seq);
        // the library's tap animation ends, then its canvases open
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS, 20000));
        app.advance(1500);
    }

    /** Taps the download tile of a canvas set on the canvas page. */
    void tapDownloadTile(int setSeq) {
        tap(() -> tagged(app.current.getWindow().getDecorView(), R.id.list_item, tag -> tag instanceof CanvasWrapper.CanvasItem
                && ((CanvasWrapper.CanvasItem) tag).getType() == CanvasWrapper.CanvasItem.CanvasItemType.DOWNLOAD
                && ((CanvasWrapper.CanvasItem) tag).getCanvas().getCanvasSetSeq() == setSeq));
        app.advance(1500);
    }

    static File[] wallpapers() {
        // listFiles gives null when the ColorUs folder does not exist yet. That case is returned
        // as an empty array, so a count of 0 means nothing was saved.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ColorUs");
        File[] files = dir.listFiles((d, name) -> name.startsWith("WALLPAPER_") && name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    static boolean mediaScanned(File file) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only the paths are compared, so the scan broadcast matches the file whatever else
            // its Uri carries.
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(file).getPath().equals(i.getData().getPath())) return true;
        }
        return false;
    }

    @Test
    public void finishedCanvasesMakeACollageAndASingleWallpaperSavedAsPictures() {
        app.launchToMain();
        app.closeStartupDialogs();
        // The write permission is granted before any save, so the save goes through without asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // both canvases of the Cat set are finished and published, as the publish job leaves them
        for (int seq : new int[]{211, 212}) {
            Canvas2 canvas = GameDatabase.getInstance().getCanvas(seq);
            canvas.setThumbPath("/works/" + seq + ".png");
            canvas.setFilePath("/works/" + seq + ".png");
            canvas.setRegDate("2026-01-01 00:00:00");
            GameDatabase.getInstance().updateCanvasPublish(canvas);
        }
        int gold = MyUser.getInstance().getMyGoldCount();
        openLibrary(2);

        // the collage of the whole set: 50 gold, made on the wallpaper page from the works with the masks
        tapDownloadTile(21);
        app.click(R.id.purchase_roundedcornerframelayout_money);
        assertTrue(app.report("wallpaper"), app.waitUntil(() -> app.mainPage() == MainPage.WALLPAPER, 20000));
        // The collage costs 50 gold.
        assertEquals(gold - 50, MyUser.getInstance().getMyGoldCount());
        LoadImageView image = (LoadImageView) app.find(R.id.wallpaper_loadimageview_img);
        assertTrue(app.report("wallpaper-made"), app.waitUntil(() -> image.getBitmap() != null, 30000));
        app.click(R.id.wallpaper_iconview_save);
        assertEquals(str(R.string.wallpaper_saved), app.dialogMessage());
        File[] saved = wallpapers();
        assertEquals(1, saved.length);
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getPath());
        // The collage is saved at 720 × 1280.
        assertEquals(720, collage.getWidth());
        assertEquals(1280, collage.getHeight());
        assertTrue(mediaScanned(saved[0]));
        app.answerDialog(true);
        app.advance(1500);
        assertEquals(MainPage.CANVAS, app.mainPage());

        // a single wallpaper: 15 gold, cropped from one work in its own screen
        tapDownloadTile(21);
        app.click(R.id.purchase_roundedcornerframelayout_ad);
        assertTrue(app.waitUntil(() -> app.followStartedActivity() instanceof MakeSingleWallpaperActivity, 20000));
        Activity single = app.current;
        // 65 = the collage's 50 + the single wallpaper's 15.
        assertEquals(gold - 65, MyUser.getInstance().getMyGoldCount());
        // Save is tapped again each round until the saved message appears, since the crop may not
        // be ready at the first tap.
        assertTrue(app.waitUntil(() -> {
            app.click(R.id.wallpaper_single_iconview_save);
            return str(R.string.wallpaper_saved).equals(app.dialogMessage());
        }, 30000));
        // Two files are now saved: the collage and the single wallpaper.
        assertEquals(2, wallpapers().length);
        app.answerDialog(true);
        assertTrue(single.isFinishing());
    }

    @Test
    public void tapsPlayTheirEffectUntilTheSettingTurnsEffectsOff() {
        app.launchToMain();
        app.closeStartupDialogs();
        // soundPool is private, so it is read by reflection to check its plays through the shadow.
        ShadowSoundPool pool = shadowOf((SoundPool) field(SoundManager.getInstance(), "soundPool"));
        openDrawer();
        // a sound's first tap loads it and plays it once loaded; later taps play it at once
        pool.notifyResourceLoaded(R.raw.button_tap, true);
        assertTrue(pool.wasResourcePlayed(R.raw.button_tap));

        tap(() -> tagged(app.current.getWindow().getDecorView(), 0, tag -> tag == SlideActionButton.SlideActionButtonType.SETTING));
        assertTrue(app.waitUntil(() -> app.find(R.id.setting_settingitemview_effect) != null, 10000));
        SwitchCompat effect = (SwitchCompat) app.find(R.id.setting_settingitemview_effect).findViewById(R.id.setting_switchcompat);
        assertTrue(effect.isChecked());
        effect.performClick();
        assertFalse(AppPreferences.isEffect());
        // Plays recorded so far are cleared, so the next check only sees taps made with effects
        // off.
        pool.clearPlayed();
        // the sound is played on the main loop's next turn, after the display's next frame
        tap(() -> app.find(R.id.setting_settingitemview_terms));
        assertFalse(pool.wasResourcePlayed(R.raw.button_tap));

        effect.performClick();
        assertTrue(AppPreferences.isEffect());
        tap(() -> app.find(R.id.setting_settingitemview_terms));
        assertTrue(pool.wasResourcePlayed(R.raw.button_tap));
    }

    static boolean musicPlaying() {
        return ((android.media.MediaPlayer) field(BackgroundMusicManager.getInstance(), "player")).isPlaying();
    }

    /** Taps a player button and lets the app's clock run (its action comes after a 400 ms click animation) until done holds. */
    void press(int id, java.util.function.BooleanSupplier done) {
        app.click(id);
        // This runs at most 20 × 50 ms = 1 s of clock and stops early once done holds. That leaves
        // room for the 400 ms animation.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) app.advance(50);
    }

    /** Lets the app's clock run until the next track has started playing. */
    void untilNextTrackPlays() {
        int index = MusicInfo.getInstance().getCurrentIndex();
        // This runs at most 40 × 50 ms = 2 s of clock. It needs both a new index and the player
        // running, because a track that is between tracks shows the new index before it plays.
        for (int i = 0; i < 40 && (MusicInfo.getInstance().getCurrentIndex() == index || !musicPlaying()); i++) app.advance(50);
    }

    @Test
    public void healingMusicPlaysPausesMovesOnRepeatsAndKeepsPlayingAcrossScreens() {
        app.launchToMain();
        app.closeStartupDialogs();
        openDrawer();
        TextView title = (TextView) app.find(R.id.slide_player_resizetextview_title);
        // healing music is on from the first start: the main screen plays it, each track a second here
        untilNextTrackPlays();
        int index = MusicInfo.getInstance().getCurrentIndex();
        assertEquals(MusicInfo.trackTitles[index], title.getText().toString());

        press(R.id.slide_player_iconview_play_puase, () -> !musicPlaying());
        assertFalse(musicPlaying());
        assertEquals(MusicInfo.Stats.PAUSE, MusicInfo.getInstance().getStatus());
        // 1200 ms is longer than a one-second track, so a paused player that moved on would show
        // here.
        app.advance(1200);
        assertFalse(musicPlaying());
        press(R.id.slide_player_iconview_play_puase, WallpaperSoundJobsTest::musicPlaying);
        assertTrue(musicPlaying());
        assertEquals(MusicInfo.trackTitles[index], title.getText().toString());

        // at the track's end the next one starts
        int next = (index + 1) % MusicInfo.trackTitles.length;
        untilNextTrackPlays();
        assertEquals(MusicInfo.trackTitles[next], title.getText().toString());
        assertEquals(next, AppPreferences.getHealingMusicPosition());
        // with repeat on, the track starts again instead
        app.click(R.id.slide_player_iconview_repeat);
        assertTrue(AppPreferences.isRepeatHealingMusic());
        // After 1200 ms the track has ended. With repeat on, the same title must be playing again.
        app.advance(1200);
        assertTrue(app.waitUntil(WallpaperSoundJobsTest::musicPlaying, 3000));
        assertEquals(MusicInfo.trackTitles[next], title.getText().toString());

        // the playlist lists the tracks and closes again
        app.click(R.id.slide_player_iconview_list);
        // The clock is advanced inside the condition because the playlist dialog only comes in as
        // time runs.
        assertTrue(app.waitUntil(() -> { app.advance(100); if (app.frontDialog() == null) return false;
            java.util.List<String> shown = AppDriver.visibleTexts(app.frontDialog().getWindow().getDecorView());
            return shown.contains(str(R.string.player_playlist)) && java.util.Arrays.stream(MusicInfo.trackTitles).anyMatch(shown::contains); }, 5000));
        app.click(R.id.large_title_roundedcornertextview_close);
        assertTrue(app.waitUntil(() -> { app.advance(100); return app.frontDialog() == null; }, 5000));

        // another screen of the app (the FAQ page from the settings) keeps it playing; leaving the app pauses it
        tap(() -> tagged(app.current.getWindow().getDecorView(), 0, tag -> tag == SlideActionButton.SlideActionButtonType.SETTING));
        assertTrue(app.waitUntil(() -> app.find(R.id.setting_settingitemview_faq) != null, 10000));
        app.click(R.id.setting_settingitemview_faq);
        assertTrue(app.followStartedActivity() instanceof MainWebActivity);
        assertTrue(app.waitUntil(WallpaperSoundJobsTest::musicPlaying, 3000));
        // Pausing the activity through its controller is the app leaving the foreground.
        app.controllerOf(app.current).pause();
        app.advance(1200);
        assertFalse(musicPlaying());
    }

    @Test
    public void loginSendsThePushTokenAndSubscribesToLanguageAndZoneTopics() {
        app.launchToMain();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, StandIns.game.pushId(MyUser.getInstance().getUserSeq()));
        // The topics are the device's language code and the region index written as a string.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(DeviceInfo.getLanguageCode()));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(String.valueOf(DateInfo.getRegionIndex())));
    }

    /** The first clickable view at or under v. */
    static View clickable(View v) {
        if (v.isClickable()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aFinishedWorkGoesToOtherAppsThroughTheChooserAsAFileProviderImage() throws Exception {
        app.launchToMain();
        app.closeStartupDialogs();
        openLibrary(2);
        tap(() -> tagged(app.current.getWindow().getDecorView(), R.id.list_item, tag -> tag instanceof CanvasWrapper.CanvasItem
                && ((CanvasWrapper.CanvasItem) tag).getType() == CanvasWrapper.CanvasItem.CanvasItemType.CANVAS
                && ((CanvasWrapper.CanvasItem) tag).getItem().getCanvasSeq() == 211));
        // a work is published once something is painted on it
        PaintJobsTest.tapImage(app, PaintJobsTest.waitForCanvas(app), 60, 60);
        app.click(R.id.paint_linearlayout_publish_panel);
        if (!app.waitUntil(() -> app.mainPage() == MainPage.PUBLISH && app.frontDialog() == null, 30000)) fail(app.report("publish"));
        app.advance(1000);

        // the share page of the publish screen: "other apps" opens the system chooser
        app.click(R.id.publish_iconview_change_action);
        PublishShareView share = (PublishShareView) AppDriver.findShown(app.current.getWindow().getDecorView(), PublishShareView.class);
        // The "other apps" entry sits at ETC's ordinal in the share list. It is scrolled to first
        // because findViewHolderForAdapterPosition gives null for a position that is not laid out.
        int other = ShareInfo.ShareAppType.ETC.ordinal();
        share.scrollToPosition(other);
        app.advance(500);
        tap(() -> clickable(share.findViewHolderForAdapterPosition(other).itemView));
        Intent chooser = shadowOf(app.current).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries is_other_activity set to true.
        assertTrue(chooser.getBooleanExtra("is_other_activity", false));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.valravan.newcolorus.fileprovider", image.getAuthority());
        // Opening the Uri through the content resolver shows that the file provider serves an
        // image that decodes.
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }
}
