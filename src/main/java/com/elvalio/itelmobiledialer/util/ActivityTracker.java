package com.elvalio.itelmobiledialer.util;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;

/** Whether the app's screens are in front, and whether a given chat is on screen. */
public final class ActivityTracker {

    private static boolean inFront;

    private ActivityTracker() {
    }

    public static void activityResumed() {
        inFront = true;
    }

    public static void markActive() {
        activityResumed();
    }

    /** The user left the app (home key) from a screen. */
    public static void activityLeft() {
        inFront = false;
    }

    /** True while the chat with number (groupId null) or the group is shown. */
    public static boolean isChatShowing(String number, String groupId) {
        if (!inFront || !SendMessageActivity.isVisible) {
            return false;
        }
        return groupId != null ? groupId.equals(SendMessageActivity.groupId)
                : SendMessageActivity.groupId == null && number != null && number.equals(SendMessageActivity.number);
    }
}
