/*
 * Runs the SIPProvider singleton against a SipServer started on a free port, with this test
 * playing user 1002 through a plain UDP socket that exchanges SIP-style text datagrams. setUp
 * registers 1002 first and stores 1001's login and the server address in preferences. It then
 * records the broadcasts on the message and dialer actions, starts the provider, and waits for
 * registration and for the NOTIFY the server then sends 1002. Commands reach the provider as local
 * broadcasts on the dialer GUI action, and results are read back from the recorded broadcasts and
 * ContactDatabase. tearDown stops the provider before closing the server.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.media.MediaQualityMonitor;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.SipServer;

/** The core against the SIP stand-in in-process; user 1002 is played here over plain UDP. */
@RunWith(RobolectricTestRunner.class)
public class SIPProviderTest {
    private SipServer server;
    private DatagramSocket peer;
    private Context app;
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        server = new SipServer(0, new File("stubs/data"));
        server.start();
        // Connecting fixes the server as the only address: sends need no target and only its
        // datagrams are received. The 5 s timeout makes a missing datagram throw instead of
        // blocking forever.
        peer = new DatagramSocket();
        peer.setSoTimeout(5000);
        peer.connect(InetAddress.getLoopbackAddress(), server.getPort());
        // 1002 must be registered, with its password in the Authorization header, before 1001
        // starts so that messages and calls to 1002 can be delivered.
        peerSend("REGISTER 1002", "r", "Authorization: secret2\r\n", "");
        peerReceive("SIP/2.0 200");
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MobileDialer", 0).edit().putString("server_host", "127.0.0.1")
                .putInt("sip_port", server.getPort()).putString("username", "1001").putString("password", "secret1").commit();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // One receiver records both actions into one list; received searches it newest first.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        SIPProvider.getInstance().start(app);
        // Registration is done on another thread, so the static flag is polled; the NOTIFY that
        // follows is consumed so later reads start clean.
        waitFor(() -> SIPProvider.isRegistered);
        peerReceive("NOTIFY");
    }

    @After
    public void tearDown() {
        SIPProvider.getInstance().stop();
        server.close();
        peer.close();
    }

    @Test
    public void wrongPasswordLeavesUnregisteredAndSendingFails() throws Exception {
        // The new password only takes effect on the re-registration that start_registration
        // triggers.
        app.getSharedPreferences("MobileDialer", 0).edit().putString("password", "wrong").commit();
        gui("start_registration", "");
        waitFor(() -> !SIPProvider.isRegistered);
        gui("outgoingmessage", new String[] { "1002", "lost" });
        waitFor(() -> lastRow("1002", null, "deliverystatus").equals("404"));
        // A shorter timeout keeps the wait short: peerReceive must throw SocketTimeoutException,
        // and a MESSAGE arriving instead fails with its text.
        peer.setSoTimeout(300);
        try {
            fail(peerReceive("MESSAGE"));
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void sendsAndReceivesMessagesAndFiles() throws Exception {
        gui("outgoingmessage", new String[] { "1002", "hello" });
        String message = peerReceive("MESSAGE");
        // The body follows the blank line that ends the headers.
        assertTrue(message.contains("From: 1001") && message.endsWith("\r\n\r\nhello"));
        // The stored status is 0 until 1002 answers and 200 after.
        assertEquals("0", lastRow("1002", null, "deliverystatus"));
        peerReply(message);
        waitFor(() -> lastRow("1002", null, "deliverystatus").equals("200"));

        File file = File.createTempFile("note", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("file bytes".getBytes("UTF-8"));
        out.close();
        gui("outgoingfile", new String[] { "1002", file.getPath() });
        String part = peerReceive("FILE");
        // A file this small goes as one FILE request marked Part 0/1, and the message is stored as
        // "[file]:" plus its path.
        assertTrue(part.contains("Part: 0/1") && part.endsWith("\r\n\r\nfile bytes"));
        peerReply(part);
        waitFor(() -> lastRow("1002", null, "deliverystatus").equals("200"));
        assertEquals("[file]:" + file.getPath(), lastRow("1002", null, "messagecontent"));

        broadcasts.clear();
        peerSend("MESSAGE 1001", "in1", "", "hi there");
        // The answer must carry the incoming request's Call-ID.
        assertTrue(peerReceive("SIP/2.0 200").contains("Call-ID: in1"));
        waitFor(() -> received("newmessage") != null && "1002".equals(received("newmessage").getStringExtra("number")));
        assertEquals("hi there", lastRow("1002", null, "messagecontent"));
        // Received messages are stored with messagetype 1.
        assertEquals("1", lastRow("1002", null, "messagetype"));
    }

    @Test
    public void deliveryToUnknownUserFails() throws Exception {
        gui("outgoingmessage", new String[] { "1999", "anyone?" });
        waitFor(() -> lastRow("1999", null, "deliverystatus").equals("404"));
    }

    @Test
    public void createsGroupWithIdAndRelaysItsMessages() throws Exception {
        // Members are joined with ';'; the server gives the first group id 1.
        gui("creategroup", new String[] { "1002;1003", "Friends" });
        waitFor(() -> received("groupcreated") != null);
        assertEquals("1", received("groupcreated").getStringExtra("groupid"));
        assertEquals("Friends", received("groupcreated").getStringExtra("groupname"));
        assertArrayEquals(new String[] { "1002", "1003" }, ContactDatabase.getInstance(app).getGroupMembers("1"));
        // The body lists the creator and both members: "1001;1002;1003" is 4 + 1 + 4 + 1 + 4 = 14
        // characters, matching Content-Length.
        assertTrue(peerReceive("GROUP").endsWith("Group: 1\r\nSubject: Friends\r\nContent-Length: 14\r\n\r\n1001;1002;1003"));

        // A message addressed to the group id carries a Group header and is stored under group 1,
        // with 1002 as its sender.
        peerSend("MESSAGE 1", "gm", "Group: 1\r\n", "hello all");
        waitFor(() -> lastRow(null, "1", "messagecontent").equals("hello all"));
        assertEquals("1002", lastRow(null, "1", "number"));
    }

    @Test
    public void incomingCallIsAnsweredOnTheCallScreenAndCountsMedia() throws Exception {
        // This socket takes the app's media; its port is offered in the SDP m=audio line.
        DatagramSocket media = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        media.setSoTimeout(5000);
        peerSend("INVITE 1001", "call1", "", "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio " + media.getLocalPort() + " RTP/AVP 0\r\n");
        peerReceive("SIP/2.0 180");
        Intent[] screen = new Intent[1];
        // A one-slot array lets the lambda keep the intent it consumed from the started-activity
        // queue.
        waitFor(() -> (screen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(CallFrameGUIActivity.class.getName(), screen[0].getComponent().getClassName());
        assertEquals("incoming", screen[0].getStringExtra("from_dialer"));
        assertEquals("1002", screen[0].getStringExtra("number"));

        ActivityController<CallFrameGUIActivity> controller = Robolectric.buildActivity(CallFrameGUIActivity.class, screen[0]).setup();
        CallFrameGUIActivity activity = controller.get();
        activity.onClick(activity.findViewById(R.id.accept_button));
        shadowOf(Looper.getMainLooper()).idle();
        String ok = peerReceive("SIP/2.0 200");
        // The app's media port is the number after "m=audio " (8 characters) up to the next space
        // in the 200 OK body.
        int port = Integer.parseInt(ok.substring(ok.indexOf("m=audio ") + 8).split(" ")[0]);
        waitFor(() -> "connected".equals(callState()));
        for (int sequence : new int[] { 0, 1, 2, 5 }) {
            // Each packet is just a 4-byte big-endian sequence number. Sending 0, 1, 2 and 5 skips
            // 3 and 4, so 4 are received and 2 counted missing.
            byte[] packet = ByteBuffer.allocate(4).putInt(sequence).array();
            media.send(new DatagramPacket(packet, 4, InetAddress.getLoopbackAddress(), port));
        }
        waitFor(() -> MediaQualityMonitor.getReceivedCount() == 4);
        assertEquals(2, MediaQualityMonitor.getMissingCount());
        // Blocks until the app sends a packet to the offered port; it throws after 5 s if none
        // comes.
        media.receive(new DatagramPacket(new byte[16], 16));

        // One second of looper time makes the call timer broadcast call_time 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> received("call_time") != null && received("call_time").getIntExtra("call_time", 0) == 1);
        // A BYE with the same Call-ID ends the call from the far side; the screen must finish and
        // the newest call log row have type 1.
        peerSend("BYE 1001", "call1", "", "");
        peerReceive("SIP/2.0 200");
        waitFor(() -> "ended".equals(callState()));
        assertTrue(activity.isFinishing());
        Cursor log = ContactDatabase.getInstance(app).getCallLogs(false, 1);
        assertTrue(log.moveToFirst());
        assertEquals(1, log.getInt(log.getColumnIndex("type")));
        controller.destroy();
        media.close();
    }

    @Test
    public void dialledCallRingsConnectsSendsDtmfAndHangsUp() throws Exception {
        DatagramSocket media = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        media.setSoTimeout(5000);
        gui("dial", "1002");
        String invite = peerReceive("INVITE 1002");
        assertTrue(invite.contains("m=audio "));
        Intent[] screen = new Intent[1];
        waitFor(() -> (screen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("outgoing", screen[0].getStringExtra("from_dialer"));
        assertEquals("1002", screen[0].getStringExtra("number"));
        // Both answers copy the INVITE's headers through peerReply; only the 200 carries an SDP
        // with the media port.
        peerReply(invite, "180 Ringing", "");
        waitFor(() -> "ringing".equals(callState()));
        peerReply(invite, "200 OK", "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio " + media.getLocalPort() + " RTP/AVP 0\r\n");
        waitFor(() -> "connected".equals(callState()));
        media.receive(new DatagramPacket(new byte[16], 16));
        gui("send_dtmf", "5");
        // The DTMF digit travels in an INFO body as Signal=5 and Duration=160.
        assertTrue(peerReceive("INFO 1002").endsWith("\r\n\r\nSignal=5\r\nDuration=160\r\n"));
        gui("from_call", "reject");
        String bye = peerReceive("BYE 1002");
        // The BYE must reuse the INVITE's Call-ID, taken as the text between "Call-ID: " and the
        // line end.
        assertEquals(invite.split("Call-ID: ")[1].split("\r\n")[0], bye.split("Call-ID: ")[1].split("\r\n")[0]);
        waitFor(() -> "ended".equals(callState()));
        Cursor log = ContactDatabase.getInstance(app).getCallLogs(false, 1);
        assertTrue(log.moveToFirst());
        // A dialled call is logged with type 0, unlike the incoming call's 1.
        assertEquals(0, log.getInt(log.getColumnIndex("type")));
        media.close();

        // Refused before its screen is up (unknown number, member offline): the screen closes as it starts.
        for (String[] dial : new String[][] { { "dial", "1999" }, { "videocall", "1003" } }) {
            broadcasts.clear();
            gui(dial[0], dial[1]);
            waitFor(() -> "ended".equals(callState()));
            waitFor(() -> (screen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            Class<? extends Activity> kind = dial[0].equals("dial") ? CallFrameGUIActivity.class : OutgoingVideoCallerAcitivity.class;
            assertEquals(kind.getName(), screen[0].getComponent().getClassName());
            ActivityController<? extends Activity> refused = Robolectric.buildActivity(kind, screen[0]).setup();
            // The screen started for a call that has already ended finishes during its own setup.
            assertTrue(refused.get().isFinishing());
            refused.destroy();
        }
        broadcasts.clear();
        // A reject with no call in progress must still lead to an ended call_state broadcast.
        gui("from_call", "reject");
        waitFor(() -> "ended".equals(callState()));
    }

    private void gui(String key, Object value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // Only String and String[] values are supported; any other type fails the cast to String.
        if (value instanceof String[]) {
            intent.putExtra(key, (String[]) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // LocalBroadcastManager delivers through the main looper, so idling runs the provider's
        // receiver before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void peerSend(String requestLine, String callId, String headers, String body) throws Exception {
        // The request line is "METHOD target": the second word goes into To and the first into
        // CSeq. Content-Length counts characters, so it equals the byte count only for ASCII
        // bodies such as "hi there" (8).
        String to = requestLine.split(" ")[1];
        byte[] data = (requestLine + " SIP/2.0\r\nFrom: 1002\r\nTo: " + to + "\r\nCall-ID: " + callId + "\r\nCSeq: 1 "
                + requestLine.split(" ")[0] + "\r\n" + headers + "Content-Length: " + body.length() + "\r\n\r\n" + body)
                .getBytes("UTF-8");
        peer.send(new DatagramPacket(data, data.length));
    }

    private void peerReply(String request) throws Exception {
        peerReply(request, "200 OK", "");
    }

    /** Answers a request the peer received. */
    private void peerReply(String request, String status, String body) throws Exception {
        // The request's header lines, from its first line break up to Content-Length, are copied
        // into the reply, so From, To, Call-ID, CSeq and extra headers come back unchanged; the
        // request must contain "Content-Length".
        byte[] data = ("SIP/2.0 " + status + request.substring(request.indexOf("\r\n"), request.indexOf("Content-Length"))
                + "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8");
        peer.send(new DatagramPacket(data, data.length));
    }

    /** The next datagram for the peer that starts with prefix; others (presence) are passed over. */
    private String peerReceive(String prefix) throws Exception {
        while (true) {
            // A 65535-byte buffer fits any UDP datagram, so no message is truncated.
            DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
            // Loops until a match; a long enough silence ends it with the socket's
            // SocketTimeoutException.
            peer.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            if (text.startsWith(prefix)) {
                return text;
            }
        }
    }

    private String lastRow(String number, String groupId, String column) {
        Cursor cursor = ContactDatabase.getInstance(app).getChatMessages(number, groupId, 1);
        try {
            // Gives "" when there are no rows, so conditions that call equals on the result run
            // before anything is stored.
            return cursor.moveToLast() ? cursor.getString(cursor.getColumnIndex(column)) : "";
        } finally {
            cursor.close();
        }
    }

    private Intent received(String extra) {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).hasExtra(extra)) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    private String callState() {
        Intent intent = received("call_state");
        return intent == null ? null : intent.getStringExtra("call_state");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds, idling before each check and sleeping 20 ms after a miss: about 5 s
        // before failing.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
