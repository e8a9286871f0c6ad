package com.elvalio.itelmobiledialer.dialer;

/** The dialer's state shared with the other screens. */
public final class ITelMobileDialerGUI {
    /** The number last dialled; RootActivity.dialNumber sets it. */
    public static String lastDialedNumber;

    private ITelMobileDialerGUI() {
    }
}
