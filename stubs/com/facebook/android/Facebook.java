/*
 * Stand-in for Facebook's Android SDK and its servers, which can't be reached here.
 * authorize() plays the login dialog and grants a token made here; request() plays the
 * server's photos.upload and keeps the picture as a file in the system temp folder.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Facebook {

    public static final int FORCE_DIALOG_AUTH = -1;
    private static final long EXPIRES_IN_SECONDS = 60L * 24 * 60 * 60;

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /**
     * Grants a token at once and calls onComplete synchronously, ignoring the activity,
     * permissions and code, whereas the SDK shows a login dialog and answers later.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode,
            DialogListener listener) {
        long now = System.currentTimeMillis();
        accessToken = appId + "-" + Long.toHexString(now);
        accessExpires = now + EXPIRES_IN_SECONDS * 1000;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        listener.onComplete(values);
    }

    /**
     * Answers the upload as JSON, or "false" for anything it can't take.
     */
    public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
        // Writes the picture to a temp file instead of posting it to Facebook; graphPath and
        // httpMethod are ignored.
        byte[] picture = params.getByteArray("picture");
        if (!"photos.upload".equals(params.getString("method")) || !isSessionValid()
                || picture == null || picture.length == 0) {
            return "false";
        }
        File file = File.createTempFile("facebook-photo-", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(picture);
        } finally {
            out.close();
        }
        try {
            return new JSONObject()
                    .put("pid", file.getName().replaceAll("\\D", ""))
                    .put("bytes", picture.length)
                    .put("src", file.getAbsolutePath())
                    .toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
