package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the local tone of a dial-pad key on the DTMF stream. The tone numbers are ToneGenerator's:
 * 0..9 for the digits, 10 for * and 11 for #.
 */
public final class DtmfTonePlayer {
    private static final int TONE_LENGTH_MS = 150;
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    public void playTone(int tone) {
        this.toneGenerator.startTone(tone, TONE_LENGTH_MS);
    }
}
