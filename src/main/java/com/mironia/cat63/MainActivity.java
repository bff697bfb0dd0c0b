/*
 * Main screen that shows one animal at a time, with buttons to step forward and back with
 * wrap-around, play its sound, save its picture, or share it by email or on Facebook. imageCounter
 * is the 1-based id of the current animal: it is restored from preferences in onCreate, saved in
 * onPause, and used to look up the record whose file names point into the assets. Each move
 * reloads currentBitmap, which saving and emailing then compress. Two ad views share a slot and a
 * listener on one decides which is visible. The database opens in onCreate and closes in onStop.
 */
package com.mironia.cat63;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtario.animalfacebook.FacebookActivity;
import com.mironia.cat63.database.DatabaseManager;
import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity implements OnClickListener {

	private static final String TAG = "Main";
	/**
	 * Request code that lets onActivityResult recognise the return from the email chooser.
	 */
	private static final int MAIL_RQST = 88;
	/**
	 * Number of animals in the database, read once in onCreate; it is the highest id the counter
	 * reaches and the total in the "n/total" label.
	 */
	public int MAX_IMAGE;

	/**
	 * Bitmap of the current animal; saveImage and the email button compress this rather than
	 * reading the asset again.
	 */
	private Bitmap currentBitmap;
	private int imageCounter;
	private ImageView currentIv;
	private TextView imageNumberTv;
	private Button shareButton;
	private Button saveButton;
	private Button previousBtn;
	private Button speakButton;
	private Button nextBtn;
	private TextView nameTextView;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	private AssetFileDescriptor afd;
	
	private MediaPlayer mediaPlayer;
	private DatabaseManager databaseManager;
	
	private MobclixAdView adMcView;
	private AdView adMobView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		preferences = getSharedPreferences(Constants.PREFS_NAME,Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Defaults to 1, the first id, when nothing has been saved yet.
		imageCounter = preferences.getInt(Constants.IMAGE_INDEX, 1);
 
		databaseManager = new DatabaseManager(this);
		databaseManager.open();
		// Must be read before initView, which prints it in the label.
		MAX_IMAGE = databaseManager.getListSize();
		initView();
	}

	private void initView() {

		nextBtn = (Button) findViewById(R.id.nextButtonId);
		previousBtn = (Button) findViewById(R.id.previousButtonId);
		saveButton = (Button) findViewById(R.id.saveButtonId);
		shareButton = (Button) findViewById(R.id.shareButtonId);
		speakButton = (Button) findViewById(R.id.speakButtonId);
		imageNumberTv = (TextView) findViewById(R.id.imageNumberTextViewId);
		nameTextView=(TextView)findViewById(R.id.nameTextViewID);
		currentIv = (ImageView) findViewById(R.id.currentImageViewId);

		nextBtn.setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		speakButton.setOnClickListener(this);
		
		// Shows the restored animal straight away, e.g. with a stored index of 3 and 10 animals
		// the label reads "3/10".
		currentBitmap = getBitmapFromAsset(imageCounter);
		currentIv.setImageBitmap(currentBitmap);
		imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
		nameTextView.setText(databaseManager.getAnimalByID(imageCounter).getName()+"");
		
		adMcView = (MobclixAdView)findViewById(R.id.banner_adview);
		adMobView = (AdView) findViewById(R.id.ad);

		// Only the first ad view gets a listener; the second one's visibility is driven entirely
		// from its callbacks.
		adMcView.addMobclixAdViewListener(adListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextButtonId:
			showNextImage();
			break;
		case R.id.previousButtonId:
			showPreviousImage();
			break;
		case R.id.saveButtonId:
			saveImage();
			break;
		case R.id.shareButtonId:
			showShareDialog();
			break;
		case R.id.speakButtonId:
			playAudio();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the current animal's sound from assets/audio and plays it through a new MediaPlayer;
	 * the previous player is released first so only one plays at a time. Exceptions at each step
	 * are only printed.
	 */
	private void playAudio() {
		try {
			afd = getAssets().openFd("audio/" + databaseManager.getAnimalByID(imageCounter).getAudio());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
			// The player holds its own reference to the file, so the asset descriptor is closed
			// right after setDataSource.
			afd.close();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// prepare() blocks until the player is ready; start() needs a prepared player.
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();
	}

	/**
	 * Steps back one id, wrapping from 1 to MAX_IMAGE; e.g. with 10 animals, pressing back at 1/10
	 * shows 10/10.
	 */
	private void showPreviousImage() {
		if (imageCounter > 1) {
			imageCounter--;		
			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
			nameTextView.setText(databaseManager.getAnimalByID(imageCounter).getName()+"");
		} else {
			imageCounter = MAX_IMAGE;
			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
			nameTextView.setText(databaseManager.getAnimalByID(imageCounter).getName()+"");
		}
	}

	/**
	 * Steps forward one id, wrapping from MAX_IMAGE to 1; e.g. with 10 animals, pressing next at
	 * 10/10 shows 1/10.
	 */
	private void showNextImage() {
		if (imageCounter < MAX_IMAGE) {
			imageCounter++;			
			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
			nameTextView.setText(databaseManager.getAnimalByID(imageCounter).getName()+"");
		} else {
			imageCounter = 1;
			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
			nameTextView.setText(databaseManager.getAnimalByID(imageCounter).getName()+"");
		}
	}

	/**
	 * Writes the current bitmap as JPEG quality 85 to Animal/Animal<id>.jpg under external
	 * storage, e.g. Animal/Animal4.jpg for id 4, then adds it to the media gallery; saving the
	 * same id again overwrites the file.
	 */
	private void saveImage() {
		String path = Environment.getExternalStorageDirectory().toString();
		OutputStream fOut = null;
		File file = new File(path, "/Animal");
		// Saving proceeds when the folder exists or can be created; the toast shows only when it
		// is missing and mkdirs fails.
		if (!file.exists() && !file.mkdirs()) {
			Toast.makeText(this, "Make Directory failed",
					Toast.LENGTH_LONG).show();
		} else {
			file = new File(path, "/Animal/" + "Animal" + imageCounter + ".jpg");
			try {
				fOut = new FileOutputStream(file);
				this.currentBitmap.compress(Bitmap.CompressFormat.JPEG, 85,fOut);
				fOut.flush();
				fOut.close();
				// Copies the written file into the media store with its file name as both title
				// and description.
				MediaStore.Images.Media.insertImage(getContentResolver(),file.getAbsolutePath(), file.getName(),file.getName());
				Toast.makeText(this, "Saved Successfully", Toast.LENGTH_LONG)
						.show();
			} catch (FileNotFoundException e) {
				Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Persists the current id so the next onCreate reopens on the same animal.
		editor.putInt(Constants.IMAGE_INDEX, imageCounter);
		editor.commit();
		if(mediaPlayer != null) mediaPlayer.stop();
	}

	/**
	 * Builds the share dialog: email writes a temporary JPEG and opens a chooser, Facebook hands
	 * the id to FacebookActivity, cancel only closes the dialog.
	 */
	private void showShareDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(this.getString(R.string.shareVia));
		dialog.setContentView(R.layout.share_dialog);
		dialog.show();
		Button emailBtn = (Button) dialog.findViewById(R.id.dialogEmailButtonId);
		emailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					String path = Environment.getExternalStorageDirectory().toString();
					// The temporary file is named after the animal's image asset and placed at the
					// external storage root; onActivityResult rebuilds the same path to delete it.
					File file = new File(path, 
							databaseManager.getAnimalByID(imageCounter).getImage());
					OutputStream fOut = new FileOutputStream(file);
					currentBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
					fOut.flush();
					fOut.close();
					Intent emailIntent = new Intent(
							Intent.ACTION_SEND);
					emailIntent.setType("image/jpeg");
					// The file URI is sent as the attachment, so the receiving app reads it from
					// external storage.
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					emailIntent.putExtra(
							android.content.Intent.EXTRA_EMAIL, "");
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Animal");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "");
					// Started for a result so the temporary file can be removed when the chooser
					// returns.
					startActivityForResult(
							Intent.createChooser(emailIntent, "Email"),
							MAIL_RQST);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs even after a write failure, closing the dialog without sending anything.
				dialog.cancel();
			}
		});
		Button facebookBtn = (Button) dialog.findViewById(R.id.dialogShareFacebookButtonId);
		facebookBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				post2FaceBook();
				dialog.cancel();
			}
		});
		Button cancelBtn = (Button) dialog.findViewById(R.id.dialogCancelButtonId);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

	/**
	 * Passes the current id under KEY_IMAGE_COUNT, which FacebookActivity reads as the animal to
	 * upload.
	 */
	private void post2FaceBook() {	
		
		Intent intent = new Intent(this,FacebookActivity.class);
		intent.putExtra(Constants.KEY_IMAGE_COUNT, imageCounter);
		startActivity(intent);
	}

	/**
	 * Decodes the image asset of the animal with the given id from assets/images; if the asset
	 * cannot be opened it logs the path and returns null.
	 */
	private Bitmap getBitmapFromAsset(int index) {
		AssetManager assetManager = getAssets();
		InputStream istr;
		Bitmap bitmap = null;
		
		try {
			istr = assetManager.open("images/"+ databaseManager.getAnimalByID(index).getImage());
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			Log.d(TAG, "Image Not Found: images/"+ databaseManager.getAnimalByID(index).getImage());
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the email flow starts an activity for a result here; the path is rebuilt exactly as
		// in the email handler, so it matches while imageCounter is unchanged.
		if(requestCode == MAIL_RQST) {
			String path = Environment.getExternalStorageDirectory().toString();
			File file = new File(path, 
					databaseManager.getAnimalByID(imageCounter).getImage());
			file.delete();
		}
	}
	
	/**
	 * A successful load shows this ad view and hides the other one, a failed load does the
	 * reverse; the remaining callbacks return null, false or nothing.
	 */
	MobclixAdViewListener adListener = new MobclixAdViewListener(){
		public String query(){
			return null;
		}
		
		public String keywords(){
			return null;
		}
		
		public boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode){
			return false;
		}
		
		public void onCustomAdTouchThrough(MobclixAdView view, String string){
			
		}
		
		public void onSuccessfulLoad(MobclixAdView view){
			adMobView.setVisibility(View.INVISIBLE);
			adMcView.setVisibility(View.VISIBLE);
		}
		
		public void onFailedLoad(MobclixAdView view, int errorCode){
			adMcView.setVisibility(View.INVISIBLE);
			adMobView.setVisibility(View.VISIBLE);
		}
		
		public void onAdClick(MobclixAdView view){
			
		}	
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with open() in onCreate.
		databaseManager.close();
	}
}
