package com.valravan.newcolorus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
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
 * saves what is on screen. Everything shown is what the app's own classes did. As a test's rule,
 * it closes the app after each test.
 */
public class AppDriver extends org.junit.rules.ExternalResource {
    public Activity current;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    private static Object animationsClearedFor;

    /** Starts the stand-ins with the maker's notice banner off: it pops up at its own time after the start-up popups. */
    public static void noNoticeBanner() {
        startStandIns();
        ((standin.PartnerServer) standin.StandIns.handler(standin.PartnerServer.HOST)).setUiFlag("0");
    }

    public static void startStandIns() {
        // The host plays any sound the app opens: Robolectric's media player needs to be told how
        // long a clip is, as a device would know from the file. The tutorial's tune, the one clip the
        // app loops, is given an hour: Robolectric's player doubles its pending events each time a
        // looping clip restarts, which a long tutorial would not survive.
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        org.robolectric.shadows.util.DataSource tune = org.robolectric.shadows.util.DataSource.toDataSource(
                "raw@" + RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.epiphany).getStartOffset());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(dataSource.equals(tune) ? 3_600_000 : 1000, 0));
        // The display's frames come one frame time apart on the app's clock, as on a device; left
        // unpaused, Robolectric advances the clock at each frame request, and an endless animation
        // (the login screen's bounce) then never lets the looper go idle.
        ShadowChoreographer.setPaused(true);
        // nineoldandroids keeps running animations in static lists and schedules a frame only when
        // they are empty; an earlier test in this JVM left some there whose frame message went with
        // that test's looper, so no animation would get a frame again.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        // Each test gets a new application and an emptied main looper, but nineoldandroids keeps
        // its running animators in static lists and then waits for a frame message the emptied
        // looper no longer holds: its animations would never run again. A new test starts clean.
        if (animationsClearedFor != RuntimeEnvironment.getApplication()) {
            com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
            animationsClearedFor = RuntimeEnvironment.getApplication();
        }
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
        return guestToMain();
    }

    /** From the splash just launched, the rest of launchToMain. */
    public Activity guestToMain() {
        advance(2000);
        followStartedActivity();
        waitUntilShown(R.id.login_iconview_guest_login, 60000);
        click(R.id.login_iconview_guest_login);
        answerDialog(true);
        return loggedInToMain();
    }

    /** Once a login is under way: waits for it to finish and skips the tutorial if it comes. Returns MainActivity on its first page. */
    public Activity loggedInToMain() {
        if (!waitUntil(() -> followStartedActivity() != null, 60000)) throw new AssertionError("login did not finish");
        if (current instanceof com.valravan.newcolorus.activity.TutorialActivity) {
            click(R.id.tutorial_roundedcornertextview_skip);
            if (!waitUntil(() -> { advance(600); return followStartedActivity() != null; }, 60000)) throw new AssertionError("tutorial did not end");
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // the system pauses the activity in front before the new one comes in
            if (current != null && !current.isFinishing() && !paused.contains(controllerOf(current))) {
                paused.add(controllerOf(current));
                controllerOf(current).pause();
            }
            ActivityController<?> controller = Robolectric.buildActivity(cls, intent).setup();
            // as the system does once the new one is in front, an activity that finished is
            // paused, stopped and destroyed (its music stops, its receivers go)
            for (ActivityController<?> c : controllers) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
            }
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

    /**
     * Runs the next IntentService the app started (e.g. from a broadcast receiver) as the system
     * would: created, then handed its intent. Returns the service or null.
     */
    @SuppressWarnings("unchecked")
    public static android.app.IntentService runStartedService() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (next == null) return null;
        try {
            Class<? extends android.app.IntentService> cls = (Class<? extends android.app.IntentService>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildIntentService(cls, next).create().handleIntent().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The started activities that another has paused by coming in front, until they are resumed. */
    private final List<ActivityController<?>> paused = new ArrayList<>();

    /** Runs the main looper and lets background work (server calls) finish, in real time. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        resumeBelowFinished();
    }

    /**
     * As the system does when the activity in front finishes and starts none of the app's own:
     * the activity below it resumes and comes in front, and the finished one is stopped and
     * destroyed.
     */
    private void resumeBelowFinished() {
        if (current == null || !current.isFinishing()) return;
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) return;
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> below = controllers.get(i);
            if (below.get().isFinishing() || below.get().isDestroyed()) continue;
            ActivityController<?> finished = controllerOf(current);
            if (!paused.remove(finished)) finished.pause();
            if (paused.remove(below)) below.resume();
            current = below.get();
            finished.stop().destroy();
            idle();
            return;
        }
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

    /** Waits until the condition holds, then reports the screen as it has settled; fails with that report if it never held. */
    public void awaitScreen(String name, BooleanSupplier condition, long timeoutMillis) {
        boolean held = waitUntil(condition, timeoutMillis);
        String report = report(name);
        if (!held) throw new AssertionError(report);
    }

    /**
     * Advances the app's clock (delayed posts, animations) by the given time, one display frame at
     * a time: Robolectric gives one frame per clock step, so a single long step would leave an
     * animation that starts in it at its first frame (a dialog's panel still a screen below).
     */
    public void advance(long millis) {
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        for (long t = 0; t < millis; t += frame) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, millis - t)));
    }

    public View find(int id) {
        Dialog dialog = frontDialog();
        if (dialog != null) {
            View v = dialog.findViewById(id);
            if (v != null) return v;
        }
        return current.findViewById(id);
    }

    public void click(int id) {
        // a view still coming in (a dialog that opens after the last tap) is waited for, as a user would
        if (find(id) == null) waitUntil(() -> find(id) != null, 20000);
        View v = find(id);
        if (v == null) throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        click(v);
    }

    /**
     * Taps the view as a user would: only when it is shown with a size, draws something and at
     * least half of it lies on the screen inside its parents, once scrolled to.
     */
    public void click(View v) {
        // a user taps only what is shown with a size on the screen, as laid out at the display's next frame
        if (v.getRootView().isLayoutRequested()) advance(ShadowChoreographer.getFrameDelay().toMillis());
        String name = v.getId() > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
        // a picture still on its way (a canvas, a work) or a panel still sliding in is waited for, as a user would
        if (!tappable(v) || !mostlySeen(v)) waitUntil(() -> tappable(v) && mostlySeen(v), 20000);
        if (!tappable(v)) throw new AssertionError("not tappable: " + name + " " + v.getWidth() + "x" + v.getHeight());
        if (!mostlySeen(v)) {
            Rect seen = new Rect();
            v.getGlobalVisibleRect(seen);
            throw new AssertionError("cut off: " + name + " " + v.getWidth() + "x" + v.getHeight() + ", on screen " + seen.toShortString() + " of " + report("cut-off-" + name));
        }
        v.performClick();
        idle();
    }

    /** Whether at least half of the view lies on the screen inside its parents, once scrolled to as a user would. */
    static boolean mostlySeen(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Rect seen = new Rect();
        return v.getGlobalVisibleRect(seen) && 2L * seen.width() * seen.height() >= (long) v.getWidth() * v.getHeight();
    }

    static boolean tappable(View v) {
        return onScreen(v) && v.getWidth() > 0 && v.getHeight() > 0 && drawsSomething(v);
    }

    /** Whether the view draws any pixel that is not transparent (a picture, a background or text). */
    static boolean drawsSomething(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] px = new int[v.getWidth() * v.getHeight()];
        b.getPixels(px, 0, v.getWidth(), 0, 0, v.getWidth(), v.getHeight());
        for (int p : px) if ((p >>> 24) != 0) return true;
        return false;
    }

    /** Presses the positive or negative button of the dialog in front. */
    public void answerDialog(boolean positive) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) throw new AssertionError("no alert dialog in front");
        ((AlertDialog) dialog).getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // the button's answer and the dismissal come as messages after the tap
        waitUntil(() -> !dialog.isShowing(), 5000);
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
        if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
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
        Dialog dialog = frontDialog();
        // a panel still to come in from a screen away, or still sliding, is waited for until it stands still, as a user would
        for (int i = 0; i < 300 && dialog != null; i++) {
            View window = dialog.getWindow().getDecorView();
            float before = motion(window, window);
            advance(ShadowChoreographer.getFrameDelay().toMillis());
            if (motion(window, window) == before) break;
        }
        // a window shown since the last frame is laid out and drawn at the display's next frame
        if (root.isLayoutRequested() || (dialog != null && dialog.getWindow().getDecorView().isLayoutRequested())) {
            advance(ShadowChoreographer.getFrameDelay().toMillis());
        }
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            // the dialog's window over the activity's, dimmed behind and centred as a dialog shows
            root = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
            root.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Object page = mainPage();
        return current.getClass().getSimpleName() + (page == null ? "" : " [" + page + "]")
                + (dialog == null ? "" : " dialog=" + dialogName(dialog))
                + " texts=" + visibleTexts(root) + " -> target/screens/" + name + ".png";
    }

    /**
     * How far the shown views under v are moved from their places, all told (it changes while a
     * panel slides), or NaN while one is still moved by a quarter of the window (a panel yet to come in).
     */
    private static float motion(View v, View window) {
        if (v.getVisibility() != View.VISIBLE) return 0;
        if (Math.abs(v.getTranslationY()) * 4 >= window.getHeight() || Math.abs(v.getTranslationX()) * 4 >= window.getWidth()) return Float.NaN;
        float moved = Math.abs(v.getTranslationX()) + Math.abs(v.getTranslationY());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) moved += motion(((ViewGroup) v).getChildAt(i), window);
        }
        return moved;
    }

    /** The showing dialog in front of the current activity (the latest shown), or null. */
    public Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (!d.isShowing()) continue;
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (c == current || !(c instanceof Activity)) return d;
        }
        return null;
    }

    /** The dialog fragment's class that shows a dialog, else the dialog's own class. */
    private String dialogName(Dialog dialog) {
        if (current instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == dialog) return f.getClass().getSimpleName();
            }
        }
        return dialog.getClass().getSimpleName();
    }

    /**
     * Answers the outside activity (sign-in, Facebook login, gallery, camera) that the current
     * activity or one of its fragments started for a result, as that activity would on finishing:
     * with the result code and the data that answer makes from the request's intent (null for
     * none). Returns the request's intent.
     */
    public Intent returnResult(int resultCode, java.util.function.Function<Intent, Intent> answer) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] found = {null};
        boolean started = waitUntil(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next;
            while ((next = shadowOf(current).getNextStartedActivityForResult()) != null) {
                // plain starts are listed here too, with no request code
                if (next.requestCode >= 0) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, 10000);
        if (!started) throw new AssertionError("nothing was started for a result");
        org.robolectric.shadows.ShadowActivity.IntentForResult request = found[0];
        Intent listed = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (listed != null && listed.filterEquals(request.intent)) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(current).receiveResult(request.intent, resultCode, answer.apply(request.intent));
        idle();
        return request.intent;
    }

    /**
     * On MainActivity's first start, as the user getting to the library: taps through HUE's chats
     * and closes each startup dialog in front (tutorial reward, news, attendance, quests, vote)
     * with Back, until none has come for 3 s of the app's clock.
     */
    public void closeStartupDialogs() {
        long[] quietUntil = {android.os.SystemClock.uptimeMillis() + 3000};
        boolean settled = waitUntil(() -> {
            passChats();
            Dialog front = frontDialog();
            if (front instanceof AlertDialog) {
                // the confirmation a Back raised (leave the vote mission unfinished?): the user confirms
                answerDialog(true);
                quietUntil[0] = android.os.SystemClock.uptimeMillis() + 3000;
                return false;
            }
            if (front != null && !(front instanceof com.valravan.newcolorus.common.widget.LoadingDialog)) {
                front.onBackPressed();
                quietUntil[0] = android.os.SystemClock.uptimeMillis() + 3000;
                return false;
            }
            return android.os.SystemClock.uptimeMillis() >= quietUntil[0];
        }, 60000);
        if (!settled) throw new AssertionError("startup dialogs keep coming: " + report("startup"));
    }

    /** Taps the item with this text in the list of the alert dialog in front (waiting for the dialog). */
    public void chooseInDialog(String text) {
        if (!waitUntil(() -> frontDialog() instanceof AlertDialog, 5000)) throw new AssertionError("no alert dialog in front");
        Dialog dialog = frontDialog();
        android.widget.ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                waitUntil(() -> !dialog.isShowing(), 5000);
                return;
            }
        }
        throw new AssertionError("no item in the dialog: " + text);
    }

    /** From MainActivity: opens the drawer, taps its settings button and waits for the settings page. */
    public void openSettings() {
        click(R.id.main_navi_framelayout_left_panel);
        advance(1000);
        current.getWindow().getDecorView().findViewWithTag(com.valravan.newcolorus.widget.slide.SlideActionButton.SlideActionButtonType.SETTING).performClick();
        if (!waitUntil(() -> find(R.id.setting_settingitemview_logout) != null, 10000)) throw new AssertionError("settings not shown: " + report("settings"));
    }

    /** Accepts the terms and privacy agreement (both boxes, then confirm) when the app shows AgreeDialog. */
    public void agreeIfAsked() {
        if (!waitUntil(() -> find(R.id.agree_roundedcornertextview_confirm) != null, 2000)) return;
        click(R.id.agree_linearlayout_terms_of_use_agree_panel);
        click(R.id.agree_linearlayout_privacy_agree_panel);
        click(R.id.agree_roundedcornertextview_confirm);
    }

    /** Waits (the app's clock running) until the view is shown on screen, as a user would before tapping it. */
    public void waitUntilShown(int id, long timeoutMillis) {
        if (!waitUntil(() -> onScreen(find(id)), timeoutMillis)) {
            throw new AssertionError("not shown: " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
    }

    /**
     * Whether the view and all its parents are visible in an attached window. (The app's Base*
     * views override isShown() with their own open state, so it cannot tell this.)
     */
    public static boolean onScreen(View v) {
        if (v == null || !v.isAttachedToWindow()) return false;
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /**
     * Destroys every activity started here, newest first, as the system does when the app's task
     * goes; their windows leave, so nothing shown in one test (a static loading dialog) outlives it,
     * and a server answer still on its way lays out none of its screens while Robolectric sets up
     * the next test, before that test's application is there.
     */
    public void closeAll() {
        // Robolectric's destroy leaves a dialog's window attached, so the dialogs still shown go first
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            try {
                if (d.isShowing()) d.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        controllers.clear();
        idle();
    }

    @Override
    protected void after() {
        closeAll();
    }

    /** The controller of a started activity, to move it through its lifecycle as the system would (pause when another comes in front or the user leaves). */
    public ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> c : controllers) if (c.get() == activity) return c;
        throw new AssertionError("not started here: " + activity);
    }

    /** Taps through HUE's chat lines (TutorialChat) on the current screen as a user reads them, until none is shown. */
    public void passChats() {
        for (int i = 0; i < 20; i++) {
            Dialog dialog = frontDialog();
            View chat = dialog == null ? null : findShown(dialog.getWindow().getDecorView(), com.valravan.newcolorus.widget.tutorial.TutorialChat.class);
            if (chat == null) chat = findShown(current.getWindow().getDecorView(), com.valravan.newcolorus.widget.tutorial.TutorialChat.class);
            if (chat == null) return;
            advance(3000);
            chat.performClick();
            idle();
        }
    }

    /** Scrolls the shown list whose adapter holds an item passing the test (dialog in front, else activity) to that row and taps the row. */
    public void tapListItem(java.util.function.Predicate<Object> which) {
        List<View> roots = new ArrayList<>();
        if (frontDialog() != null) roots.add(frontDialog().getWindow().getDecorView());
        roots.add(current.getWindow().getDecorView());
        for (View root : roots) {
            List<android.widget.AbsListView> lists = new ArrayList<>();
            collectLists(root, lists);
            for (android.widget.AbsListView list : lists) {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (!which.test(list.getAdapter().getItem(i))) continue;
                    list.setSelection(i);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                    list.getChildAt(i - list.getFirstVisiblePosition()).performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no list row shown for the item asked");
    }

    private static void collectLists(View v, List<android.widget.AbsListView> out) {
        if (!onScreen(v)) return;
        if (v instanceof android.widget.AbsListView) out.add((android.widget.AbsListView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectLists(((ViewGroup) v).getChildAt(i), out);
    }

    /** Waits (the app's clock running) until a view with this text is shown, in the dialog in front or the activity. */
    public void waitUntilText(String text, long timeoutMillis) {
        if (!waitUntil(() -> findOnScreen(v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) != null, timeoutMillis)) {
            throw new AssertionError("text not shown: " + text + " on " + report("no-text"));
        }
    }

    /** Taps the shown view with this text (in the dialog in front, else the activity), or its nearest clickable parent. */
    public void clickText(String text) {
        Dialog dialog = frontDialog();
        View v = dialog == null ? null : findText(dialog.getWindow().getDecorView(), text);
        if (v == null) v = findText(current.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no text shown: " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of this type under root, it and its parents up to root visible, or null. */
    public static View findShown(View root, Class<?> type) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findShown(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The first view on screen passing the test, in the dialog in front, else the activity. Each
     * view's own visibility is read, as the app's Base* views override isShown().
     */
    public View findOnScreen(java.util.function.Predicate<View> which) {
        Dialog dialog = frontDialog();
        View v = dialog == null ? null : findVisible(dialog.getWindow().getDecorView(), which);
        return v != null ? v : findVisible(current.getWindow().getDecorView(), which);
    }

    private static View findVisible(View v, java.util.function.Predicate<View> which) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (which.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findVisible(((ViewGroup) v).getChildAt(i), which);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps through HUE's chat lines (TutorialChat) wherever they show, each once typed, until none shows for a while. */
    public void readChats() {
        for (int quiet = 0; quiet < 5; ) {
            advance(1500);
            View chat = findOnScreen(v -> v instanceof com.valravan.newcolorus.widget.tutorial.TutorialChat);
            if (chat == null) {
                quiet++;
                waitUntil(() -> false, 200);
                continue;
            }
            quiet = 0;
            chat.performClick();
            idle();
        }
    }

    /**
     * After launchToMain, as a player in a hurry: taps through HUE's chat lines (each once typed)
     * and closes each start-up popup (news, attendance, quests, vote, notices) with Back, until
     * none comes for a while.
     */
    public void passStartup() {
        for (int quiet = 0, i = 0; quiet < 4 && i < 40; i++) {
            advance(1500);
            View chat = findOnScreen(v -> v instanceof com.valravan.newcolorus.widget.tutorial.TutorialChat);
            Dialog dialog = frontDialog();
            if (dialog instanceof com.valravan.newcolorus.common.widget.LoadingDialog) {
                waitUntil(() -> false, 300);
            } else if (dialog instanceof AlertDialog) {
                // a question on the way out ("leave without voting?"): yes
                answerDialog(true);
            } else if (dialog != null) {
                dialog.onBackPressed();
            } else if (chat != null) {
                chat.performClick();
            } else {
                quiet++;
                waitUntil(() -> false, 300);
                continue;
            }
            quiet = 0;
            idle();
        }
    }

    /** Opens MainActivity's drawer with the navi's left button and waits until it is fully open (it slides on drawn frames). */
    public void openDrawer() {
        click(R.id.main_navi_framelayout_left_panel);
        android.support.v4.widget.DrawerLayout drawer = current.findViewById(R.id.main_hackydrawerlayout);
        View slide = current.findViewById(R.id.main_slidecontentview);
        if (!waitUntil(() -> drawFrame() && drawer.isDrawerOpen(slide), 20000)) throw new AssertionError("drawer not open: " + report("drawer"));
    }

    /** Closes MainActivity's drawer with Back and waits until it is out of sight and has settled shut (its listeners told). */
    public void closeDrawer() {
        current.onBackPressed();
        android.support.v4.widget.DrawerLayout drawer = current.findViewById(R.id.main_hackydrawerlayout);
        View slide = current.findViewById(R.id.main_slidecontentview);
        if (!waitUntil(() -> drawFrame() && !drawer.isDrawerVisible(slide) && !drawer.isDrawerOpen(slide), 20000)) throw new AssertionError("drawer not closed: " + report("drawer"));
    }

    /**
     * Draws the current window once, as the screen does each frame: views that move by scrolling
     * (the drawer's slide, list flings) advance only when drawn. Returns true.
     */
    public boolean drawFrame() {
        return drawFrame(current.getWindow().getDecorView());
    }

    /**
     * Draws the view's window as the display does at a frame, its drawing clock set to the frame's
     * time first: Robolectric's windows have no surface and never draw themselves, so their clock
     * stays at 0 and a view animation (the fade-in of a picture loaded the first time) would
     * never move on. Returns true.
     */
    public static boolean drawFrame(View v) {
        View root = v.getRootView();
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** The row of the shown list (dialog in front, else activity) whose adapter item passes the test, scrolled into view. */
    public View listRow(java.util.function.Predicate<Object> which) {
        android.widget.AbsListView list = (android.widget.AbsListView) findOnScreen(v -> v instanceof android.widget.AbsListView
                && ((android.widget.AbsListView) v).getAdapter() != null && ((android.widget.AbsListView) v).getAdapter().getCount() > 0);
        if (list == null) throw new AssertionError("no list shown");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (which.test(list.getAdapter().getItem(i))) return scrolledRow(list, i);
        }
        throw new AssertionError("no list row for the item asked");
    }

    /** The list's row at this position, scrolled to and laid out. */
    public static View scrolledRow(android.widget.AbsListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger's tap (down, then up) at x, y in the view's own coordinates. */
    public void touch(View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A small picture as the bytes of a PNG file, as the app uploads a finished work. */
    public static byte[] workPng() {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Another client of the stand-in game server, such as a second user: posts the parameters to
     * https://api.example + path (multipart when a value is a byte[] file) and returns the reply.
     */
    public static org.json.JSONObject serverCall(String path, Object... keyValues) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.example" + path).openConnection();
            c.setDoOutput(true);
            String boundary = "----standin" + System.nanoTime();
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (java.io.OutputStream out = c.getOutputStream()) {
                for (int i = 0; i < keyValues.length; i += 2) {
                    boolean file = keyValues[i + 1] instanceof byte[];
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + keyValues[i] + "\""
                            + (file ? "; filename=\"" + keyValues[i] + ".jpg\"" : "") + "\r\n\r\n").getBytes("UTF-8"));
                    out.write(file ? (byte[]) keyValues[i + 1] : String.valueOf(keyValues[i + 1]).getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            try (java.io.InputStream in = c.getInputStream()) {
                return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
