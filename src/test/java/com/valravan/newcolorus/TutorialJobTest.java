/*
 * Plays the whole tutorial through Robolectric as a new guest. The test launches the app, logs in
 * as a guest, accepts the dialog that follows and follows the started activity into
 * TutorialActivity. It then loops: it records the step fragment's class name whenever it changes,
 * runs the clock, and, once an input view of a step is shown, prints one report for that step. It
 * then lets play() make the single move the screen asks for. At the end it checks that
 * MainActivity came up, the order of the steps and the name "Mia", both locally and at the server.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valravan.newcolorus.activity.MainActivity;
import com.valravan.newcolorus.activity.TutorialActivity;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.widget.coachmark.CoachMarkArea;
import com.valravan.newcolorus.widget.coachmark.CoachMarkMotion;
import com.valravan.newcolorus.util.paint.PaintView;
import com.valravan.newcolorus.widget.tutorial.TutorialChat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Area N: the tutorial played through from a new guest's first login to the main screen, as a player does it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobTest {
    /**
     * Every launch, click, clock advance, dialog answer and screen search in this test goes
     * through this rule.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Counts free-painting taps so that each tap lands on a new grid spot; it is never reset
     * within one test.
     */
    private int taps;

    /**
     * Looks the name up only on the object's own class, because getDeclaredField does not search
     * superclasses, and turns any reflection failure into a RuntimeException that fails the test.
     */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The down time and the event time are both the current uptime, and the meta state is 0.
     */
    static MotionEvent event(int action, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** Does what the screen asks for next: names the player, reads HUE's line, follows a coach mark, or paints. */
    void play() {
        // All five probes are taken before any branch runs, and the branches below act in priority
        // order: name field, fully revealed coach-mark area, coach-mark motion, chat, count.
        View name = app.findOnScreen(v -> v.getId() == R.id.tutorial_user_name_create_resizeedittext_name);
        View area = app.findOnScreen(v -> v instanceof CoachMarkArea);
        View motion = app.findOnScreen(v -> v instanceof CoachMarkMotion);
        View chat = app.findOnScreen(v -> v instanceof TutorialChat);
        // Matches only the exact ResizeTextView class, directly inside a FrameLayout, whose text
        // is a positive integer without a leading zero: "12" matches, "0" and "07" do not.
        View count = app.findOnScreen(v -> v.getClass() == com.valravan.newcolorus.common.widget.ResizeTextView.class && v.getParent() instanceof android.widget.FrameLayout
                && ((android.widget.TextView) v).getText().toString().matches("[1-9]\\d*"));
        if (name != null) {
            ((EditText) name).setText("Mia");
            app.click(R.id.tutorial_user_name_create_resizetextview_confirm);
        } else if (area != null && (Float) field(area, "revealProgress") == 1.0f) {
            Rect bounds = (Rect) field(area, "bounds");
            // A CIRCLE is tapped at its own centre fields, and any other shape at the exact centre
            // of its bounds.
            boolean circle = String.valueOf(field(area, "shape")).equals("CIRCLE");
            float x = circle ? (Float) field(area, "centerX") : bounds.exactCenterX();
            float y = circle ? (Float) field(area, "centerY") : bounds.exactCenterY();
            area.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
            area.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        } else if (motion != null) {
            Rect bounds = (Rect) field(motion, "bounds");
            // The swipe runs swipeThreshold plus 10 px, so a threshold of 100 gives a 110 px
            // swipe. LEFT moves along x toward smaller values, any other hand moves up along y,
            // and MOVE and UP share one end point.
            int far = (Integer) field(motion, "swipeThreshold") + 10;
            boolean left = String.valueOf(field(motion, "hand")).equals("LEFT");
            motion.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY()));
            motion.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, bounds.exactCenterX() - (left ? far : 0), bounds.exactCenterY() - (left ? 0 : far)));
            motion.dispatchTouchEvent(event(MotionEvent.ACTION_UP, bounds.exactCenterX() - (left ? far : 0), bounds.exactCenterY() - (left ? 0 : far)));
        } else if (chat != null && app.frontDialog() == null) {
            chat.performClick();
        } else if (count != null && app.frontDialog() == null) {
            // free painting: a tap on another part of the picture each time
            View paint = app.findOnScreen(v -> v instanceof PaintView);
            // Spreads the taps over a 5×5 grid. n=0 gives (0.2, 0.3), n=4 gives (0.8, 0.3), n=5
            // gives (0.2, 0.4), n=24 gives (0.8, 0.7), and n=25 wraps back to (0.2, 0.3).
            int n = taps++;
            app.touch(paint, paint.getWidth() * (0.2f + 0.15f * (n % 5)), paint.getHeight() * (0.3f + 0.1f * (n / 5 % 5)));
        }
        // Runs the idle step every round, even when no branch acted.
        app.idle();
    }

    @Test
    public void tutorialIsPlayedThroughFromTheFirstLoginToTheMainScreen() {
        app.launch();
        app.advance(2000);
        app.followStartedActivity();
        app.waitUntilShown(R.id.login_iconview_guest_login, 60000);
        app.click(R.id.login_iconview_guest_login);
        // Accepts the dialog that the guest-login tap brings up.
        app.answerDialog(true);
        assertTrue(app.waitUntil(() -> app.followStartedActivity() != null, 60000));
        assertTrue(app.current instanceof TutorialActivity);

        List<String> steps = new ArrayList<>();
        String unreported = null;
        // Stops after 600 rounds at most, each of which runs the clock by at least 600 ms, or as
        // soon as the current activity is no longer a TutorialActivity.
        for (int i = 0; i < 600 && app.current instanceof TutorialActivity; i++) {
            Fragment step = ((TutorialActivity) app.current).getCurrentStepFragment();
            // Records a name only when it differs from the last one, so a step that lasts many
            // rounds counts once, while a fragment met again later is recorded again.
            if (step != null && (steps.isEmpty() || !steps.get(steps.size() - 1).equals(step.getClass().getName()))) {
                steps.add(step.getClass().getName());
                unreported = "tutorial-" + steps.size();
            }
            app.advance(600);
            // The condition never holds, so this call only uses up its 100 ms limit.
            app.waitUntil(() -> false, 100);
            // In a round that moved to a newly started activity, nothing is played, which gives
            // the new screen a round to settle.
            if (app.followStartedActivity() == null) {
                // a step is reported once it has loaded and asks the player for something
                if (unreported != null && app.findOnScreen(v -> v.getId() == R.id.tutorial_user_name_create_resizeedittext_name
                        || v instanceof CoachMarkArea || v instanceof CoachMarkMotion || v instanceof TutorialChat) != null) {
                    PaintJobsTest.waitForPalette(app);
                    // the page's panels have come in
                    app.advance(1000);
                    // The report is printed once per step, and clearing unreported keeps it from
                    // repeating.
                    System.out.println(app.report(unreported));
                    unreported = null;
                }
                play();
            }
        }
        // The report is the failure message if the tutorial did not end on MainActivity.
        assertTrue(app.report("tutorial-end"), app.current instanceof MainActivity);
        // TutorialFirstFragment comes last, after TutorialFirstFragment2, because names are
        // deduplicated only against the previous entry.
        assertEquals(java.util.Arrays.asList("com.valravan.newcolorus.fragment.tutorial.TutorialFirstFragment2",
                "com.valravan.newcolorus.fragment.tutorial.TutorialSecondFragment", "com.valravan.newcolorus.fragment.tutorial.PublishFragment",
                "com.valravan.newcolorus.fragment.tutorial.TutorialFourthFragment", "com.valravan.newcolorus.fragment.tutorial.TutorialFirstFragment"), steps);
        // the name given is the player's, at the server too
        assertEquals("Mia", MyUser.getInstance().getUserName());
        assertEquals("Mia", AppDriver.serverCall("/user/get/userInfo/detail", "login_token", MyUser.getInstance().getLoginToken())
                .optJSONObject("user_info").optString("user_name"));
        // MainActivity must have been started with is_tutorial_progress set to true.
        assertTrue(((MainActivity) app.current).getIntent().getBooleanExtra("is_tutorial_progress", false));
    }
}
