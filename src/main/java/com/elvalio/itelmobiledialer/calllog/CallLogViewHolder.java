package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one call-log row (calllog_items), kept as the row's tag, and the id of the call it
 * shows.
 */
class CallLogViewHolder {
    CheckBox selectCheckBox;
    LinearLayout logItem;
    LinearLayout headerSpecLayout;
    TextView headerText;
    TextView nameText;
    TextView numberText;
    TextView timeText;
    TextView durationText;
    ImageView typeIcon;
    ImageView contactImage;
    boolean showHeader;
    long callId;
}
