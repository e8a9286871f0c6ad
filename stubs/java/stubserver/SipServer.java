/*
 * One daemon thread receives each datagram into a 65535-byte buffer and hands a copy to the
 * synchronized handle, which splits it into headers and body at the first blank line. A sender is
 * known by its From header together with the address it registered from: a request other than
 * REGISTER that comes from any other address gets 403. Answers (status lines) go to the address
 * registered for their From, with no further check. Relayed requests and answers are forwarded
 * byte for byte, while replies, NOTIFYs and GROUP messages are built afresh; build adds SIP/2.0
 * and a CSeq of 1 to a request line. Anything sent to a number that is not registered is dropped.
 * accounts.txt is read again on each REGISTER; registrations, presence and groups are held in
 * memory only.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the product's SIP/IM server, on loopback UDP. Accounts come from accounts.txt
 * ("number:password" a line). Wire format: a request line "METHOD target SIP/2.0" or a status line
 * "SIP/2.0 code reason", "Name: value" headers (From, To, Call-ID, CSeq, ...), a blank line, then
 * Content-Length bytes of body.
 * REGISTER (Authorization: password) gives 200, or 403 (which also ends a registration from that
 * address). MESSAGE, FILE, INVITE, BYE and INFO are
 * relayed unchanged to the registered user in To (404 if there is none); the answers travel back
 * to the user in From. MESSAGE with a Group header goes to the group's other members and is
 * answered here. GROUP (Action: create|add|remove|rename|leave, Group, Subject, body "100;200") is
 * answered with the group's state (Group, Subject, body members), which also goes as a GROUP
 * request to everyone concerned. PUBLISH (body "state\nnote") goes as NOTIFY to every other
 * registered user; a new registration gets the NOTIFY of everyone known.
 */
public final class SipServer {
    private final DatagramSocket socket;
    private final File accounts;
    private final Map<String, SocketAddress> registered = new LinkedHashMap<>();
    private final Map<String, byte[]> presence = new LinkedHashMap<>();
    private final Map<String, String> groupNames = new LinkedHashMap<>();
    private final Map<String, Set<String>> groupMembers = new LinkedHashMap<>();
    private int nextGroupId = 1;

    public SipServer(int port, File dataDir) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        accounts = new File(dataDir, "accounts.txt");
    }

    public void start() {
        Thread thread = new Thread(this::serve, "SipServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void close() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handle(Arrays.copyOf(buffer, packet.getLength()), packet.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized void handle(byte[] data, SocketAddress sender) throws IOException {
        int split = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        if (split < 0) {
            return;
        }
        String[] lines = new String(data, 0, split, StandardCharsets.UTF_8).split("\r\n");
        Map<String, String> h = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                h.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        byte[] body = Arrays.copyOfRange(data, split + 4, data.length);
        String from = h.getOrDefault("From", "");
        if (lines[0].startsWith("SIP/2.0")) {
            send(registered.get(from), data);
            return;
        }
        String method = lines[0].split(" ")[0];
        if (method.equals("REGISTER")) {
            String password = readAccounts().get(from);
            if (password == null || !password.equals(h.get("Authorization"))) {
                registered.remove(from, sender);
                reply(sender, h, "403 Forbidden", "", "");
                return;
            }
            registered.put(from, sender);
            reply(sender, h, "200 OK", "", "");
            for (Map.Entry<String, byte[]> e : presence.entrySet()) {
                if (!e.getKey().equals(from)) {
                    send(sender, build("NOTIFY " + from, e.getKey(), from, "presence", "", e.getValue()));
                }
            }
        } else if (!sender.equals(registered.get(from))) {
            reply(sender, h, "403 Forbidden", "", "");
        } else if (method.equals("PUBLISH")) {
            presence.put(from, body);
            for (Map.Entry<String, SocketAddress> e : registered.entrySet()) {
                if (!e.getKey().equals(from)) {
                    send(e.getValue(), build("NOTIFY " + e.getKey(), from, e.getKey(), "presence", "", body));
                }
            }
            reply(sender, h, "200 OK", "", "");
        } else if (method.equals("GROUP")) {
            group(sender, h, from, new String(body, StandardCharsets.UTF_8));
        } else if (h.containsKey("Group")) {
            Set<String> members = groupMembers.get(h.get("Group"));
            if (members == null || !members.contains(from)) {
                reply(sender, h, "404 Not Found", "", "");
                return;
            }
            for (String member : members) {
                if (!member.equals(from)) {
                    send(registered.get(member), data);
                }
            }
            reply(sender, h, "200 OK", "", "");
        } else if (registered.containsKey(h.get("To"))) {
            send(registered.get(h.get("To")), data);
        } else {
            reply(sender, h, "404 Not Found", "", "");
        }
    }

    /** Applies a group action of a member (or a create) and sends the group's state around. */
    private void group(SocketAddress sender, Map<String, String> h, String from, String body) throws IOException {
        String action = h.getOrDefault("Action", "");
        String id = h.get("Group");
        Set<String> listed = new LinkedHashSet<>();
        for (String number : body.split(";")) {
            if (!number.trim().isEmpty()) {
                listed.add(number.trim());
            }
        }
        if (action.equals("create")) {
            id = String.valueOf(nextGroupId++);
            groupNames.put(id, h.getOrDefault("Subject", ""));
            groupMembers.put(id, new LinkedHashSet<>(Arrays.asList(from)));
        }
        Set<String> members = groupMembers.get(id);
        if (members == null || !members.contains(from)) {
            reply(sender, h, "404 Not Found", "", "");
            return;
        }
        Set<String> told = new LinkedHashSet<>(members);
        if (action.equals("create") || action.equals("add")) {
            members.addAll(listed);
        } else if (action.equals("remove")) {
            members.removeAll(listed);
        } else if (action.equals("leave")) {
            members.remove(from);
        } else if (action.equals("rename")) {
            groupNames.put(id, h.getOrDefault("Subject", ""));
        }
        told.addAll(members);
        told.remove(from);
        String state = "Group: " + id + "\r\nSubject: " + groupNames.get(id) + "\r\n";
        String list = String.join(";", members);
        for (String member : told) {
            send(registered.get(member), build("GROUP " + member, from, member, h.get("Call-ID") + "-" + member,
                    state, list.getBytes(StandardCharsets.UTF_8)));
        }
        reply(sender, h, "200 OK", state, list);
    }

    private void reply(SocketAddress to, Map<String, String> h, String status, String extra, String body) throws IOException {
        send(to, build("SIP/2.0 " + status, h.get("From"), h.get("To"), h.get("Call-ID"),
                "CSeq: " + h.get("CSeq") + "\r\n" + extra, body.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] build(String firstLine, String from, String to, String callId, String extra, byte[] body) {
        if (!firstLine.startsWith("SIP/")) {
            firstLine += " SIP/2.0";
            extra = "CSeq: 1 " + firstLine.split(" ")[0] + "\r\n" + extra;
        }
        byte[] head = (firstLine + "\r\nFrom: " + from + "\r\nTo: " + to + "\r\nCall-ID: " + callId + "\r\n" + extra
                + "Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] data = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, data, head.length, body.length);
        return data;
    }

    private void send(SocketAddress to, byte[] data) throws IOException {
        if (to != null) {
            socket.send(new DatagramPacket(data, data.length, to));
        }
    }

    private Map<String, String> readAccounts() throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(accounts.toPath())) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                map.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return map;
    }

    static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
