/*
 * Lets the user set their presence state and note, and change their profile picture. The four
 * state boxes behave as one choice through selectStatus. onClick applies a choice and calls
 * postStatus, which saves state and note in the "MobileDialer" preferences and sends a local
 * status-change broadcast. Tapping the note row opens a dialog whose listeners receive the
 * fragment and its EditText. A new photo goes from the upload button through openImageChooser to
 * onActivityResult, which resolves the file and hands it to ProfileImageHelper to upload. An
 * upload-complete receiver is registered while the view exists.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.EmojiList;
import com.elvalio.itelmobiledialer.util.ImageFileUtil;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StatusFragment extends Fragment implements OnClickListener {

    private SharedPreferences preferences;

    /**
     * Presence value that is stored and broadcast: "available", "busy", "away" or "closed". It is
     * read from preferences in onCreateView and set by selectStatus.
     */
    private String presenceStatus = "";
    private String presenceNote = "";

    private CheckedTextView availableCheck;
    private CheckedTextView busyCheck;
    private CheckedTextView awayCheck;
    private CheckedTextView offlineCheck;
    /**
     * The box currently marked as chosen, kept so that choosing it again does not toggle it off.
     */
    private CheckedTextView selectedStatusCheck = null;
    private TextView currentStateText;
    private LinearLayout statusLayout;
    TextView statusText;
    private String username;
    private String password;
    private ImageView ownerImage;

    private ViewGroup rootView = null;

    /**
     * Where the camera writes its picture. openImageChooser creates it and onActivityResult reads
     * it back; it is package-visible so the static method can set it.
     */
    Uri imageUri;
    private String imagePath;

    /**
     * Receives "uploadComplete" broadcasts while the view exists; one instance is created per
     * fragment.
     */
    private BroadcastReceiver uploadReceiver = new UploadCompleteReceiver(this);

    // Offers the camera apps together with a gallery picker; the camera writes to imageUri
    static void openImageChooser(StatusFragment fragment) {
        // If the file cannot be created, the error is only logged and imageUri keeps its previous
        // value for the camera extras.
        try {
            fragment.imageUri = Uri.fromFile(ImageFileUtil.createImageFile());
        } catch (IOException e) {
            Log.e("DevUser", "Expetion creating Image File " + e);
            e.printStackTrace();
        }
        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // One explicit intent is built for each installed camera activity, each told to write to
        // imageUri. They appear as extra choices beside the gallery picker.
        for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            Intent cameraIntent = new Intent(captureIntent);
            cameraIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
            cameraIntents.add(cameraIntent);
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        // Request code 100 is the one onActivityResult checks for.
        fragment.startActivityForResult(chooserIntent, 100);
    }

    private static boolean deleteFile(String path){
        File f = new File(path);
        return f.delete();
    }

    /**
     * Maps a box id to its presence value and icon. Any other id returns at once with nothing
     * changed.
     */
    private void selectStatus(int selectedCheckBoxId) {
        CheckedTextView[] checkBoxes = { availableCheck, busyCheck, awayCheck, offlineCheck };

        CheckedTextView selectedCheck;
        int state;

        switch (selectedCheckBoxId) {
        case R.id.ims_status_available_chek:
            selectedCheck = availableCheck;
            presenceStatus = "available";
            state = android.R.drawable.presence_online;
            break;
        case R.id.ims_status_busy_chek:
            selectedCheck = busyCheck;
            presenceStatus = "busy";
            state = android.R.drawable.presence_busy;
            break;
        case R.id.ims_status_away_chek:
            selectedCheck = awayCheck;
            presenceStatus = "away";
            state = android.R.drawable.presence_away;
            break;
        case R.id.ims_status_offline_chek:
            selectedCheck = offlineCheck;
            presenceStatus = "closed";
            state = android.R.drawable.presence_offline;
            break;
        default:
            return;
        }

        // Unchecks every other box, so only the chosen one can stay checked.
        for (int i = 0; i < 4; i++) {
            if (checkBoxes[i] != selectedCheck) {
                if (selectedCheck.getId() != checkBoxes[i].getId()) {
                    if (checkBoxes[i].isChecked()) {
                        checkBoxes[i].toggle();
                    }

                }

            }
        }

        // The box is toggled only when the choice changes, so choosing the same box again keeps it
        // checked. The current-state label then shows the box's text with the matching icon at its
        // end.
        if (selectedStatusCheck != selectedCheck) {
            selectedCheck.toggle();
            selectedStatusCheck = selectedCheck;
        }
        currentStateText.setText(selectedCheck.getText().toString());
        currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, state, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);
        // Credentials and presence state come from the app's private "MobileDialer" preferences,
        // and the state defaults to "available".
        preferences = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");
        statusText = (TextView) rootView.findViewById(R.id.ims_status_textview);
        currentStateText = (TextView) rootView.findViewById(R.id.ims_status_current_state);
        presenceStatus = preferences.getString("presence_status", "available");
        availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);
        busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);
        awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);
        offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);

        // A stored state other than the four known values leaves every box unchecked.
        if (presenceStatus.equals("available")) {
            selectStatus(R.id.ims_status_available_chek);

        } else if (presenceStatus.equals("busy")) {
            selectStatus(R.id.ims_status_busy_chek);

        } else if (presenceStatus.equals("away")) {
            selectStatus(R.id.ims_status_away_chek);

        } else if (presenceStatus.equals("closed")) {
            selectStatus(R.id.ims_status_offline_chek);

        }

        statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);

        statusText.setText(EmojiList.getEmojiText(getActivity(), preferences.getString("presence_note", "")));
        ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);

        // The photo is chosen in order: the saved profile image file, then the device owner's
        // contact photo, then a placeholder.
        Bitmap bitmap = ProfileImageHelper.decodeSampledBitmap(
                ProfileImageHelper.getProfileImageFile(getActivity(), null).getAbsolutePath(),
                ownerImage.getHeight(), ownerImage.getWidth());
        if(bitmap!=null){
            ownerImage.setImageBitmap(bitmap);
        }else{
            Uri uri = ContactLookup.getOwnerPhotoUri(getActivity());
            if(uri!=null){
                ownerImage.setImageURI(uri);
            }else{
                ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }

        }

        final ImageView uploadImage = (ImageView) (rootView.findViewById(R.id.upload_image));

        // Without a profile picture base URL, the upload button and its parent are hidden, but the
        // click listener is still attached.
        if (SIPProvider.getInstance().profilePictureBaseUrl.isEmpty()) {
            uploadImage.setVisibility(View.GONE);
            ((View) uploadImage.getParent()).setVisibility(View.GONE);
        }

        uploadImage.setOnClickListener(new UploadImageClickListener(this));

        // This registration is paired with the unregister in onDestroyView().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("uploadComplete"));


        return rootView;
    }

    /**
     * The note is read from statusText, so statusText must hold the note to post when this runs.
     */
    public void postStatus() {
        presenceNote = statusText.getText().toString();

        // commit updates the preferences before the broadcast is sent, so receivers that read them
        // see the new state and note.
        preferences.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus)
                .commit();
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The intent carries only the "changestatus" key, with an empty array.
        intent.putExtra("changestatus", new String[0]);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        // setTextKeepState replaces the text with its emoji form while keeping the cursor and
        // selection.
        statusText.setTextKeepState(EmojiList.getEmojiText(getActivity(), presenceNote));
        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("DevUser","On activity result");
                Uri uri=null;
                // Null data, an answer with no picked image or with the camera's own file, and the
                // capture action all count as a camera result, and the image is then read from imageUri.
                boolean isCamera = (data == null || data.getData() == null || data.getData().equals(imageUri)) ? true : MediaStore.ACTION_IMAGE_CAPTURE
                        .equals(data.getAction());
                if(isCamera) {
                    uri = imageUri;
                }
                else {
                    // A picked image leaves the camera file unused, so that file is deleted.
                    uri = (data == null ? null : data.getData());

                    deleteFile(FilePathResolver.getPath(getActivity(),imageUri));
                }

                Log.d("DevUser","Image uri "+uri);
                if (uri != null) {
                    // The URI is turned into a file path; an unresolved path or a missing file
                    // stops the upload and shows a message.
                    imagePath = FilePathResolver.getPath(getActivity(), uri);
                    if (imagePath == null || !new File(imagePath).exists()) {
                        Toast.makeText(getActivity(),
                                R.string.selected_file_path_could_not_be_resolved, Toast.LENGTH_SHORT)
                                .show();
                    } else {

                        ProfileImageHelper profileImageHelper=new ProfileImageHelper(getActivity());
                        // The helper receives the base URL, the owner image view, the stored
                        // username and password, and the file path.
                        profileImageHelper.uploadProfilePicture(SIPProvider.getInstance().profilePictureBaseUrl.toString(),ownerImage,username,password,imagePath);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT)
                        .show();
                // On cancel, the camera file made for the chooser is deleted.
                deleteFile(FilePathResolver.getPath(getActivity(),imageUri));

            }
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The note row opens an edit dialog. Every other click comes from one of the four state
        // boxes, which is selected and posted at once.
        switch (view.getId()) {

        case R.id.ims_status_layout:
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.set_status);
            final EditText userInput = new EditText(getActivity());
            userInput.setText(statusText.getText().toString());
            // Notes are limited to 500 characters, and the cursor starts at the end of the current
            // text.
            userInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
            userInput.setSelection(userInput.getText().toString().length());
            alertDialogBuilder.setView(userInput);
            // Both dialog listeners receive this fragment, and the OK listener also gets the input
            // field.
            alertDialogBuilder.setPositiveButton(R.string.ok_button, new StatusOkClickListener(this, userInput));
            alertDialogBuilder.setNegativeButton(R.string.cancel, new StatusCancelClickListener(this));
            AlertDialog ok_dialog = alertDialogBuilder.create();
            ok_dialog.show();
            break;

        default:
            selectStatus(view.getId());
            postStatus();
        }

    }

    @Override
    public void onPause() {
        // Hides the soft keyboard when the fragment pauses, using statusText's window token.
        super.onPause();

        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(statusText.getWindowToken(),0);

    }

}
