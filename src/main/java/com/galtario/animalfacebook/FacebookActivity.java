/*
 * Shares one animal picture by uploading it as a photo through the Facebook Android SDK, then
 * closes. onCreate loads any saved access token from private preferences and reads the animal id
 * from the launching intent. share() then either opens the login dialog or starts the upload task
 * directly; after a successful login the listener saves the new token so later launches can skip
 * the dialog. The background task loads the asset image named by the database record, re-encodes
 * it as JPEG and posts it, and onPostExecute reports the outcome, sets a result and finishes. The
 * database opens in onCreate and closes in onStop.
 */
package com.galtario.animalfacebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.mironia.cat63.Constants;
import com.mironia.cat63.database.DatabaseManager;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class FacebookActivity extends Activity {

    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Name of the private preferences file holding the token and its expiry; saveCredentials and
     * restoreCredentials must use the same name and keys.
     */
    private static final String KEY = "facebook-credentials-birthday_card";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    /**
     * Permissions requested at login; the photo upload relies on being allowed to publish.
     */
    private static final String[] PERMISSIONS = new String[] {"publish_stream", "photo_upload"};
    private Facebook facebook;
    private DatabaseManager databaseManager;
    /**
     * Id of the animal to post, read from the extra under Constants.KEY_IMAGE_COUNT; it stays 0
     * when the intent carries no extras.
     */
    private int image_index;
    
    /**
     * Persists the current token and expiry and returns commit()'s result, which is false when the
     * write to disk fails.
     */
    public boolean saveCredentials(Facebook facebook) {
        Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, facebook.getAccessToken());
        editor.putLong(EXPIRES, facebook.getAccessExpires());
        return editor.commit();
    }

    /**
     * With nothing stored the token is null and the expiry 0, so the returned isSessionValid() is
     * false and share() goes through login.
     */
    public boolean restoreCredentials(Facebook facebook) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
        facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
        return facebook.isSessionValid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebook = new Facebook(APP_ID);
        // Must run before share() so a still valid stored session skips the login dialog.
        restoreCredentials(facebook);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        databaseManager = new DatabaseManager(this);
        // The database stays open for the activity's lifetime because the upload task reads from
        // it on a background thread.
        databaseManager.open();
       
        Bundle extras = getIntent().getExtras();
        // MainActivity puts its current image counter under this key, so the value is an animal id
        // that getAnimalByID accepts.
        if(extras != null) image_index = extras.getInt(Constants.KEY_IMAGE_COUNT);
        else doNotShare();
        
        share();
    }
    
    public void doNotShare() 
    {
    }
       
    /**
     * An invalid or expired session goes through the login dialog, whose onComplete starts the
     * same upload task; otherwise the upload starts at once.
     */
    public void share() {
        if(!facebook.isSessionValid()) {
            loginAndPostToWall();
        }
        else {
            FaceBookAsync faceBookAsync = new FaceBookAsync();
            faceBookAsync.execute("");
        }
    }   
    
    public void loginAndPostToWall() {
        // FORCE_DIALOG_AUTH makes the SDK show its own web login dialog; the outcome arrives on
        // LoginDialogListener.
        facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
    }
    
    
    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * On every failure or cancel it shows a toast and finishes the activity without uploading.
     */
    class LoginDialogListener implements DialogListener {
        public void onComplete(Bundle values) {        	
            // Saved before uploading so a later launch can restore the session through
            // restoreCredentials.
            saveCredentials(facebook);
            FaceBookAsync faceBookAsync = new FaceBookAsync();
            faceBookAsync.execute("");
        }
        public void onFacebookError(FacebookError error) {
            showToast("Authentication with Facebook failed!");
            FacebookActivity.this.finish();
        }
        public void onError(DialogError error) {
            showToast("Authentication with Facebook failed!");
            FacebookActivity.this.finish();
        }
        public void onCancel() {
            showToast("Authentication with Facebook cancelled!");
            FacebookActivity.this.finish();
        }
    }

    /**
     * Runs the upload off the main thread; a non-cancellable progress dialog stays up from
     * onPreExecute until onPostExecute dismisses it.
     */
    private class FaceBookAsync extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(FacebookActivity.this, "", "Please wait...", true);    
            super.onPreExecute();
        }

        /**
         * Returns the SDK's raw response string, or null if opening the asset or the request
         * throws; the outer catch covers the asset stream, the inner one the network call.
         */
        @Override
        protected String doInBackground(String... params) {

            
            Bitmap bi;
            byte[] data = null;
            
            Bundle parameters = new Bundle();            
			        try {
			        	
						InputStream istr = getAssets().open("images/"+databaseManager.getAnimalByID(image_index).getImage());
						bi = BitmapFactory.decodeStream(istr);
						istr.close();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
				        // Quality 100 keeps the JPEG as close as possible to the decoded bitmap;
				        // the whole encoded image is held in memory in data.
				        bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				        data = baos.toByteArray();
						 // Uses the "photos.upload" method with a null graph path, so the SDK
						 // sends a REST-style call with the image bytes under "picture".
						 parameters.putString("method", "photos.upload");
				                parameters.putByteArray("picture", data);
				                try {
				                    return facebook.request(null, parameters, "POST");
				                } catch (MalformedURLException e) {
				                    e.printStackTrace();
				                } catch (IOException e) {
				                    e.printStackTrace();
				                }
					} catch (IOException e) {
						
						e.printStackTrace();
					} 
			       return null;
        }
        
        @Override
        protected void onPostExecute(String jsonStr) {
           
            // Null, empty or the literal "false" count as failure; any other body, such as a JSON
            // object with the new photo id, counts as posted.
            if(jsonStr!=null && !(jsonStr.equals("")) && !jsonStr.equals("false")){
                Log.d("FaceBookAct", jsonStr+"");
                showToast("Image posted to your facebook wall!");               
            }
            else {
                showToast("Failed to post to wall !");                   
            }
            
            dialog.dismiss();
            // The result carries "facebook"=true whether or not the post succeeded; MainActivity
            // starts this activity with startActivity, so it never reads the result.
            Intent intent = new Intent();
            intent.putExtra("facebook",true);
            setResult(Activity.RESULT_OK, intent);
            FacebookActivity.this.finish();
        }
        
        
    }
    
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Pairs with open() in onCreate.
    	databaseManager.close();
    }
}
