/*
 * Tests MainActivity's browsing, sound, saving, sharing and ad banners with Robolectric, against
 * the four shipped animals: Cat, Dog, Cow and Duck, with ids 1 to 4. Each test launches the
 * activity through its start lifecycle, clicks its buttons and reads the counter, name and picture
 * to see which animal is shown. FacebookActivityTest also uses assertJpegOf to check that a
 * written file is a JPEG of an asset picture.
 */
package com.mironia.cat63;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertShows(MainActivity activity, int id, String name, String image) throws IOException {
        // The counter shows the 1-based id over the total, for example 3/4 for Cow.
        assertEquals(id + "/4", ((TextView) activity.findViewById(R.id.imageNumberTextViewId)).getText().toString());
        assertEquals(name, ((TextView) activity.findViewById(R.id.nameTextViewID)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.currentImageViewId)).getDrawable()).getBitmap();
        // sameAs needs equal size and equal pixels, so the view must hold the asset exactly as
        // decoded.
        assertTrue(shown.sameAs(BitmapFactory.decodeStream(activity.getAssets().open("images/" + image))));
    }

    /** The file is a JPEG of the asset picture: same size, and its colour within JPEG's loss. */
    public static void assertJpegOf(Context context, String image, File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile fills options.outMimeType with the format it found, which the check below
        // reads.
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath(), options);
        Bitmap asset = BitmapFactory.decodeStream(context.getAssets().open("images/" + image));
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(asset.getWidth(), jpeg.getWidth());
        assertEquals(asset.getHeight(), jpeg.getHeight());
        // Only the centre pixel is compared, since JPEG loss rules out an exact match.
        int expected = asset.getPixel(asset.getWidth() / 2, asset.getHeight() / 2);
        int actual = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
        // Shifts 0, 8 and 16 take the blue, green and red bytes of the ARGB pixel, leaving out
        // alpha. Each byte may differ by 8, so a red of 200 accepts anything from 192 to 208.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((expected >> shift) & 0xff, (actual >> shift) & 0xff, 8);
        }
    }

    private static Dialog openShareDialog(MainActivity activity) {
        activity.findViewById(R.id.shareButtonId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsStoredAnimal() throws IOException {
        assertShows(launch(), 1, "Cat", "cat.png");
        // Storing 3 as the index makes the next launch open on Cow, so the stored value is the id
        // that the counter shows.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(Constants.IMAGE_INDEX, 3).commit();
        assertShows(launch(), 3, "Cow", "cow.png");
    }

    @Test
    public void browseWrapsAroundAtBothEnds() throws IOException {
        MainActivity activity = launch();
        // Previous on animal 1 wraps to 4, and Next on 4 wraps back to 1.
        activity.findViewById(R.id.previousButtonId).performClick();
        assertShows(activity, 4, "Duck", "duck.png");
        activity.findViewById(R.id.nextButtonId).performClick();
        assertShows(activity, 1, "Cat", "cat.png");
        activity.findViewById(R.id.nextButtonId).performClick();
        assertShows(activity, 2, "Dog", "dog.png");
    }

    @Test
    public void resumeOpensOnAnimalShownAtPause() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.nextButtonId).performClick();
        // Pausing stores the shown index, 2 here, which a fresh launch then reads.
        controller.pause();
        assertShows(launch(), 2, "Dog", "dog.png");
    }

    @Test
    public void speakPlaysShownAnimalUntilPause() throws IOException {
        // The transform names each asset descriptor by its offset, and every source gets a length
        // of 300 ms and no preparation delay, so the shadow player can be prepared and started.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(300, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.nextButtonId).performClick();
        activity.findViewById(R.id.speakButtonId).performClick();

        // The player is read from the activity's private mediaPlayer field.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer"));
        AssetFileDescriptor dog = activity.getAssets().openFd("audio/dog.wav");
        // The source must be the byte range of audio/dog.wav, the sound of the animal shown.
        assertEquals(DataSource.toDataSource(dog.getFileDescriptor(), dog.getStartOffset(), dog.getLength()), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        controller.pause();
        // Pausing stops the sound; the next Speak then leaves the player released, in END.
        assertEquals(State.STOPPED, player.getState());
        activity.findViewById(R.id.speakButtonId).performClick();
        assertEquals(State.END, player.getState());
    }

    @Test
    public void saveWritesShownPictureAsJpeg() throws IOException {
        MainActivity activity = launch();
        activity.findViewById(R.id.nextButtonId).performClick();
        activity.findViewById(R.id.saveButtonId).performClick();

        // The file name carries the 1-based index, so Dog gives Animal/Animal2.jpg under external
        // storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "Animal/Animal2.jpg");
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertJpegOf(activity, "dog.png", saved);
    }

    @Test
    public void saveReportsFolderThatCannotBeMade() throws IOException {
        File notAFolder = File.createTempFile("storage", "");
        // The storage root sits inside a regular file, so the Animal folder can't be made.
        ShadowEnvironment.setExternalStorageDirectory(new File(notAFolder, "sdcard").toPath());
        launch().findViewById(R.id.saveButtonId).performClick();
        assertEquals("Make Directory failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(notAFolder, "sdcard/Animal/Animal1.jpg").exists());
    }

    @Test
    public void shareDialogOffersEmailFacebookAndCancel() {
        Dialog dialog = openShareDialog(launch());
        assertEquals("Share via", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.dialogEmailButtonId).isShown());
        assertTrue(dialog.findViewById(R.id.dialogShareFacebookButtonId).isShown());
        dialog.findViewById(R.id.dialogCancelButtonId).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emailAttachesPictureUntilChooserReturns() throws IOException {
        MainActivity activity = launch();
        openShareDialog(activity).findViewById(R.id.dialogEmailButtonId).performClick();

        // The attachment is written at the storage root under the asset's name, although it holds
        // JPEG data.
        File attachment = new File(Environment.getExternalStorageDirectory(), "cat.png");
        assertJpegOf(activity, "cat.png", attachment);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 88; when a result comes back, the
        // attachment is deleted, as checked below.
        assertEquals(88, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Email", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("Animal", send.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertFalse(attachment.exists());
    }

    @Test
    public void oneAdBannerShowsAtATime() {
        MainActivity activity = launch();
        View adMob = activity.findViewById(R.id.ad);
        View mobclix = activity.findViewById(R.id.banner_adview);
        assertEquals(View.VISIBLE, adMob.getVisibility());
        // AdMob shows from launch while the Mobclix banner stays hidden.
        assertEquals(View.INVISIBLE, mobclix.getVisibility());

        // adListener is read directly. A successful Mobclix load, here with a null view, hides
        // AdMob and shows Mobclix.
        activity.adListener.onSuccessfulLoad(null);
        assertEquals(View.INVISIBLE, adMob.getVisibility());
        assertEquals(View.VISIBLE, mobclix.getVisibility());
    }
}
