/*
 * A fixed table of eight emoticon codes and drawable ids is mirrored into the int array emojis in
 * the same order, so one index means the same emoticon in both. getEmojiText scans a message from
 * left to right and tries the codes in table order at each position, putting an ImageSpan over the
 * first match. parseEmoticons is another name for it.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The emoticon table: items[id] is the emoticon with id, emojis[id] its picture. */
public final class EmojiList {

    public static final List items = Arrays.asList(new EmoticonItem[] {
            new EmoticonItem(":)", R.drawable.emo_smile), new EmoticonItem(":(", R.drawable.emo_sad),
            new EmoticonItem(";)", R.drawable.emo_wink), new EmoticonItem(":D", R.drawable.emo_laugh),
            new EmoticonItem(":P", R.drawable.emo_tongue), new EmoticonItem(":O", R.drawable.emo_surprised),
            new EmoticonItem(":'(", R.drawable.emo_cry), new EmoticonItem("<3", R.drawable.emo_heart) });

    /**
     * Sized from items, so it must stay after items: static initialisers run in textual order and
     * the static block below fills it.
     */
    public static final int[] emojis = new int[items.size()];

    static {
        for (int i = 0; i < emojis.length; i++) {
            emojis[i] = ((EmoticonItem) items.get(i)).image;
        }
    }

    private EmojiList() {
    }

    /** The text with every emoticon code shown as its picture, one text line high; null gives "". */
    public static CharSequence getEmojiText(Context context, String text) {
        SpannableStringBuilder result = new SpannableStringBuilder(text == null ? "" : text);
        // 20dp in pixels; on a screen of density 2 each picture is 40 by 40.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        for (int start = 0; start < result.length(); start++) {
            for (Object item : items) {
                EmoticonItem emoticon = (EmoticonItem) item;
                // The first code in table order that matches wins, so a code that is a prefix of a
                // longer code listed later would hide that longer one.
                if (result.toString().startsWith(emoticon.text, start)) {
                    Drawable picture = context.getResources().getDrawable(emoticon.image);
                    picture.setBounds(0, 0, size, size);
                    // The span only covers the range, and the text keeps its characters, so
                    // copying the result as plain text gives the typed codes back.
                    result.setSpan(new ImageSpan(picture), start, start + emoticon.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Jumps to the matched code's last character, and the loop's start++ moves
                    // past it; in ":)<3" the spans cover 0 to 2 and 2 to 4, and no code is matched
                    // inside another.
                    start += emoticon.text.length() - 1;
                    break;
                }
            }
        }
        return result;
    }

    public static CharSequence parseEmoticons(Context context, String text) {
        return getEmojiText(context, text);
    }
}
