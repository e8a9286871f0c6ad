/*
 * Shows a list of phone-number strings as rows of a label and a checkbox, reusing row views
 * through a holder kept in each row's tag. The checked state of every row lives in the dialogue's
 * checkedStates list, indexed by adapter position, so each row's box is restored from that list
 * whenever the row is bound.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.List;

final class NumberListAdapter extends ArrayAdapter<String> {
    final ConfirmDialogue confirmDialogue;

    public NumberListAdapter(ConfirmDialogue confirmdialogue, Context context, List list) {
        super(context, R.layout.multiple_number_row, list);
        confirmDialogue = confirmdialogue;
        // Appends one false entry per item so every position has a stored state; entries already
        // in the list are kept.
        for(int i = 0; i < list.size(); i++)
            confirmdialogue.checkedStates.add(Boolean.valueOf(false));

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView;
        NumberRowHolder viewHolder;
        if(convertView == null)
        {
            rowView = confirmDialogue.getLayoutInflater().inflate(R.layout.multiple_number_row, parent, false);
            viewHolder = new NumberRowHolder();
            viewHolder.numberView = (TextView) rowView.findViewById(R.id.phone_number);
            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.item_select);
            rowView.setTag(viewHolder);
        } else
        {
            rowView = convertView;
            viewHolder = (NumberRowHolder) convertView.getTag();
        }
        viewHolder.numberView.setText(getItem(position));
        // Keeps only the digits, e.g. "+1 (555) 010-2000" becomes "15550102000".
        viewHolder.digits = getItem(position).replaceAll("\\D", "");
        // The listener is replaced before setChecked, so a change fired while restoring the stored
        // state reaches this row's position and not the position the recycled view showed before.
        viewHolder.checkBox.setOnCheckedChangeListener(new NumberCheckListener(this, position));
        viewHolder.checkBox.setChecked(confirmDialogue.checkedStates.get(position).booleanValue());
        return rowView;
    }
}
