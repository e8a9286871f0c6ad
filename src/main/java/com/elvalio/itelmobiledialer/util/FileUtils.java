package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.format.DateUtils;

/** Small text and size helpers of the lists and the chat. */
public final class FileUtils {

    private FileUtils() {
    }

    /** join(";", {"100", "200"}) gives "100;200". */
    public static String join(String separator, String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            joined.append(i == 0 ? "" : separator).append(parts[i]);
        }
        return joined.toString();
    }

    /** A call's length in seconds as a clock: 65 gives "01:05", 3725 gives "1:02:05". */
    public static CharSequence formatDuration(long seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }

    /** A call-through call's length in seconds in minutes and seconds: 65 gives "1 min 5 sec". */
    public static CharSequence formatCallThroughDuration(long seconds) {
        return seconds / 60 + " min " + seconds % 60 + " sec";
    }

    /** The height in pixels of the chat's pad (emoticons, attachments, recorder): 220dp. */
    public static int getOptionsHeight(Context context) {
        return (int) (220 * context.getResources().getDisplayMetrics().density);
    }
}
