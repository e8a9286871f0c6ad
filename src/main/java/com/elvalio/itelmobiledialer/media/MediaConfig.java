package com.elvalio.itelmobiledialer.media;

/** Media settings of the current call; the call screen resets the counter for each call. */
public final class MediaConfig {
    public static int counter;

    private MediaConfig() {
    }
}
