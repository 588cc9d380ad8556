/*
 * Drives one cold start from the splash through the guest login, and through the tutorial when it
 * appears, to the main screen, and checks that it opens on the library page. Each step waits on
 * simulated time or on a polled condition, then moves to the activity the previous one started, so
 * the order of the calls follows the app's own hand-offs between screens. A picture of each screen
 * is saved and its report printed along the way.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valravan.newcolorus.activity.LoginActivity;
import com.valravan.newcolorus.activity.MainActivity;
import com.valravan.newcolorus.activity.TutorialActivity;
import com.valravan.newcolorus.manager.MainFragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherLogsInAsGuestAndReachesTheLibraryPage() {
        AppDriver app = new AppDriver();
        app.launch();
        System.out.println(app.report("01-splash"));
        // Two seconds of simulated time let the splash hand over before its started activity is
        // followed; the test expects the login screen there.
        app.advance(2000);
        assertTrue(app.followStartedActivity() instanceof LoginActivity);
        app.waitUntilShown(R.id.login_iconview_guest_login, 60000);
        System.out.println(app.report("02-login"));
        app.click(R.id.login_iconview_guest_login);
        // Confirms the dialog that the guest button opens; the next activity is started only after
        // this answer.
        app.answerDialog(true);
        assertTrue(app.waitUntil(() -> app.followStartedActivity() != null, 60000));
        System.out.println(app.report("03-" + app.current.getClass().getSimpleName()));
        // Only some starts show the tutorial. Skipping it is followed by 600 ms steps on each
        // poll, so its exit transition runs before the next started activity is looked for.
        if (app.current instanceof TutorialActivity) {
            app.click(R.id.tutorial_roundedcornertextview_skip);
            assertTrue(app.waitUntil(() -> { app.advance(600); return app.followStartedActivity() != null; }, 60000));
            System.out.println(app.report("04-" + app.current.getClass().getSimpleName()));
        }
        assertTrue(app.current instanceof MainActivity);
        assertEquals(MainFragmentManager.MainPage.LIBRARY, app.mainPage());
    }
}
