package com.elvalio.itelmobiledialer.media;

/**
 * Counts the media packets that arrive during a call and the ones missing between them, for the
 * call screen's link-quality bar.
 */
public final class MediaQualityMonitor {
    private static int receivedCount;
    private static int missingCount;

    private MediaQualityMonitor() {
    }

    public static synchronized void packetReceived(int missingBefore) {
        receivedCount++;
        missingCount += missingBefore;
    }

    public static synchronized int getReceivedCount() {
        return receivedCount;
    }

    public static synchronized int getMissingCount() {
        return missingCount;
    }

    public static synchronized void resetReceivedCount() {
        receivedCount = 0;
    }

    public static synchronized void resetMissingCount() {
        missingCount = 0;
    }
}
