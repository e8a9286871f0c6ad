package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one row of the group members dialog. */
final class GroupMemberViewHolder {
    TextView contactName;
    ImageView state;
    TextView contactStatus;
    ImageView contactImage;
    ImageButton callButton;
    ImageButton videoCallButton;
    ImageButton addToContactButton;
    ImageButton removeButton;
}
