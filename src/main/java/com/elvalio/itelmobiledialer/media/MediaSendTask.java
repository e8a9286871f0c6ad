/*
 * A timer task that, on each tick, makes its MediaStream send the next sequence-numbered packet.
 */
package com.elvalio.itelmobiledialer.media;

import java.util.TimerTask;

/** Sends the stream's next media packet. */
final class MediaSendTask extends TimerTask {
    final MediaStream stream;

    MediaSendTask(MediaStream stream) {
        this.stream = stream;
    }

    @Override
    public final void run() {
        stream.sendNext();
    }
}
