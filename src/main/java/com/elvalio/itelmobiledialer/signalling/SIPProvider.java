/*
 * Singleton signalling core. start binds it to the application context, starts a HandlerThread and
 * registers the GUI receiver, the call-screen closer and the headset receiver, then queues a
 * registration. Three inputs meet in handleMessage on that thread: GUI intents (GUI_INTENT),
 * datagrams parsed by the SIPReceive thread (SIP_MESSAGE) and the one-second call tick. Requests
 * that expect an answer wait in pending under their Call-ID until onResponse matches them, while
 * INVITE answers are matched against the current callId instead. socket and callId are volatile
 * because the receive thread and CallScreenCloser also read them.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.media.MediaQualityMonitor;
import com.elvalio.itelmobiledialer.media.MediaStream;
import com.elvalio.itelmobiledialer.util.MessageNotifier;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The dialer core: registers with the server, carries the screens' call, chat, group and status
 * actions to it and turns what the server sends into database rows and broadcasts.
 * Signalling is SIP text over UDP (see SipMessage): REGISTER (Authorization: the password),
 * MESSAGE (Group: id for a group), FILE (File-Name, Part: "index/count", parts sent one at a time,
 * each after the previous one's answer), GROUP (Action: create|add|remove|rename|leave, Group,
 * Subject: name, body "100;200"; answered and announced with the group's state), PUBLISH / NOTIFY
 * (body "state\nnote"), INVITE / BYE / INFO (body "Signal=5") with an SDP body naming the media
 * address. All of it runs on the core's own thread.
 */
public final class SIPProvider implements Handler.Callback, Runnable {
    /** Instant messaging, video calls and file transfer are offered by this build. */
    public final boolean IM = true;
    public final boolean VIDEO = true;
    public final boolean FILE_TRANSFER = true;

    /**
     * Written on the core thread from the REGISTER answer and read by other threads without
     * locking; stop resets it to false.
     */
    public static volatile boolean isRegistered = false;
    /**
     * Built in start from the server_host and picture_port preferences (port 8080 by default), and
     * rebuilt on each start.
     */
    public static String profilePictureBaseUrl;

    /**
     * Message codes for handleMessage; any code other than GUI_INTENT or SIP_MESSAGE is treated as
     * the call tick.
     */
    static final int GUI_INTENT = 0;
    static final int SIP_MESSAGE = 1;
    static final int CALL_TICK = 2;
    /**
     * Bytes per FILE part: a 70000-byte file goes out as three parts of 32000, 32000 and 6000
     * bytes.
     */
    private static final int FILE_PART = 32000;

    private static SIPProvider instance;

    /**
     * Application context from start, or null after stop; start compares against it to ignore a
     * repeated call.
     */
    private Context context;
    private SharedPreferences preferences;
    private ContactDatabase database;
    private AudioManager audioManager;
    private HandlerThread thread;
    private Handler handler;
    private GuiIntentReceiver guiReceiver;
    private CallScreenCloser screenCloser;
    /**
     * Connected to the server in register; the receive thread keeps its own reference, so closing
     * the socket in stop ends that thread's loop.
     */
    private volatile DatagramSocket socket;
    /**
     * Own number, read again from preferences on each register and empty until the first one.
     */
    private String user = "";
    /**
     * One counter shared by all requests, including INFO, BYE and every file part; it is
     * incremented before use, so each request gets a new number.
     */
    private int cseq;
    /**
     * Requests waiting for their answer, by Call-ID: {"REGISTER"}, {"MESSAGE", row, number, groupId},
     * {"FILE", row, number, data, next part, file name} or {"GROUP", action}.
     */
    private final Map<String, Object[]> pending = new HashMap<String, Object[]>();
    /** Files arriving, by Call-ID: {row, file}. */
    private final Map<String, Object[]> incomingFiles = new HashMap<String, Object[]>();

    // The call: at most one at a time.
    private volatile String callId;
    /**
     * INVITE of the current call: the received one for an incoming call, which the 180, 200 and
     * 603 answers are built from, or the one sent by dial.
     */
    private SipMessage invite;
    private String peer;
    private boolean incoming;
    private boolean video;
    /**
     * Set by connect once media runs; it blocks a second 200 or accept and keeps the call tick
     * going.
     */
    private boolean connected;
    /**
     * Wall-clock start time for the call log; connectedAt uses elapsedRealtime, so a clock change
     * does not alter the measured duration.
     */
    private long startedAt;
    private long connectedAt;
    private MediaStream media;
    /**
     * Remote media address, taken from the SDP of the received INVITE for an incoming call or of
     * the 200 answer for an outgoing one.
     */
    private InetSocketAddress peerMedia;

