/*
 * Robolectric tests of CallFrameGUIActivity. Each test starts the screen with a direction and a
 * number, drives it through clicks, key events, sensor events and broadcasts on the dialer action,
 * and reads what it sent on the GUI action. setUp collects those intents into sent, registers the
 * phone book, adds a proximity sensor and resets the static MediaQualityMonitor counters. Every
 * screen started is kept so tearDown can destroy it. Contacts is public and static so the call-log
 * tests can register it too.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.elvalio.itelmobiledialer.media.MediaQualityMonitor;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CallFrameGUIActivityTest {
    /** A phone book that knows 300 as Alice. */
    public static final class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Returns null unless the lookup is for 300 and asks for the display name first; any
            // other number therefore has no name.
            if (!"300".equals(uri.getLastPathSegment()) || !PhoneLookup.DISPLAY_NAME.equals(p[0])) return null;
            // The cursor uses the caller's projection, so its single row lines up with the
            // requested columns.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {"Alice"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> sent = new ArrayList<>();
    /**
     * Added to the shadow SensorManager in setUp, so the screen can register for it.
     */
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private final List<ActivityController<CallFrameGUIActivity>> screens = new ArrayList<>();
    private SensorManager sensors;

    @Before
    public void setUp() {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { sent.add(intent); }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        // These counters are static, so without a reset one test's packets would carry over into
        // the next.
        MediaQualityMonitor.resetReceivedCount();
        MediaQualityMonitor.resetMissingCount();
    }

    // The broadcast manager outlives a test: close its screens so their receivers go.
    @After
    public void tearDown() {
        for (ActivityController<CallFrameGUIActivity> c : screens) c.destroy();
    }

    private CallFrameGUIActivity start(String direction, String number) {
        Intent intent = new Intent(context, CallFrameGUIActivity.class)
                .putExtra("from_dialer", direction).putExtra("number", number);
        // setup takes the activity through create, start, resume and becoming visible.
        screens.add(Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    /** The value of key in the last GUI intent that carries it. */
    private String last(String key) {
        shadowOf(Looper.getMainLooper()).idle();
        // Searches from the newest intent backwards, so intents without the key are skipped.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).hasExtra(key)) return sent.get(i).getStringExtra(key);
        }
        return null;
    }

    private static String text(CallFrameGUIActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int colour(CallFrameGUIActivity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    private void fromDialer(String key, Object value) {
        Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer");
        // call_time has to arrive as an int extra and every other value as a string, so the type
        // of value decides the putExtra overload.
        if (value instanceof Integer) intent.putExtra(key, (Integer) value); else intent.putExtra(key, (String) value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingCallShowsCallerAndIsAnsweredOrDeclined() {
        CallFrameGUIActivity a = start("incoming", "300");
        assertEquals("300", text(a, R.id.numtview));
        assertEquals("Alice", text(a, R.id.nametview));
        assertEquals(a.getString(R.string.incoming_call), text(a, R.id.statustview));
        assertEquals(View.VISIBLE, a.findViewById(R.id.accept_decline_button_space).getVisibility());
        // An unknown number shows the unknown string as its name.
        assertEquals(a.getString(R.string.unknown), text(start("incoming", "999"), R.id.nametview));

        a.findViewById(R.id.accept_button).performClick();
        assertEquals("accept", last("from_call"));
        a.findViewById(R.id.decline_button).performClick();
        assertEquals("reject", last("from_call"));
        for (int key : new int[] {KeyEvent.KEYCODE_CALL, KeyEvent.KEYCODE_ENDCALL}) {
            // Both keys are reported as handled; the call key accepts and the end-call key
            // rejects.
            assertTrue(a.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertEquals(key == KeyEvent.KEYCODE_CALL ? "accept" : "reject", last("from_call"));
        }
    }

    @Test
    public void togglesSendMuteSpeakerAndSound() {
        CallFrameGUIActivity a = start("outgoing", "200");
        int[] ids = {R.id.mute_button, R.id.speaker_button, R.id.sound_button};
        // The sound toggle is inverted: checking it sends stop_sound and unchecking it sends
        // start_sound.
        String[] on = {"start_mute", "start_speaker", "stop_sound"}, off = {"stop_mute", "stop_speaker", "start_sound"};
        for (int i = 0; i < ids.length; i++) {
            ((ToggleButton) a.findViewById(ids[i])).setChecked(true);
            assertEquals(on[i], last("from_call"));
            ((ToggleButton) a.findViewById(ids[i])).setChecked(false);
            assertEquals(off[i], last("from_call"));
        }
    }

    @Test
    public void soundPanelBarsSendGainsAndColourTheirLabels() {
        CallFrameGUIActivity a = start("outgoing", "200");
        a.findViewById(R.id.sound_control_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sound_control_panel).getVisibility());
        SeekBar in = a.findViewById(R.id.in_control), out = a.findViewById(R.id.out_control);
        // The gain is progress + 1, so progress 2 sends "3" and the maximum sends "5". Only the
        // label for the current level turns opaque green (0xFF00FF00), while the others stay -1,
        // opaque white. In the checks below, level 3 colours in_control_3 but not in_control_1.
        in.setProgress(2);
        assertEquals("3", last("in_gain"));
        out.setProgress(out.getMax());
        assertEquals("5", last("out_gain"));
        assertEquals(0xFF00FF00, colour(a, R.id.in_control_3));
        assertEquals(0xFF00FF00, colour(a, R.id.out_control_5));
        assertEquals(-1, colour(a, R.id.in_control_1));
        in.setProgress(0);
        assertEquals(-1, colour(a, R.id.in_control_3));
    }

    @Test
    public void dialPadKeySendsDigitAndPlaysTone() {
        CallFrameGUIActivity a = start("outgoing", "200");
        // The handle opens the dial pad first.
        a.findViewById(R.id.handle).performClick();
        a.findViewById(R.id.cp_seven).performClick();
        a.findViewById(R.id.cp_hash).performClick();
        assertEquals("#", last("send_dtmf"));
        assertEquals("7#", text(a, R.id.enternumber));
        // The second tone played is for '#'; 11 is ToneGenerator.TONE_DTMF_P.
        assertEquals(11, ShadowToneGenerator.getPlayedTones().get(1).type());
    }

    @Test
    public void dialerEventsDriveStateTimerHeadsetAndEnd() {
        CallFrameGUIActivity a = start("incoming", "200");
        fromDialer("call_state", "connected");
        assertEquals(a.getString(R.string.connected), text(a, R.id.statustview));
        assertEquals(View.VISIBLE, a.findViewById(R.id.endcall_button_space).getVisibility());
        fromDialer("call_time", 75);
        // 75 s is shown as "01:15".
        assertEquals("01:15", text(a, R.id.timertview));
        ((ToggleButton) a.findViewById(R.id.speaker_button)).setChecked(true);
        // Plugging in a headset while the speaker is on turns the speaker off.
        fromDialer("headset", "plugged");
        assertEquals("stop_speaker", last("from_call"));
        fromDialer("call_state", "ended");
        assertTrue(a.isFinishing());
    }

    @Test
    public void linkQualityFollowsMissingPacketsEveryTenSeconds() {
        CallFrameGUIActivity a = start("outgoing", "200");
        // Each round reports one packet with the given missing count, with -1 meaning no packet at
        // all; the values are chosen so each round ends on a different quality label.
        int[] missing = {104, 105, 205, -1};
        int[] expected = {R.string.quality_good, R.string.quality_medium, R.string.quality_poor,
                R.string.quality_network_error};
        for (int i = 0; i < missing.length; i++) {
            if (missing[i] >= 0) MediaQualityMonitor.packetReceived(missing[i]);
            for (int s = 1; s <= 10; s++) {
                // The bar stays invisible through the first ten-second round and is visible from
                // the second round on.
                assertEquals(i > 0 ? View.VISIBLE : View.INVISIBLE, a.findViewById(R.id.quality_bar).getVisibility());
                // Ten call_time ticks make up one round, and the label is checked after the tenth.
                fromDialer("call_time", s);
            }
            assertEquals(a.getString(expected[i]), text(a, R.id.link_quality));
        }
    }

    @Test
    public void proximityBlanksTheScreen() {
        CallFrameGUIActivity a = start("outgoing", "200");
        // The first child of the content frame is the root of the screen's layout.
        View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (float distance : new float[] {0f, 5f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(proximity).setValues(new float[] {distance}).setTimestamp(1).build());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(distance > 0 ? View.VISIBLE : View.INVISIBLE, root.getVisibility());
            // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN: at distance 0 the root is hidden
            // and the flag is set, and at distance 5 the root is visible and the flag is cleared.
            assertEquals(distance > 0 ? 0 : 1024, a.getWindow().getAttributes().flags & 1024);
        }
    }
}
