/*
 * Kept as a group history row's tag, so the row's views and group id can be found from any view
 * inside it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views and group id of one group history row. */
final class HistoryItemHolder {
    TextView header;
    CheckBox checkBox;
    TextView name;
    ImageView typeIcon;
    TextView number;
    TextView time;
    ImageView contactImage;
    TextView duration;
    TextView notification;
    LinearLayout content;
    LinearLayout headerLayout;
    /**
     * SelectionChangeListener reads this as the key it adds to or removes from the page's
     * selectedIds.
     */
    String groupId;
}