    private SIPProvider() {
    }

    /**
     * Creates the single instance on first use; synchronized so that two threads calling at the
     * same moment get the same object.
     */
    public static synchronized SIPProvider getInstance() {
        if (instance == null) {
            instance = new SIPProvider();
        }
        return instance;
    }

    /** Starts the core for the application; RootActivity calls it once. */
    public void start(Context context) {
        // The same context again needs no work, so no second thread or set of receivers is made.
        if (this.context == context) {
            return;
        }
        // For a different context, the old thread, socket and call are shut down first.
        if (this.context != null) {
            stop();
        }
        this.context = context;
        preferences = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        database = ContactDatabase.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        profilePictureBaseUrl = "http://" + preferences.getString("server_host", "127.0.0.1") + ":"
                + preferences.getInt("picture_port", 8080) + "/pictures/";
        // The handler must exist before the receivers below can post to it.
        thread = new HandlerThread("SIPProvider");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        guiReceiver = new GuiIntentReceiver(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(guiReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        screenCloser = new CallScreenCloser(this);
        ((Application) context).registerActivityLifecycleCallbacks(screenCloser);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver gets the current headset
        // state as soon as it is registered.
        context.registerReceiver(new HeadsetReceiver(this), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Registration takes the GUI path so that it runs on the core thread, which is where the
        // socket is opened.
        post(GUI_INTENT, new Intent().putExtra("start_registration", ""));
    }

    /**
     * Lets go of the application, as when the core starts again for another one; its context
     * receivers went with it, the local broadcast manager outlives it.
     */
    void stop() {
        // Unregistering first stops new GUI intents and screen checks from reaching this instance
        // before the thread quits.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(guiReceiver);
        ((Application) context).unregisterActivityLifecycleCallbacks(screenCloser);
        // quit discards any messages still queued, including a pending call tick.
        thread.quit();
        if (socket != null) {
            // Closing the socket makes the SIPReceive thread's blocked receive throw, which ends
            // its loop.
            socket.close();
            socket = null;
        }
        if (media != null) {
            media.stop();
        }
        // The call is dropped without endCall, so no call-log row and no ended broadcast are
        // produced.
        isRegistered = false;
        callId = null;
        connected = false;
        pending.clear();
        incomingFiles.clear();
        context = null;
    }

    /**
     * True from dial or an accepted incoming INVITE until endCall or stop clears callId.
     */
    boolean inCall() {
        return callId != null;
    }

    /**
     * handler is null before start, so every post must come after start.
     */
    void post(int what, Object object) {
        handler.obtainMessage(what, object).sendToTarget();
    }

    /** Receives the server's datagrams and hands them to the core's thread. */
    @Override
    public void run() {
        // Keeps its own reference to the socket, so the loop ends when this socket closes even
        // after stop clears the field.
        DatagramSocket receiving = socket;
        // One 65535-byte buffer, large enough for any UDP payload, is reused for every datagram.
        // The parsed message is handled later on the core thread while this buffer is refilled, so
        // it must not keep references into the buffer.
        byte[] buffer = new byte[65535];
        while (!receiving.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                receiving.receive(packet);
                post(SIP_MESSAGE, SipMessage.parse(buffer, packet.getLength()));
            } catch (IOException e) {
                // An exception after the socket closes is the normal way out of the loop and is
                // not logged.
                if (!receiving.isClosed()) {
                    Log.e("SIPProvider", "receive", e);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Each failure is logged and swallowed, so a bad datagram or a network error does not
        // escape the looper's callback.
        try {
            if (message.what == GUI_INTENT) {
                onGuiIntent((Intent) message.obj);
            } else if (message.what == SIP_MESSAGE) {
                SipMessage sip = (SipMessage) message.obj;
                if (sip.isResponse()) {
                    onResponse(sip);
                } else {
                    onRequest(sip);
                }
            } else if (connected) {
                Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer");
                intent.putExtra("call_time", (int) ((SystemClock.elapsedRealtime() - connectedAt) / 1000));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                handler.sendEmptyMessageDelayed(CALL_TICK, 1000);
            }
        } catch (Exception e) {
            Log.e("SIPProvider", "signalling", e);
        }
        // Returning true marks every message as handled.
        return true;
    }

    /**
     * Checks the extras in this order and acts on the first match. An intent carrying both dial
     * and videocall therefore dials the dial number with video on.
     */
    private void onGuiIntent(Intent intent) throws IOException {
        String[] values;
        if (intent.hasExtra("start_registration")) {
            register();
        } else if (intent.hasExtra("changestatus")) {
            publish();
        } else if ((values = intent.getStringArrayExtra("outgoingmessage")) != null) {
            // The array extras carry [number, text], [group, text], [number, path], [members,
            // name], [group, members], [group, members], [group, name] and [group], in the order
            // of these branches.
            sendMessage(values[0], null, values[1]);
        } else if ((values = intent.getStringArrayExtra("outgoinggroupmessage")) != null) {
            sendMessage(null, values[0], values[1]);
        } else if ((values = intent.getStringArrayExtra("outgoingfile")) != null) {
            sendFile(values[0], values[1]);
        } else if ((values = intent.getStringArrayExtra("creategroup")) != null) {
            sendGroupAction("create", null, values[0], values[1]);
        } else if ((values = intent.getStringArrayExtra("addgroupmember")) != null) {
            sendGroupAction("add", values[0], values[1], null);
        } else if ((values = intent.getStringArrayExtra("removegroupmember")) != null) {
            sendGroupAction("remove", values[0], values[1], null);
        } else if ((values = intent.getStringArrayExtra("changegroupname")) != null) {
            // Renaming and leaving send an empty member list.
            sendGroupAction("rename", values[0], "", values[1]);
        } else if ((values = intent.getStringArrayExtra("leavegroup")) != null) {
            sendGroupAction("leave", values[0], "", null);
        } else if (intent.hasExtra("dial") || intent.hasExtra("videocall")) {
            dial(intent.hasExtra("dial") ? intent.getStringExtra("dial") : intent.getStringExtra("videocall"),
                    intent.hasExtra("videocall"));
        } else if (intent.hasExtra("send_dtmf") && connected) {
            // DTMF is sent only while connected; when not connected, the intent falls through to
            // the later checks. The INFO body carries the digit as Signal with a fixed Duration of
            // 160.
            SipMessage info = SipMessage.request("INFO", user, peer, callId, ++cseq);
            info.body = ("Signal=" + intent.getStringExtra("send_dtmf") + "\r\nDuration=160\r\n").getBytes("UTF-8");
            send(info, null);
        } else if (intent.hasExtra("in_gain")) {
            // The level is clamped to the stream's maximum, so 12 with a maximum of 7 sets 7; flag
            // 0 asks for no volume UI.
            int level = Integer.parseInt(intent.getStringExtra("in_gain"));
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    Math.min(level, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)), 0);
        } else if (intent.hasExtra("out_gain")) {
            // The plain media path carries no microphone samples, so there is nothing to scale.
            Log.i("SIPProvider", "out gain " + intent.getStringExtra("out_gain"));
        } else if (intent.hasExtra("from_call")) {
            // from_call carries the call screen's button actions.
            onCallAction(intent.getStringExtra("from_call"));
        }
    }

    /**
     * Entries are keyed by Call-ID; with awaited null, any answer finds no entry and is dropped in
     * onResponse.
     */
    private void send(SipMessage message, Object[] awaited) throws IOException {
        if (awaited != null) {
            pending.put(message.header("Call-ID"), awaited);
        }
        byte[] data = message.toBytes();
        // The socket is connected to the server, so the packet needs no address; the socket must
        // exist, meaning register has run.
        socket.send(new DatagramPacket(data, data.length));
    }

    private SipMessage request(String method, String to) {
        // Each request gets a fresh random Call-ID, so its answer can be found in pending.
        return SipMessage.request(method, user, to, UUID.randomUUID().toString(), ++cseq);
    }

    private void register() throws IOException {
        // The socket and the receive thread are made on the first register only; later registers
        // reuse them.
        if (socket == null) {
            DatagramSocket opened = new DatagramSocket();
            opened.connect(new InetSocketAddress(preferences.getString("server_host", "127.0.0.1"), preferences.getInt("sip_port", 5060)));
            // Assigned only after connect, so the receive thread started next reads a connected
            // socket.
            socket = opened;
            new Thread(this, "SIPReceive").start();
        }
        user = preferences.getString("username", "");
        SipMessage message = request("REGISTER", user);
        message.headers.put("Authorization", preferences.getString("password", ""));
        // onResponse sets isRegistered from this answer and publishes presence when it is 200.
        send(message, new Object[] { "REGISTER" });
    }

    private void publish() throws IOException {
        SipMessage message = request("PUBLISH", user);
        message.headers.put("Event", "presence");
        // The body is the status, a newline, then the note; no answer is awaited.
        message.body = (preferences.getString("presence_status", "available") + "\n"
                + preferences.getString("presence_note", "")).getBytes("UTF-8");
        send(message, null);
    }

    private void sendMessage(String number, String groupId, String text) throws IOException {
        // The row is stored before anything is sent, so the chat shows it at once. The number
        // column holds the recipient for one-to-one chats and the own number for groups; rows are
        // stored with flag 0 (received rows use 1) and status 0 until the answer sets 200 or 404.
        long row = database.addMessage(groupId == null ? number : user, groupId, text, 0, System.currentTimeMillis(), 0);
        announce(number, groupId, null);
        // A group message is addressed to the group id and also carries it in the Group header.
        SipMessage message = request("MESSAGE", groupId == null ? number : groupId);
        if (groupId != null) {
            message.headers.put("Group", groupId);
        }
        message.body = text.getBytes("UTF-8");
        // The answer uses the row and the recipient kept here to set the delivery status and
        // refresh the chat.
        send(message, new Object[] { "MESSAGE", row, number, groupId });
    }

    private void sendFile(String number, String path) throws IOException {
        // The row is stored before the file is read, so a read failure still leaves a row, marked
        // 404.
        long row = database.addMessage(number, null, "[file]:" + path, 0, System.currentTimeMillis(), 0);
        announce(number, null, null);
        byte[] data;
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            // The whole file is held in memory and sent from this array one part at a time.
            data = new byte[(int) file.length()];
            file.readFully(data);
            file.close();
        } catch (IOException e) {
            database.setDeliveryStatus(row, 404);
            announce(number, null, null);
            return;
        }
        // Starts at part 0, under one Call-ID that every part of the transfer keeps.
        sendFilePart(UUID.randomUUID().toString(), new Object[] { "FILE", row, number, data, 0, new File(path).getName() });
    }

    private void sendFilePart(String id, Object[] transfer) throws IOException {
        byte[] data = (byte[]) transfer[3];
        int part = (Integer) transfer[4];
        // Each part reuses the transfer's Call-ID, so its answer finds the same array, which send
        // stores again.
        SipMessage message = SipMessage.request("FILE", user, (String) transfer[2], id, ++cseq);
        message.headers.put("File-Name", (String) transfer[5]);
        // The Part header is index/count, so the second of three parts is 1/3.
        message.headers.put("Part", part + "/" + partCount(data));
        // Each slice is FILE_PART bytes and the last one is shorter; an empty file sends a single
        // empty part 0/1.
        message.body = Arrays.copyOfRange(data, part * FILE_PART, Math.min(data.length, (part + 1) * FILE_PART));
        send(message, transfer);
    }

    private static int partCount(byte[] data) {
        // Ceiling division with a floor of one: 0 bytes gives 1 part, 32000 gives 1 and 32001
        // gives 2.
        return Math.max(1, (data.length + FILE_PART - 1) / FILE_PART);
    }

    private void sendGroupAction(String action, String groupId, String members, String name) throws IOException {
        // Addressed to the group id, or to an empty target for create, which has no id yet.
        SipMessage message = request("GROUP", groupId == null ? "" : groupId);
        message.headers.put("Action", action);
        if (groupId != null) {
            message.headers.put("Group", groupId);
        }
        if (name != null) {
            message.headers.put("Subject", name);
        }
        message.body = members.getBytes("UTF-8");
        // A 200 answer carries the group's state, which onResponse passes to applyGroup.
        send(message, new Object[] { "GROUP", action });
    }

    private void onResponse(SipMessage response) throws IOException {
        String id = response.header("Call-ID");
        int code = response.code();
        // INVITE answers never enter pending; they count only when they belong to the current
        // outgoing call.
        if (response.method().equals("INVITE")) {
            if (id.equals(callId) && !incoming) {
                if (code == 180) {
                    sendToCallScreen("call_state", "ringing");
                } else if (code == 200 && !connected) {
                    peerMedia = mediaAddress(response.text());
                    connect();
                } else if (code >= 300) {
                    endCall();
                }
            }
            return;
        }
        // Removed at once because each request gets one answer; a FILE transfer with parts left is
        // stored again when its next part is sent.
        Object[] awaited = pending.remove(id);
        if (awaited == null) {
            return;
        }
        String kind = (String) awaited[0];
        if (kind.equals("REGISTER")) {
            // Any code other than 200 leaves the core unregistered; either way the screens are
            // told to refresh their status.
            isRegistered = code == 200;
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("changestatus", true));
            if (isRegistered) {
                publish();
            }
        } else if (kind.equals("FILE") && code == 200 && (Integer) awaited[4] + 1 < partCount((byte[]) awaited[3])) {
            // With more parts to go, a 200 sends the next one: after part 1 of 3 comes part 2.
            // After the last part, or on any other code, the next branch records the result.
            awaited[4] = (Integer) awaited[4] + 1;
            sendFilePart(id, awaited);
        } else if (kind.equals("FILE") || kind.equals("MESSAGE")) {
            database.setDeliveryStatus((Long) awaited[1], code == 200 ? 200 : 404);
            announce((String) awaited[2], kind.equals("FILE") ? null : (String) awaited[3], null);
        } else if (code == 200) {
            applyGroup(response, awaited[1].equals("create"));
        }
    }

    private void onRequest(SipMessage request) throws IOException {
        String method = request.method();
        String from = request.header("From");
        if (method.equals("MESSAGE")) {
            // Group messages get no answer here; one-to-one messages get 200.
            String groupId = request.header("Group");
            database.addMessage(from, groupId, request.text(), 1, System.currentTimeMillis(), 200);
            if (groupId == null) {
                send(request.response(200, "OK"), null);
            }
            // Passing the text raises a notification for this received message.
            announce(from, groupId, request.text());
        } else if (method.equals("FILE")) {
            receiveFile(request, from);
        } else if (method.equals("GROUP")) {
            applyGroup(request, false);
        } else if (method.equals("NOTIFY")) {
            String[] presence = request.text().split("\n", 2);
            // available, busy and away map to 1, 2 and 3; any other state gives -1 + 1 = 0, which
            // is stored as 4.
            int state = Arrays.asList("available", "busy", "away").indexOf(presence[0]) + 1;
            database.setPresence(from, state == 0 ? 4 : state, presence.length > 1 ? presence[1] : "");
            // Any NOTIFY marks its sender online.
            database.setOnlineState(from, 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("changestatus", true));
        } else if (method.equals("INVITE")) {
            // One call at a time: an INVITE during a call gets 486.
            if (callId != null) {
                send(request.response(486, "Busy Here"), null);
                return;
            }
            invite = request;
            callId = request.header("Call-ID");
            peer = from;
            incoming = true;
            // The call is video when the offered SDP has a video media line.
            video = request.text().contains("m=video");
            peerMedia = mediaAddress(request.text());
            startedAt = System.currentTimeMillis();
            // Only 180 is sent here; the 200 follows when the user accepts through onCallAction.
            send(request.response(180, "Ringing"), null);
            openCallScreen();
        } else if (method.equals("BYE")) {
            send(request.response(200, "OK"), null);
            // Every BYE is answered, but it ends the call only when it names the current Call-ID.
            if (request.header("Call-ID").equals(callId)) {
                endCall();
            }
        } else if (method.equals("INFO")) {
            send(request.response(200, "OK"), null);
        }
    }

    /** Stores a file part; the first one adds the row (receiving), the last one completes it. */
    private void receiveFile(SipMessage request, String from) throws IOException {
        // Parts are written in arrival order: part 0 truncates the file and later parts append to
        // it.
        String id = request.header("Call-ID");
        String[] part = request.header("Part").split("/");
        Object[] transfer = incomingFiles.get(id);
        if (transfer == null) {
            // Uses the app's external files folder when there is one, otherwise internal storage.
            File folder = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
            // The first eight characters of the Call-ID prefix the name, so two transfers of the
            // same file name get different files; only the last path segment of File-Name is used,
            // so the file lands in folder.
            File file = new File(folder, id.substring(0, 8) + "_" + new File(request.header("File-Name")).getName());
            transfer = new Object[] {
                    database.addMessage(from, null, "[file]:" + file.getPath(), 1, System.currentTimeMillis(), 1000), file };
            incomingFiles.put(id, transfer);
            announce(from, null, null);
        }
        try {
            // Appends for every part except 0, so a repeated part 0 starts the file again.
            FileOutputStream out = new FileOutputStream((File) transfer[1], !part[0].equals("0"));
            out.write(request.body);
            out.close();
        } catch (IOException e) {
            // A write failure drops the transfer, marks the row 404 and answers 500; a later part
            // of the same transfer starts a new row.
            incomingFiles.remove(id);
            database.setDeliveryStatus((Long) transfer[0], 404);
            send(request.response(500, "Server Internal Error"), null);
            announce(from, null, null);
            return;
        }
        send(request.response(200, "OK"), null);
        // The last part is the one whose index plus one equals the count, such as 2/3.
        if (Integer.parseInt(part[0]) + 1 == Integer.parseInt(part[1])) {
            incomingFiles.remove(id);
            database.setDeliveryStatus((Long) transfer[0], 200);
            announce(from, null, ((File) transfer[1]).getName());
        }
    }

    /** Stores a group's state as the server gives it: Group, Subject, body the members. */
    private void applyGroup(SipMessage state, boolean created) throws IOException {
        String groupId = state.header("Group");
        String name = state.header("Subject");
        ArrayList<String> members = new ArrayList<String>();
        // Members come as a semicolon list and empty pieces are skipped, so ;100;;200 gives 100
        // and 200.
        for (String number : state.text().split(";")) {
            if (number.length() > 0) {
                members.add(number);
            }
        }
        // The own number is removed from the member list; finding it there marks the group active
        // for this user.
        int active = members.remove(user) ? 1 : 0;
        // A created group, or one not yet stored, is saved whole; a known group only has its name
        // and active flag updated.
        if (created || database.getGroupName(groupId) == null) {
            database.saveGroup(groupId, name, created ? 1 : 0, active);
        } else {
            database.setGroupName(groupId, name);
            database.setGroupActive(groupId, active);
        }
        database.setGroupMembers(groupId, members.toArray(new String[members.size()]));
        // The broadcast names the group and adds groupcreated with the name for a create answer,
        // or groupchanged otherwise.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("groupid", groupId);
        if (created) {
            intent.putExtra("groupcreated", true).putExtra("groupname", name);
        } else {
            intent.putExtra("groupchanged", true);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Tells the chat screens a row was stored or changed; text given, a received one is notified. */
    private void announce(String number, String groupId, String text) {
        // Chat screens are addressed by group id for group rows and by number otherwise.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("newmessage", true);
        if (groupId != null) {
            intent.putExtra("groupid", groupId);
        } else {
            intent.putExtra("number", number);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Only received texts raise a notification; sends, status changes and file rows pass null.
        if (text != null) {
            MessageNotifier.getInstance(context).notifyMessage(number, groupId, text);
        }
    }

    /**
     * Each call-screen event is one key and value on the dialer broadcast action.
     */
    void sendToCallScreen(String key, String value) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra(key, value));
    }

    private void dial(String number, boolean withVideo) throws IOException {
        // Dialing is ignored while any call exists.
        if (callId != null) {
            return;
        }
        peer = number;
        incoming = false;
        video = withVideo;
        startedAt = System.currentTimeMillis();
        // Media is made before the SDP, which needs its port.
        media = new MediaStream();
        invite = request("INVITE", number);
        // callId is set before sending, so the answer is matched to this call.
        callId = invite.header("Call-ID");
        invite.body = sessionDescription().getBytes("UTF-8");
        send(invite, null);
        // The screen opens at once; CallScreenCloser finishes it if the call has already ended
        // when it starts.
        openCallScreen();
    }

    private void onCallAction(String action) throws IOException {
        // A start_ prefix turns a feature on and any other prefix turns it off, so start_mute
        // mutes and stop_mute unmutes.
        boolean on = action.startsWith("start_");
        // Accepting needs a ringing incoming call: one that exists, is incoming and is not yet
        // connected.
        if (action.equals("accept") && callId != null && incoming && !connected) {
            media = new MediaStream();
            SipMessage ok = invite.response(200, "OK");
            ok.body = sessionDescription().getBytes("UTF-8");
            send(ok, null);
            connect();
        } else if (action.equals("reject") && callId != null) {
            if (incoming && !connected) {
                send(invite.response(603, "Decline"), null);
            } else {
                send(SipMessage.request("BYE", user, peer, callId, ++cseq), null);
            }
            endCall();
        } else if (action.equals("reject")) {
            sendToCallScreen("call_state", "ended");
        } else if (action.endsWith("_mute")) {
            audioManager.setMicrophoneMute(on);
        } else if (action.endsWith("_speaker")) {
            audioManager.setSpeakerphoneOn(on);
        } else if (action.equals("start_bluetooth")) {
            // The SCO link is started before routing is switched on, and routing is switched off
            // before the link is stopped.
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else if (action.equals("stop_bluetooth")) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        } else if (action.endsWith("_sound")) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    on ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
        }
    }

    /** The SDP body: this device's address and media port; a video call adds a video line. */
    private String sessionDescription() {
        // Needs the socket and media to exist. The audio and video lines share media's port, and
        // the address is the local side of the connected socket.
        return "v=0\r\nc=IN IP4 " + socket.getLocalAddress().getHostAddress() + "\r\nm=audio " + media.getPort()
                + " RTP/AVP 0\r\n" + (video ? "m=video " + media.getPort() + " RTP/AVP 96\r\n" : "");
    }

    private static InetSocketAddress mediaAddress(String sessionDescription) {
        // These defaults stay when the SDP lacks a connection or audio line, and later lines
        // overwrite earlier ones; m=audio 4000 RTP/AVP 0 gives port 4000.
        String host = "127.0.0.1";
        int port = 0;
        for (String line : sessionDescription.split("\r\n")) {
            if (line.startsWith("c=IN IP4 ")) {
                host = line.substring(9).trim();
            } else if (line.startsWith("m=audio ")) {
                port = Integer.parseInt(line.split(" ")[1]);
            }
        }
        return new InetSocketAddress(host, port);
    }

    private void openCallScreen() {
        Intent intent;
        // Video calls use the outgoing video screen in both directions, told which one by the
        // incoming extra.
        if (video) {
            intent = new Intent(context, OutgoingVideoCallerAcitivity.class).putExtra("number", peer)
                    .putExtra("incoming", incoming);
        } else {
            intent = new Intent(context, CallFrameGUIActivity.class)
                    .putExtra("from_dialer", incoming ? "incoming" : "outgoing").putExtra("number", peer);
        }
        // The context is the application, not an activity, so the activity needs
        // FLAG_ACTIVITY_NEW_TASK to start.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void connect() {
        connected = true;
        connectedAt = SystemClock.elapsedRealtime();
        // The counters are reset so that the quality figures cover this call only.
        MediaQualityMonitor.resetReceivedCount();
        MediaQualityMonitor.resetMissingCount();
        media.start(peerMedia);
        // Communication mode stays on until endCall restores normal mode.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        sendToCallScreen("call_state", "connected");
        handler.sendEmptyMessageDelayed(CALL_TICK, 1000);
    }

    /** Closes the call: media off, a call-log row (an incoming call never answered is missed). */
    private void endCall() {
        // The pending tick is dropped first, so no call_time goes out after the call ends.
        handler.removeMessages(CALL_TICK);
        if (media != null) {
            media.stop();
        }
        long seconds = connected ? (SystemClock.elapsedRealtime() - connectedAt) / 1000 : 0;
        // Call type 0 is outgoing, 1 an answered incoming call and 2 a missed one; duration is 0
        // when never connected, and a call connected for 95.4 s logs 95.
        database.addCallLog(peer, incoming ? (connected ? 1 : 2) : 0, startedAt, seconds);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // callId is cleared before the ended broadcast, so inCall is already false when the screen
        // reacts.
        callId = null;
        invite = null;
        media = null;
        connected = false;
        sendToCallScreen("call_state", "ended");
    }
}
