/*
 * Holds one chat row's views; ChatWindow.newView fills it and bindView reads it back from the
 * view's tag.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.TextView;

final class ChatRowHolder {
    TextView senderText;
    ImageView thumbnail;
    TextView messageText;
    TextView timeText;
}
