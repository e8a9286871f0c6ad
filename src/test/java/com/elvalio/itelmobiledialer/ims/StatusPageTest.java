/*
 * Drives the messages home's status page under Robolectric against a PictureStore server that each
 * test starts in-process on a free port. setUp writes the login and that port into the
 * "MobileDialer" preferences, which the page reads, and tearDown closes the server. open reuses
 * ImsHomeTest to bring up the home and switch to the status fragment. pick answers the chooser
 * that the page starts, and awaitToast polls until a given toast appears. The tests check that
 * presence and note changes are saved and broadcast, that an upload reaches the server and is
 * fetched for other users, and how empty, cancelled and unresolvable picks are handled.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.URL;

import stubserver.PictureStore;

/** The status page (page 2 of the messages home) with the picture store stand-in in-process. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device: the uploaded picture is decoded for real
public class StatusPageTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("MobileDialer", 0);
    /**
     * Used as a helper: its open, fill, settle, home and sent members supply the home activity and
     * the intents it recorded.
     */
    final ImsHomeTest home = new ImsHomeTest();
    PictureStore store;
    StatusFragment status;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server bind any free port; getPort then gives the real one, which goes
        // into picture_port so the app talks to this server.
        store = new PictureStore(0, new File("stubs/data"));
        store.start();
        prefs.edit().putString("username", "1001").putString("password", "secret1")
                .putInt("picture_port", store.getPort()).commit();
    }

    @After
    public void tearDown() {
        store.close();
    }

    void open() {
        home.open();
        // The status tab's click makes fragment index 2 the shown page; status stays null until
        // open runs, so every test calls open before touching it.
        home.home.findViewById(R.id.status).performClick();
        status = (StatusFragment) home.home.fragments.get(2);
    }

    /** Delivers the picture chooser's answer to the page that asked for it. */
    void pick(int result, Intent data) {
        // The click makes the page start an activity for result. getNextStartedActivityForResult
        // consumes that entry, so each pick needs its own click, and receiveResult hands the given
        // code and data back for that same intent.
        status.getView().findViewById(R.id.upload_image).performClick();
        shadowOf(home.home).receiveResult(shadowOf(home.home).getNextStartedActivityForResult().intent, result, data);
    }

    void awaitToast(String text) {
        // The assert after settle reports the actual latest toast text if the condition was never
        // reached.
        ImsHomeTest.settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presenceAndNoteAreStoredAndSent() {
        home.fill();
        open();
        // One tap must do three things: store "busy", relabel the page "Busy" and toast "Status
        // posted".
        status.getView().findViewById(R.id.ims_status_busy_chek).performClick();
        assertEquals("busy", prefs.getString("presence_status", ""));
        assertEquals("Busy", ((TextView) status.getView().findViewById(R.id.ims_status_current_state)).getText().toString());
        assertEquals("Status posted", ShadowToast.getTextOfLatestToast());
        status.getView().findViewById(R.id.ims_status_layout).performClick();
        // The note dialog's view is a bare EditText; the positive button saves what was typed, and
        // idling the main looper runs the posted work before the checks.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("In a meeting");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("In a meeting", prefs.getString("presence_note", ""));
        assertEquals("In a meeting", status.statusText.getText().toString());
        // Two changestatus intents are expected: one for the busy tap and one for the note.
        assertEquals(2, home.sent.stream().filter(i -> i.hasExtra("changestatus")).count());
    }

    @Test
    public void uploadedPictureIsStoredShownAndLoadedForOthers() throws Exception {
        File picture = new File(app.getCacheDir(), "me.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write("picture bytes".getBytes());
        out.close();
        open();
        pick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        awaitToast("Profile picture uploaded");
        // The file is read back from profilePictureBaseUrl plus the user name "1001" and must
        // match byte for byte.
        InputStream in = new URL(SIPProvider.profilePictureBaseUrl + "1001").openStream();
        assertArrayEquals("picture bytes".getBytes(), in.readAllBytes());

        // Marking 1001 present with state 1 gives the people selection screen someone whose
        // picture it downloads into the file ProfileImageHelper names for that user.
        ContactDatabase.getInstance(app).setPresence("1001", 1, "");
        Robolectric.buildActivity(IMSPeopleSelectionActivity.class).setup();
        ImsHomeTest.settle(() -> ProfileImageHelper.getProfileImageFile(app, "1001").exists());
        assertTrue(ProfileImageHelper.getProfileImageFile(app, "1001").exists());

        // With the wrong password the same upload must end in the failure toast.
        prefs.edit().putString("password", "wrong").commit();
        open();
        pick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        awaitToast("Profile picture upload failed");
    }

    @Test
    public void pickFallbacks() {
        open();
        // With no data in the intent, the page uploads the file at its own imageUri, which must
        // exist afterwards.
        pick(Activity.RESULT_OK, new Intent()); // a camera that answers with an empty intent: its photo is sent
        awaitToast("Profile picture uploaded");
        assertTrue(new File(status.imageUri.getPath()).exists());
        // A cancelled pick deletes that file.
        pick(Activity.RESULT_CANCELED, null);
        assertFalse(new File(status.imageUri.getPath()).exists());
        // A content URI that no provider answers cannot be turned into a path, so only a toast
        // follows.
        pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/7")));
        assertEquals("Selected file path could not be resolved", ShadowToast.getTextOfLatestToast());
    }
}
