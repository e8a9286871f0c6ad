/*
 * Kept as a message history row's tag; HistoryCheckListener climbs from the check box to the view
 * carrying this holder and reads the row's selection key from it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views and ids of one message history row. */
final class HistoryViewHolder {
    TextView headerText;
    CheckBox selectCheckBox;
    TextView nameText;
    ImageView typeImage;
    TextView numberText;
    TextView timeText;
    ImageView contactImage;
    TextView durationText;
    TextView notificationText;
    LinearLayout contentLayout;
    LinearLayout headerLayout;
    String number;
    /**
     * When it is not null, it is the key instead of number, and the row is filed in
     * selectedGroupIds rather than selectedNumbers.
     */
    String groupId;
}
