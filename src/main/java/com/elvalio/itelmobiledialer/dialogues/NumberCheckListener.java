/*
 * Links one row of ConfirmDialogue's number list to the dialogue. The row's position indexes both
 * the dialogue's checkedStates and the adapter's numbers.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.widget.CompoundButton;

/** Keeps the row's checked state; checking a number picks it. */
final class NumberCheckListener implements CompoundButton.OnCheckedChangeListener {

    final NumberListAdapter adapter;
    final int position;

    NumberCheckListener(NumberListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        adapter.confirmDialogue.checkedStates.set(position, Boolean.valueOf(isChecked));
        // Unchecking only records the state. A check calls numberPicked, which finishes the
        // dialogue, so the first check ends it.
        if (isChecked)
            adapter.confirmDialogue.numberPicked(adapter.getItem(position));
    }
}
