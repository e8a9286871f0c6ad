package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.io.File;

/**
 * Profile pictures: the owner's, uploaded to the picture store and kept in the app's files, and
 * the ones of numbers, as saved from the picture store or else the contact's photo.
 */
public final class ProfileImageHelper {
    final Context context;

    public ProfileImageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Decodes the file at the largest power-of-two reduction still at least the asked size (no
     * reduction when a size is 0); null when there is no such picture.
     */
    public static Bitmap decodeSampledBitmap(String path, int height, int width) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (height > 0 && width > 0 && options.outHeight / (options.inSampleSize * 2) >= height
                && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The owner's picture for a null number, else the picture saved for the number. */
    public static File getProfileImageFile(Context context, String number) {
        return new File(context.getFilesDir(), number == null ? "profile.jpg" : "picture_" + number + ".jpg");
    }

    public static Bitmap loadContactImage(Context context, String number, int width, int height) {
        Bitmap bitmap = decodeSampledBitmap(getProfileImageFile(context, number).getAbsolutePath(), height, width);
        return bitmap != null ? bitmap : ContactLookup.getContactPhoto(context, number);
    }

    /**
     * Uploads the picture at imagePath as the account's to the picture store at baseUrl; on
     * success it becomes the profile picture shown in ownerImage. Either way "uploadComplete" is
     * broadcast, with "success".
     */
    public void uploadProfilePicture(String baseUrl, ImageView ownerImage, String username, String password, String imagePath) {
        new ProfileImageUploadTask(this, baseUrl + username, ownerImage, username + ":" + password, imagePath).execute();
    }
}
