package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;

/**
 * The dialer core: registers with the server, carries the screens' call, chat, group and status
 * actions to it and turns what the server sends into database rows and broadcasts.
 */
public final class SIPProvider {
    /** Instant messaging, video calls and file transfer are offered by this build. */
    public final boolean IM = true;
    public final boolean VIDEO = true;
    public final boolean FILE_TRANSFER = true;

    public static volatile boolean isRegistered = false;
    public static String profilePictureBaseUrl;

    private static SIPProvider instance;

    private SIPProvider() {
    }

    public static synchronized SIPProvider getInstance() {
        if (instance == null) {
            instance = new SIPProvider();
        }
        return instance;
    }

    /** Starts the core for the application; RootActivity calls it once. */
    public void start(Context context) {
    }
}
