package com.valravan.newcolorus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * Drives the app as a user and the host would: starts the stand-ins, launches the launcher
 * activity, follows the activities the app starts, clicks views and dialog buttons, and reports or
 * saves what is on screen. Everything shown is what the app's own classes did.
 */
public class AppDriver {
    public Activity current;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    public static void startStandIns() {
        // The host plays any sound the app opens: Robolectric's media player needs to be told how
        // long a clip is, as a device would know from the file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            StandIns.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Launches the launcher activity and follows the splash's hand-over. */
    public Activity launch() {
        startStandIns();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        return current;
    }

    /**
     * From the launcher to MainActivity as a new guest would: splash, guest login (the warning
     * confirmed), the tutorial skipped. Returns MainActivity on its first page.
     */
    public Activity launchToMain() {
        launch();
        advance(2000);
        followStartedActivity();
        click(R.id.login_iconview_guest_login);
        answerDialog(true);
        if (!waitUntil(() -> followStartedActivity() != null, 20000)) throw new AssertionError("login did not finish");
        if (current instanceof com.valravan.newcolorus.activity.TutorialActivity) {
            click(R.id.tutorial_roundedcornertextview_skip);
            if (!waitUntil(() -> { advance(600); return followStartedActivity() != null; }, 10000)) throw new AssertionError("tutorial did not end");
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<?> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            current = controller.get();
            idle();
            return current;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the next activity the app asked for, if any; returns it or null. */
    public Activity followStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null && current != null) next = shadowOf(current).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Runs the main looper and lets background work (server calls) finish, in real time. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
        return condition.getAsBoolean();
    }

    /** Advances the app's clock (delayed posts, animations) by the given time. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public View find(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.findViewById(id);
            if (v != null) return v;
        }
        return current.findViewById(id);
    }

    public void click(int id) {
        View v = find(id);
        if (v == null) throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        v.performClick();
        idle();
    }

    /** Presses the positive or negative button of the dialog in front. */
    public void answerDialog(boolean positive) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) throw new AssertionError("no alert dialog in front");
        ((AlertDialog) dialog).getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    public String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The main page MainActivity shows, or null for another activity. */
    public Object mainPage() {
        try {
            Method m = current.getClass().getDeclaredMethod("getCurrentPage");
            m.setAccessible(true);
            return m.invoke(current);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of the shown text views, in view order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    /** Saves the current screen as target/screens/name.png and returns a one-line report of it. */
    public String report(String name) {
        View root = current.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) root = dialog.getWindow().getDecorView();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Object page = mainPage();
        return current.getClass().getSimpleName() + (page == null ? "" : " [" + page + "]")
                + " texts=" + visibleTexts(root) + " -> target/screens/" + name + ".png";
    }
}
