package com.valravan.newcolorus;

import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.activity.TutorialActivity;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.widget.tutorial.TutorialChat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start, run from the launcher under Robolectric as the host would run it (not a
 * test: LaunchTest tests this path; surefire's default includes do not pick this class):
 *
 *     mvn -B -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Starts the stand-ins, launches AvocadoSplash in the app's GlobalApplication, lets the splash hand
 * over to LoginActivity, logs in as a guest as a user would, follows the app to TutorialActivity or
 * MainActivity (the tutorial skipped with its own skip button) and reports each screen it reaches,
 * saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Counts reports so the saved screens are numbered in the order they were reached.
     */
    private int screen;

    @Test
    public void start() {
        System.out.println("ProgramStart: application " + RuntimeEnvironment.getApplication().getClass().getName());
        app.launch();
        show("splash");
        // Lets the splash run for 2000 ms, so it has started the login activity before it is
        // followed.
        app.advance(2000);
        app.followStartedActivity();
        app.waitUntilShown(R.id.login_iconview_guest_login, 60000);
        show("login");
        app.click(R.id.login_iconview_guest_login);
        show("guest-login");
        // Confirms the guest login question.
        app.answerDialog(true);
        // The agreement shows only on some starts, so it is answered only if asked.
        app.agreeIfAsked();
        if (!app.waitUntil(() -> app.followStartedActivity() != null, 60000)) throw new AssertionError("login did not finish");
        show(app.current.getClass().getSimpleName());
        if (app.current instanceof TutorialActivity) {
            app.click(R.id.tutorial_roundedcornertextview_skip);
            // Each poll moves the clock 600 ms so the tutorial's timed steps run on until it
            // starts the next activity.
            if (!app.waitUntil(() -> { app.advance(600); return app.followStartedActivity() != null; }, 60000)) throw new AssertionError("tutorial did not end");
            show(app.current.getClass().getSimpleName());
        }
        // MainActivity's own start: after the tutorial, HUE's closing chat; otherwise its startup dialogs
        app.waitUntil(() -> AppDriver.onScreen(find(app.current.getWindow().getDecorView(), TutorialChat.class))
                || (app.frontDialog() != null && !(app.frontDialog() instanceof LoadingDialog)), 20000);
        app.advance(1000);
        show(app.current.getClass().getSimpleName());
    }

    private static View find(View v, Class<?> type) {
        // Depth first, the root included; the first match wins, and null means none.
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private void show(String name) {
        screen++;
        // A screen's number is padded to two digits, e.g. screen 3 named "login" saves as
        // "start-03-login", which keeps the files in order up to 99.
        System.out.println("ProgramStart: " + screen + " " + app.report(String.format("start-%02d-%s", screen, name)));
    }
}
