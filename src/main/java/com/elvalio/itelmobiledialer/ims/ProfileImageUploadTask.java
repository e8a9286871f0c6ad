/*
 * Reads the whole picture file into memory and sends it as the body of a Basic-authenticated POST.
 * doInBackground returns whether the server answered 200. onPostExecute runs on the UI thread,
 * shows the saved picture at the image view's size and broadcasts the outcome.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a picture file to the picture store and, when it is taken, keeps it as the profile picture. */
final class ProfileImageUploadTask extends AsyncTask<Void, Void, Boolean> {

    final ProfileImageHelper helper;
    final String url;
    final ImageView ownerImage;
    /**
     * The user:password pair, Base64-encoded into the Authorization header.
     */
    final String login;
    final String imagePath;

    ProfileImageUploadTask(ProfileImageHelper helper, String url, ImageView ownerImage, String login, String imagePath) {
        this.helper = helper;
        this.url = url;
        this.ownerImage = ownerImage;
        this.login = login;
        this.imagePath = imagePath;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            // The buffer is sized from File.length() cast to int. readFully then fills exactly
            // that many bytes, or throws EOFException, an IOException, if the file is shorter.
            byte[] picture = new byte[(int) new File(imagePath).length()];
            DataInputStream in = new DataInputStream(new FileInputStream(imagePath));
            in.readFully(picture);
            in.close();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // NO_WRAP keeps the Base64 text on one line, because a line break would cut the header
            // value.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
            connection.setRequestProperty("Content-Type", "image/jpeg");
            OutputStream out = connection.getOutputStream();
            out.write(picture);
            out.close();
            // getResponseCode sends the request and waits for the status. Any code but 200,
            // including other 2xx codes, counts as failure.
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The file is written only after the server accepts the picture, so a failed upload
            // leaves the local profile picture as it was.
            FileOutputStream file = new FileOutputStream(ProfileImageHelper.getProfileImageFile(helper.context, null));
            file.write(picture);
            file.close();
            return true;
        } catch (IOException e) {
            Log.d("MobileDialer", "Profile picture upload: " + e);
            return false;
        }
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        if (success) {
            // The picture is decoded at the view's current size. A view not yet laid out reports
            // 0, and decodeSampledBitmap then keeps the full size.
            ownerImage.setImageBitmap(ProfileImageHelper.decodeSampledBitmap(
                    ProfileImageHelper.getProfileImageFile(helper.context, null).getAbsolutePath(),
                    ownerImage.getHeight(), ownerImage.getWidth()));
        }
        // Sent on both outcomes, so UploadCompleteReceiver hears how every upload ended.
        LocalBroadcastManager.getInstance(helper.context).sendBroadcast(new Intent("uploadComplete").putExtra("success", success));
    }
}
