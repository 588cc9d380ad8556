/*
 * Tests the profile-editing jobs by driving the running app: each test logs in, opens settings and
 * works the screens as a user would. Each change is then checked in up to three places: MyUser in
 * memory, the user's record on the server through onServer, and for some fields the local
 * GameDatabase. Gallery picks go through pickFromGallery, which answers the pick activity the app
 * starts with a file of the test's own. The private-profile test launches the app again to see the
 * flag come back from the server at login.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.valravan.newcolorus.activity.ProfileEditActivity;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.StandIns;

/** Jobs L1-L3: the profile image, background and intro, the name, and the private profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Resolves a string resource through the application, so that dialog options and toasts can be
     * matched by the text they show.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void openSettings() {
        app.launchToMain();
        app.closeStartupDialogs();
        app.openSettings();
    }

    /**
     * Looks up the record by the logged-in user's seq, so it only works after login has filled
     * MyUser.
     */
    private Map<String, Object> onServer() {
        return StandIns.game.userRecord(MyUser.getInstance().getUserSeq());
    }

    /** Picks the given option of the image dialog for a panel, and a picture in the gallery the app opens. */
    private void pickFromGallery(int panel, File picture) {
        app.click(panel);
        app.chooseInDialog(str(R.string.setting_profile_image_change_gallery));
        // Answers the activity the app started with RESULT_OK and a file URI of the picture, and
        // returns the app's request intent for the checks that follow.
        Intent pick = app.returnResult(Activity.RESULT_OK, request -> new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void profileImageBackgroundAndIntroAreUploadedAndShown() throws Exception {
        openSettings();
        app.click(R.id.setting_settingitemview_profile);
        // The settings item starts a new activity; following it makes the editor the current
        // screen for the clicks below.
        assertTrue(app.followStartedActivity() instanceof ProfileEditActivity);

        // A 600x400 solid-colour PNG in the cache directory gives the gallery pick a real,
        // decodable file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        pickFromGallery(R.id.profile_edit_framelayout_profile_image_panel, picture);
        // The upload finishes asynchronously, so the test waits for the path to be set before
        // comparing it.
        assertTrue(app.waitUntil(() -> MyUser.getInstance().getProfilePath() != null, 30000));
        assertEquals(onServer().get("profile_path"), MyUser.getInstance().getProfilePath());
        // The uploaded file is stored under the same path the user record holds.
        assertNotNull(StandIns.FILES.get(MyUser.getInstance().getProfilePath()));
        assertEquals(MyUser.getInstance().getProfilePath(), GameDatabase.getInstance().getUser(MyUser.getInstance().getUserSeq()).getProfilePath());

        pickFromGallery(R.id.profile_edit_framelayout_profile_bg_panel, picture);
        assertTrue(app.waitUntil(() -> MyUser.getInstance().getProfileBgPath() != null, 30000));
        assertEquals(onServer().get("profile_bg_path"), MyUser.getInstance().getProfileBgPath());

        app.click(R.id.profile_edit_framelayout_profile_message_panel);
        SettingsJobsTest.enter(app, "I colour at night");
        // The intro is saved through the server, so the test waits for MyUser to take the new
        // text.
        assertTrue(app.waitUntil(() -> "I colour at night".equals(MyUser.getInstance().getUserIntro()), 20000));
        assertEquals("I colour at night", onServer().get("user_intro"));
        app.advance(500);
        assertTrue(app.report("profile-message"), AppDriver.visibleTexts(app.find(R.id.profile_edit_framelayout_profile_message_panel)).contains("I colour at night"));
        assertEquals("(17/70)", ((TextView) app.find(R.id.profile_edit_resizetextview_profile_message_size)).getText().toString());

        // deleting the image clears it on the server and here
        app.click(R.id.profile_edit_framelayout_profile_image_panel);
        // Picking the dialog's delete option clears the image instead of replacing it.
        app.chooseInDialog(str(R.string.sns_image_deelete));
        assertTrue(app.waitUntil(() -> MyUser.getInstance().getProfilePath() == null, 20000));
        assertNull(onServer().get("profile_path"));

        // the editor's close icon leaves it
        app.click(R.id.profile_edit_iconview_close);
        assertTrue(app.waitUntil(() -> !(app.current instanceof ProfileEditActivity), 5000));
    }

    @Test
    public void nameIsChangedOnTheServerAndStoredHereButNeverEmpty() {
        openSettings();
        app.click(R.id.setting_settingitemview_name);
        // Three spaces count as an empty name: the app shows a toast and the dialog stays open for
        // the next entry.
        SettingsJobsTest.enter(app, "   ");
        assertEquals(str(R.string.user_name_input_message), ShadowToast.getTextOfLatestToast());
        SettingsJobsTest.enter(app, "Mina");
        assertTrue(app.waitUntil(() -> "Mina".equals(MyUser.getInstance().getUserName()), 20000));
        assertEquals("Mina", onServer().get("user_name"));
        assertEquals("Mina", GameDatabase.getInstance().getUser(MyUser.getInstance().getUserSeq()).getUserName());

        // the dialog opens again with the name as it is now
        app.advance(500);
        // The half second before lets the previous dialog close, so this click opens a fresh one.
        app.click(R.id.setting_settingitemview_name);
        assertTrue(app.waitUntil(() -> app.find(R.id.user_name_change_resizeedittext) != null, 5000));
        assertEquals("Mina", ((EditText) app.find(R.id.user_name_change_resizeedittext)).getText().toString());
    }

    @Test
    public void privateProfileIsKeptOnTheServerAndComesBackAtTheNextLogin() {
        openSettings();
        // The switch sits inside the open-profile setting row; it starts checked, so one click
        // makes the profile private.
        android.support.v7.widget.SwitchCompat open = app.find(R.id.setting_settingitemview_open_profile).findViewById(R.id.setting_switchcompat);
        assertTrue(open.isChecked());
        open.performClick();
        assertTrue(app.waitUntil(() -> MyUser.getInstance().isPrivateProfile(), 20000));
        // The server keeps the flag as the number 1, not as a boolean.
        assertEquals(1, onServer().get("private_profile"));
        assertTrue(AppPreferences.isPrivateProfile());

        // the next start reads it back from the server
        app.launch();
        app.advance(2000);
        app.followStartedActivity();
        // Login runs through several activities; the loop keeps following started activities until
        // it reaches the main screen or sixty seconds pass.
        assertTrue(app.waitUntil(() -> app.followStartedActivity() != null, 60000));
        assertTrue(MyUser.getInstance().isPrivateProfile());
    }
}
