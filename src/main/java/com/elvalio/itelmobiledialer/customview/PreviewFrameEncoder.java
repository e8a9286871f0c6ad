package com.elvalio.itelmobiledialer.customview;

import android.hardware.Camera;
import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Queues each preview frame into the encoder and takes what it has encoded off it. The encoded
 * stream has no sink (video media is a device concern), so its buffers are released.
 */
final class PreviewFrameEncoder implements Camera.PreviewCallback {
    final MediaCodec encoder;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    PreviewFrameEncoder(MediaCodec encoder) {
        this.encoder = encoder;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        int index = encoder.dequeueInputBuffer(0);
        if (index >= 0) {
            ByteBuffer input = encoder.getInputBuffers()[index];
            input.clear();
            int length = Math.min(data.length, input.remaining());
            input.put(data, 0, length);
            encoder.queueInputBuffer(index, 0, length, System.nanoTime() / 1000, 0);
        }
        while ((index = encoder.dequeueOutputBuffer(info, 0)) >= 0) {
            encoder.releaseOutputBuffer(index, false);
        }
    }
}
