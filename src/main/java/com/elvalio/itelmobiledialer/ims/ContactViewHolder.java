/*
 * Holds one people selection row's views, including the check box that ContactRowClickListener
 * toggles when the row is tapped.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one people selection row. */
final class ContactViewHolder {
    TextView nameText;
    ImageView stateImage;
    TextView statusText;
    TextView notificationText;
    ImageView contactImage;
    CheckBox selectCheckBox;
}
