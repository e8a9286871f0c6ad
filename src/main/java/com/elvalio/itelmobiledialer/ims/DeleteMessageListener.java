package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class DeleteMessageListener implements OnClickListener {
    final MessageOptionsPopup popup;

    DeleteMessageListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // The target comes from SendMessageActivity's static fields, which must be set before the
        // popup is shown. Groups delete by groupId, others by selectedMessageNumber, both with
        // selectedMessageDate.
        if (SendMessageActivity.isGroup) {

            popup.messageStore.deleteGroupMessages(SendMessageActivity.groupId,
                    SendMessageActivity.selectedMessageDate);
        } else {
            popup.messageStore.deleteMessages(SendMessageActivity.selectedMessageNumber,
                    SendMessageActivity.selectedMessageDate);
        }

        Toast.makeText(popup.context, R.string.deleted, Toast.LENGTH_SHORT)
                .show();

        popup.dismiss();

    }
}
