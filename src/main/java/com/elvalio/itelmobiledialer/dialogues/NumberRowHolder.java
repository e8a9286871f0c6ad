/*
 * Holds one number row's views and that row's digits.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.widget.CheckBox;
import android.widget.TextView;

final class NumberRowHolder {
    TextView numberView;
    CheckBox checkBox;
    String digits;
}
