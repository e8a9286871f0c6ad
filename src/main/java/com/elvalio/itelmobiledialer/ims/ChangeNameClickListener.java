/*
 * Acts as both the rename button's listener and the dialog's OK handler. Pressing the button
 * builds an EditText holding the current group name, and OK reads that same field back.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/** Asks for the group's new name in a dialog; OK renames the group. */
final class ChangeNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    final SendMessageActivity activity;
    /**
     * Replaced on each button press, and the OK handler reads it, so OK only works after a press
     * has created it.
     */
    EditText nameInput;

    ChangeNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleOptions();
        nameInput = new EditText(activity);
        nameInput.setText(activity.groupName);
        new AlertDialog.Builder(activity).setView(nameInput)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString().trim();
        // An empty or whitespace-only name is ignored and the group keeps its name.
        if (name.length() > 0)
            SendMessageActivity.changeGroupName(activity, name);
    }
}
