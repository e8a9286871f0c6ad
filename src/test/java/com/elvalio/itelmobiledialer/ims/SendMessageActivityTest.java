/*
 * Each test opens SendMessageActivity through open(), which keeps the controller so that tearDown
 * can destroy the screen. A receiver named core records in sent every intent the screen sends on
 * the dialer GUI action, and the tests answer in its place by sending message broadcasts or by
 * feeding activity results back with receiveResult. setUp resets static flags on SIPProvider and
 * SendMessageActivity, which outlive a single test. RowProvider answers content queries from a
 * static table of rows. FailingRecorder makes MediaRecorder fail in chosen ways in the one test
 * that names it in @Config. settle takes a fixed time to let background work and the main looper
 * run.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the chat screen does, through the real activity, with the core's side played by the test. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {

    /** Stands in for the media store and the contacts provider: a query gets the rows as wide as it asks. */
    public static final class RowProvider extends ContentProvider {
        /**
         * The table is static because Robolectric creates the provider itself. Each test sets it
         * before registering the provider under the authority it needs.
         */
        static Object[][] rows;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only rows as long as the requested columns are returned, so one table can serve
            // queries of different widths. In the forward test, {7L, "Ann"} answers a two-column
            // query and the one-element rows answer a one-column query.
            for (Object[] row : rows) if (row.length == columns.length) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's recorder where it fails: prepare() with no storage, start() unprepared, stop() after a tap too short for audio. */
    @Implements(MediaRecorder.class)
    public static final class FailingRecorder extends ShadowMediaRecorder {
        static boolean noStorage;
        /**
         * methodName binds this to MediaRecorder.prepare(). When noStorage is set, it throws
         * before the shadow changes state, so the recorder stays unprepared.
         */
        @Implementation(methodName = "prepare") protected void prepareOrFail() throws IOException {
            if (noStorage) throw new IOException("no storage");
            super.prepare();
        }
        @Implementation @Override protected void start() {
            // start() is refused unless prepare() succeeded, so a prepare failure cannot be
            // followed by a working recording.
            if (getState() != STATE_PREPARED) throw new IllegalStateException("not prepared");
            super.start();
        }
        /**
         * stop() always throws, which makes any recording that gets as far as stop() end in
         * failure.
         */
        @Implementation @Override protected void stop() { throw new RuntimeException("no audio"); }
    }

    final List<Intent> sent = new ArrayList<Intent>();
    final BroadcastReceiver core = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) { sent.add(intent); }
    };
    Context app;
    ContactDatabase db;
    SendMessageActivity chat;
    org.robolectric.android.controller.ActivityController<SendMessageActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = ContactDatabase.getInstance(app);
        // Sending is allowed only while registered. One test turns this off, so each test starts
        // from true.
        SIPProvider.isRegistered = true;
        // These statics describe the current chat and would otherwise keep a group set by an
        // earlier test.
        SendMessageActivity.isGroup = false;
        SendMessageActivity.groupId = null;
        LocalBroadcastManager.getInstance(app).registerReceiver(core, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(core);
        // The screen's receiver goes with it; one left behind would act on the shared statics.
        if (controller != null) controller.pause().stop().destroy();
    }

    static void settle() {
        // There is no condition here: it always runs 12 rounds of 20 ms real sleep plus 20 ms of
        // looper time, about 240 ms in all.
        for (int i = 0; i < 12; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    SendMessageActivity open(Intent intent) {
        // The controller is kept so tearDown can pause, stop and destroy this screen and
        // unregister its receiver.
        controller = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
        chat = controller.get();
        settle();
        return chat;
    }

    SendMessageActivity openNumber() {
        return open(new Intent().putExtra("number", "100"));
    }

    /** The one broadcast the screen sent to the core, as its key's two values. */
    String[] sentAction(String key) {
        // It settles first so that pending broadcasts arrive. Because exactly one broadcast must
        // be in sent, tests clear sent between actions.
        settle();
        assertEquals(1, sent.size());
        return sent.get(0).getStringArrayExtra(key);
    }

    void sendText(String text) {
        chat.messageInput.setText(text);
        chat.findViewById(R.id.button_send).performClick();
    }

    /** The pad's item at position, opening the button's pad when it is closed. */
    View padItem(int buttonId, int position) {
        // The button is clicked only while the pad container is hidden, so repeated calls reuse
        // the pad that is already open.
        if (chat.emoPadContainer.getVisibility() != View.VISIBLE) chat.findViewById(buttonId).performClick();
        settle();
        // The emoticon button uses the emoticon grid, and any other button uses the sharing grid.
        GridView grid = (GridView) chat.findViewById(buttonId == R.id.button_emoticon ? R.id.emo_pad_grid : R.id.multimedia_share_grid_view);
        return grid.getAdapter().getView(position, null, grid);
    }

    IntentForResult next() {
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    File storedFile(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // createNewFile returns false without error when the file exists, so the same name can be
        // reused.
        file.createNewFile();
        return file;
    }

    @Test
    public void showsTheChatsRowsWithTimeDeliveryAndFileThumbnail() throws Exception {
        // "hello" is row 0. The "[file]:" message that follows points at a real file, so its row
        // shows a thumbnail.
        db.addMessage("100", null, "hello", 1, 1000, 0);
        File pdf = storedFile("doc.pdf");
        db.addMessage("100", null, "[file]:" + pdf.getPath(), 0, 2000, 200);
        openNumber();
        assertEquals("100", chat.nameView.getText().toString());
        assertEquals(2, chat.messageAdapter.getCount());
        View fileRow = chat.messageAdapter.getView(1, null, chat.messageList);
        // The file row's time text ends with "Delivered".
        assertTrue(((TextView) fileRow.findViewById(R.id.chat_time)).getText().toString().endsWith("Delivered"));
        assertEquals(View.VISIBLE, fileRow.findViewById(R.id.chat_thumbnail).getVisibility());
        // Tapping the thumbnail opens ACTION_VIEW on the file's Uri.
        fileRow.findViewById(R.id.chat_thumbnail).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
    }

    @Test
    public void groupChatFromHistoryNamesEachSender() {
        // Group g2 exists in the database before the chat opens, so the title is its name and
        // input is enabled from the start.
        db.saveGroup("g2", "Team", 1, 1);
        db.addMessage("200", "g2", "yo", 1, 1000, 0);
        open(new Intent().putExtra("groupid", "g2").putExtra("selectednumbers", new String[] { "100", "200" }));
        assertEquals("Team", chat.nameView.getText().toString());
        View row = chat.messageAdapter.getView(0, null, chat.messageList);
        // Each row in a group chat names its sender; here it shows the number "200".
        assertEquals("200", ((TextView) row.findViewById(R.id.chat_sender)).getText().toString());
        assertTrue(chat.messageInput.isEnabled());
    }

    @Test
    public void sendsTextOnlyWhenRegisteredAndNotEmpty() {
        openNumber();
        // Empty text sends nothing. While unregistered, the screen shows a toast and sends
        // nothing; once registered, it sends [number, text] and clears the input.
        sendText("");
        settle();
        assertTrue(sent.isEmpty());
        SIPProvider.isRegistered = false;
        sendText("hi");
        settle();
        assertTrue(sent.isEmpty());
        assertEquals("Not registered with the server", ShadowToast.getTextOfLatestToast());
        SIPProvider.isRegistered = true;
        sendText("hi");
        String[] message = sentAction("outgoingmessage");
        assertEquals("100", message[0]);
        assertEquals("hi", message[1]);
        assertEquals("", chat.messageInput.getText().toString());
    }

    @Test
    public void emoticonPadAppendsTheEmoticonsText() {
        openNumber();
        chat.messageInput.setText("hi ");
        // Emoticon item 0 appends ":)" to the text already in the input.
        padItem(R.id.button_emoticon, 0).performClick();
        assertEquals("hi :)", chat.messageInput.getText().toString());
    }

    @Test
    public void capturedPhotoIsSentAndACancelledOneDeleted() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // With an activity registered for ACTION_IMAGE_CAPTURE, the camera intent resolves, so the
        // chat starts it for a result.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        openNumber();
        for (int result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
            // Sharing item 0 is the photo capture.
            padItem(R.id.button_filetransfer, 0).findViewById(R.id.sharing_icon).performClick();
            IntentForResult capture = next();
            assertEquals(101, capture.requestCode);
            // The chat creates the output file before starting the camera, so it exists before any
            // result.
            File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            assertTrue(photo.exists());
            shadowOf(chat).receiveResult(capture.intent, result, null);
            settle();
            if (result == Activity.RESULT_OK) {
                // sent is not cleared between rounds, so in the cancel round a size of 1 means
                // nothing new was sent, and the photo file is deleted.
                assertEquals(photo.getPath(), sentAction("outgoingfile")[1]);
            } else {
                assertFalse(photo.exists());
                assertEquals(1, sent.size());
            }
        }
    }

    @Test
    public void videoGalleryAndChosenFilesAreSent() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Video";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        File video = storedFile("clip.mp4");
        RowProvider.rows = new Object[][] { { video.getPath() } };
        Robolectric.setupContentProvider(RowProvider.class, "media");
        File picture = storedFile("picture.jpg");
        File doc = storedFile("a.txt");
        openNumber();

        // Sharing item 1 is video capture.
        padItem(R.id.button_filetransfer, 1).findViewById(R.id.sharing_icon).performClick();
        IntentForResult capture = next();
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        assertEquals(video.getPath(), sentAction("outgoingfile")[1]);
        padItem(R.id.button_filetransfer, 1).findViewById(R.id.sharing_icon).performClick();
        shadowOf(chat).receiveResult(next().intent, Activity.RESULT_CANCELED, null);
        assertTrue(video.exists()); // a cancelled capture leaves the sent video alone

        sent.clear();
        // Sharing item 2 picks from the gallery; the picked file Uri comes back as the result
        // data.
        padItem(R.id.button_filetransfer, 2).findViewById(R.id.sharing_icon).performClick();
        IntentForResult pick = next();
        assertEquals(104, pick.requestCode);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getPath(), sentAction("outgoingfile")[1]);

        sent.clear();
        // Sharing item 3 runs the real FileChooserActivity with the chat's intent. Tapping the
        // "a.txt" entry finishes it, and its result is handed back to the chat.
        padItem(R.id.button_filetransfer, 3).findViewById(R.id.sharing_icon).performClick();
        IntentForResult choose = next();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose.intent).setup().get();
        int position = 0;
        while (!"a.txt".equals(chooser.getListAdapter().getItem(position))) position++;
        shadowOf(chooser.getListView()).performItemClick(position);
        assertTrue(chooser.isFinishing());
        shadowOf(chat).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(doc.getPath(), sentAction("outgoingfile")[1]);
    }

    @Test
    public void heldRecordingIsSentAndAShortOneDiscarded() throws Exception {
        openNumber();
        // The sound button shows the record control. Holding it adds the recorder fragment under
        // the tag "soundrecorderfragment".
        chat.findViewById(R.id.button_sound).performClick();
        settle();
        View record = chat.findViewById(R.id.recordSound);
        for (long hold : new long[] { 100, 1100 }) {
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            AudioRecorderFragment fragment = (AudioRecorderFragment) chat.getSupportFragmentManager().findFragmentByTag("soundrecorderfragment");
            File file = fragment.outputFile;
            // The test creates the output file because the recorder under test writes none, so a
            // deletion is visible.
            assertTrue(file.createNewFile()); // what the recorder writes
            // Holding for 100 ms is under 1000 ms, so nothing is sent and the file is deleted. A
            // 1100 ms hold sends the file. sent is not cleared between rounds, which works only
            // because the first round sent nothing.
            Thread.sleep(hold);
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            settle();
            if (hold < 1000) {
                assertTrue(sent.isEmpty());
                assertFalse(file.exists());
            } else {
                assertEquals(file.getPath(), sentAction("outgoingfile")[1]);
            }
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void aFailedRecordingLetsTheRecorderAndItsFileGo() throws Exception {
        openNumber();
        chat.findViewById(R.id.button_sound).performClick();
        settle();
        View record = chat.findViewById(R.id.recordSound);
        AudioRecorderFragment fragment = (AudioRecorderFragment) chat.getSupportFragmentManager().findFragmentByTag("soundrecorderfragment");
        // In the first round prepare() fails on touch down. In the second round prepare and start
        // succeed, and stop() throws on release. Each round must null out the recorder and delete
        // the file.
        for (boolean noStorage : new boolean[] { true, false }) {
            FailingRecorder.noStorage = noStorage;
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            if (!noStorage) assertTrue(fragment.outputFile.createNewFile());
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertNull(fragment.recorder);
            assertFalse(fragment.outputFile.exists());
        }
        assertTrue(sent.isEmpty());
    }

    @Test
    public void popupCopiesDeletesAndForwardsToAPickedNumber() {
        // Row 0 is "first" and row 1 is "second".
        db.addMessage("100", null, "first", 1, 1000, 0);
        db.addMessage("100", null, "second", 0, 2000, 200);
        openNumber();
        View row = chat.messageList.getChildAt(0);
        // A long press opens the options popup; Copy places the row's text on the clipboard.
        assertTrue(row.performLongClick());
        assertTrue(chat.messageOptionsPopup.isShowing());
        chat.messageOptionsPopup.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        chat.messageList.getChildAt(0).performLongClick();
        // Delete removes "first", so "second" becomes row 0 and the one that gets forwarded.
        chat.messageOptionsPopup.deleteButton.performClick();
        settle();
        assertEquals(1, chat.messageAdapter.getCount());

        chat.messageList.getChildAt(0).performLongClick();
        chat.messageOptionsPopup.forwardButton.performClick();
        IntentForResult pick = next();
        // Forwarding first asks for a contact.
        assertEquals(100, pick.requestCode);
        // {7L, "Ann"} answers the two-column contact query, and the two one-element rows answer
        // the one-column number query.
        RowProvider.rows = new Object[][] { { 7L, "Ann" }, { "+1 555-01" }, { "0177 12" } };
        Robolectric.setupContentProvider(RowProvider.class, ContactsContract.AUTHORITY);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        IntentForResult confirm = next();
        ConfirmDialogue dialogue = Robolectric.buildActivity(ConfirmDialogue.class, confirm.intent).setup().get();
        ListView numbers = (ListView) dialogue.findViewById(R.id.number_list);
        ((android.widget.CheckBox) numbers.getAdapter().getView(1, null, numbers).findViewById(R.id.item_select)).setChecked(true);
        shadowOf(chat).receiveResult(confirm.intent, shadowOf(dialogue).getResultCode(), shadowOf(dialogue).getResultIntent());
        Intent forwarded = shadowOf(chat).getNextStartedActivity();
        // The chosen "0177 12" arrives without its space, and the forwarded text goes in the
        // "compose" extra.
        assertEquals("017712", forwarded.getStringExtra("number"));
        assertEquals("second", forwarded.getStringExtra("compose"));
    }

    @Test
    public void incomingMessageAndStatusChangeRefreshTheScreen() {
        openNumber();
        assertEquals(0, chat.messageAdapter.getCount());
        db.addMessage("100", null, "news", 1, 1000, 0);
        db.setPresence("100", 2, "");
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        // One broadcast carries both flags, so a single delivery reloads the messages and the
        // presence icon.
        intent.putExtra("newmessage", true).putExtra("number", "100").putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        settle();
        assertEquals(1, chat.messageAdapter.getCount());
        // The presence stored by setPresence appears as presence_busy.
        assertEquals(android.R.drawable.presence_busy, shadowOf(chat.stateImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void groupIsCreatedThenTakesTextPeopleNameAndLeave() {
        // Opening with create_group sends the members joined by ";" and keeps the input disabled
        // until the group exists.
        open(new Intent().putExtra("selectednumbers", new String[] { "100", "200" }).putExtra("groupname", "Team")
                .putExtra("create_group", true));
        assertEquals("100;200", sentAction("creategroup")[0]);
        sent.clear();
        assertFalse(chat.messageInput.isEnabled());
        Intent created = new Intent("com.elvalio.itelmobiledialer.messageintent");
        // The groupcreated broadcast supplies the group id, g1; after it, text goes out as a group
        // message with the group id first.
        LocalBroadcastManager.getInstance(app).sendBroadcast(created.putExtra("groupcreated", true).putExtra("groupid", "g1").putExtra("groupname", "Team"));
        settle();
        assertTrue(chat.messageInput.isEnabled());
        sendText("hello all");
        assertEquals("g1", sentAction("outgoinggroupmessage")[0]);

        int[] options = { R.id.textViewAddPeople, R.id.textViewRemovePeople };
        String[] actions = { "addgroupmember", "removegroupmember" };
        // Adding and then removing people each return a pick containing "300", and each sends its
        // action with "300" as the second value.
        for (int i = 0; i < 2; i++) {
            sent.clear();
            chat.findViewById(options[i]).performClick();
            IntentForResult pick = next();
            ArrayList<String> picked = new ArrayList<String>();
            picked.add("300");
            shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", picked));
            assertEquals("300", sentAction(actions[i])[1]);
        }

        sent.clear();
        chat.findViewById(R.id.textViewChangeGroupName).performClick();
        // The rename dialog's view is an EditText; the positive button sends the new name and
        // retitles the chat.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText("Friends");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Friends", sentAction("changegroupname")[1]);
        assertEquals("Friends", chat.nameView.getText().toString());

        // Tapping the contact bar shows a fragment tagged "dialog".
        chat.findViewById(R.id.contact_info_bar).performClick();
        settle();
        assertNotNull(chat.getSupportFragmentManager().findFragmentByTag("dialog"));

        sent.clear();
        // Leaving sends the group id and finishes the screen.
        chat.findViewById(R.id.textViewLeaveChat).performClick();
        assertEquals("g1", sentAction("leavegroup")[0]);
        assertTrue(chat.isFinishing());
    }
}
