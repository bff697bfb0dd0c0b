/*
 * Tests FacebookActivity with Robolectric in two ways: started the way MainActivity's share dialog
 * starts it, or only built, with no lifecycle, so its credential and login-listener methods can be
 * called directly. Uploads run through AsyncTask on a PausedExecutorService, so a test can look at
 * the state while the upload waits. The test then runs the queue and idles the main looper to
 * deliver the toast, the dialog dismissal and the finish. Credentials saved through one instance
 * are restored by another, so a stored session outlives the activity.
 */
package com.galtario.animalfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.mironia.cat63.Constants;
import com.mironia.cat63.MainActivity;
import com.mironia.cat63.MainActivityTest;
import com.mironia.cat63.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {

    /** Starts FacebookActivity as MainActivity's Facebook button does, on the animal after the first. */
    private static FacebookActivity postFromMainScreen(PausedExecutorService uploads) {
        // From here every AsyncTask queues on uploads and runs only when the test calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(uploads);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Next moves from animal 1 to animal 2, so the intent must carry image count 2, the dog.
        main.findViewById(R.id.nextButtonId).performClick();
        main.findViewById(R.id.shareButtonId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogShareFacebookButtonId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(2, started.getIntExtra(Constants.KEY_IMAGE_COUNT, 0));
        // setup runs the start lifecycle with that intent, which logs in and queues the upload.
        return Robolectric.buildActivity(FacebookActivity.class, started).setup().get();
    }

    /**
     * Never created, so its methods run without an intent or a layout.
     */
    private static FacebookActivity notStarted() {
        return Robolectric.buildActivity(FacebookActivity.class).get();
    }

    @Test
    public void firstPostLogsInAndUploadsShownAnimal() throws Exception {
        PausedExecutorService uploads = new PausedExecutorService();
        FacebookActivity activity = postFromMainScreen(uploads);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The stub login completed during setup and its token was saved, so a fresh Facebook
        // restores a valid session.
        assertTrue(activity.restoreCredentials(new Facebook("app")));

        uploads.runAll();
        // Delivers the step queued on the main thread after the upload: the toast, the dialog
        // dismissal and the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Image posted to your facebook wall!", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("facebook", false));

        // The first log under this tag is taken as the upload answer. Its src is the file the
        // upload wrote, which is checked as a JPEG of dog.png, the animal shown.
        String answer = ShadowLog.getLogsForTag("FaceBookAct").get(0).msg;
        MainActivityTest.assertJpegOf(activity, "dog.png", new File(new JSONObject(answer).getString("src")));
    }

    @Test
    public void storedSessionPostsWithoutLogin() {
        Facebook stored = new Facebook("app");
        stored.setAccessToken("stored-token");
        stored.setAccessExpires(System.currentTimeMillis() + 60000);
        // Saved through an unstarted instance; the expiry a minute ahead keeps the session valid
        // for the post below.
        notStarted().saveCredentials(stored);

        PausedExecutorService uploads = new PausedExecutorService();
        FacebookActivity activity = postFromMainScreen(uploads);
        uploads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Image posted to your facebook wall!", ShadowToast.getTextOfLatestToast());
        Facebook after = new Facebook("app");
        activity.restoreCredentials(after);
        // A new login would replace the token, so keeping stored-token shows that the stored
        // session was used.
        assertEquals("stored-token", after.getAccessToken());
    }

    @Test
    public void credentialsRoundTripAndExpire() {
        FacebookActivity activity = notStarted();
        Facebook facebook = new Facebook("app");
        // With nothing saved, restore returns false and leaves the token null and the expiry at 0.
        assertFalse(activity.restoreCredentials(facebook));
        assertNull(facebook.getAccessToken());
        assertEquals(0, facebook.getAccessExpires());

        long expires = System.currentTimeMillis() + 60000;
        facebook.setAccessToken("token");
        facebook.setAccessExpires(expires);
        assertTrue(activity.saveCredentials(facebook));
        Facebook restored = new Facebook("app");
        assertTrue(activity.restoreCredentials(restored));
        assertEquals("token", restored.getAccessToken());
        assertEquals(expires, restored.getAccessExpires());

        // An expiry one millisecond in the past makes the saved session invalid, so restore
        // returns false.
        facebook.setAccessExpires(System.currentTimeMillis() - 1);
        activity.saveCredentials(facebook);
        assertFalse(activity.restoreCredentials(restored));
    }

    @Test
    public void failedOrCancelledLoginFinishesWithMessage() {
        FacebookActivity failed = notStarted();
        // Each listener path (SDK error, dialog error or cancel) shows its toast and finishes the
        // activity.
        failed.new LoginDialogListener().onFacebookError(new FacebookError());
        assertEquals("Authentication with Facebook failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());

        FacebookActivity dialogFailed = notStarted();
        dialogFailed.new LoginDialogListener().onError(new DialogError());
        assertEquals("Authentication with Facebook failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogFailed.isFinishing());

        FacebookActivity cancelled = notStarted();
        cancelled.new LoginDialogListener().onCancel();
        assertEquals("Authentication with Facebook cancelled!", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
    }
}
