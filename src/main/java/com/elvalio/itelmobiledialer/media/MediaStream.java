package com.elvalio.itelmobiledialer.media;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Timer;

/**
 * The plain media path of a call: every 20 ms a small UDP packet with a sequence number goes to the
 * peer's media address, and every packet that arrives is counted into MediaQualityMonitor with the
 * sequence numbers missing before it.
 */
public final class MediaStream implements Runnable {
    private final DatagramSocket socket;
    private final Timer timer = new Timer("MediaSend", true);
    private SocketAddress peer;
    private int sendSequence;

    public MediaStream() throws SocketException {
        socket = new DatagramSocket();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start(SocketAddress peer) {
        this.peer = peer;
        new Thread(this, "MediaReceive").start();
        timer.scheduleAtFixedRate(new MediaSendTask(this), 0, 20);
    }

    public void stop() {
        timer.cancel();
        socket.close();
    }

    void sendNext() {
        byte[] data = ByteBuffer.allocate(4).putInt(sendSequence++).array();
        try {
            socket.send(new DatagramPacket(data, data.length, peer));
        } catch (IOException e) {
            timer.cancel();
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1500];
        int last = -1;
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (packet.getLength() >= 4) {
                int sequence = ByteBuffer.wrap(buffer).getInt();
                // A late packet was already counted as missing when a later one arrived.
                if (sequence > last) {
                    MediaQualityMonitor.packetReceived(last < 0 ? 0 : sequence - last - 1);
                    last = sequence;
                }
            }
        }
    }
}
