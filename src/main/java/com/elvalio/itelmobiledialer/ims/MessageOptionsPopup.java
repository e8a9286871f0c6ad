/*
 * A popup with copy, delete and forward buttons for a chat message, each wired to its own listener
 * that receives this popup. The listeners use the public fields and messageStore. That is why the
 * constructor sets them before wiring the buttons.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

public final class MessageOptionsPopup extends PopupWindow{
    public Context context;
    public View popupView;
    public Button copyButton;
    public Button deleteButton;
    public Button forwardButton;
    /**
     * Database handle that the delete listener uses to remove messages.
     */
    ContactDatabase messageStore;


    public MessageOptionsPopup(Context context) {

        super(context);

        this.context = context;

        LayoutInflater inflator = LayoutInflater.from(context);

        popupView = inflator.inflate(R.layout.ims_popup_options_layout, null);

        setContentView(popupView);

        messageStore = ContactDatabase.getInstance(this.context);

        copyButton = (Button) popupView.findViewById(R.id.im_popup_me_copy_textview);
        deleteButton = (Button) popupView.findViewById(R.id.im_popup_me_delete_textview);
        forwardButton = (Button) popupView.findViewById(R.id.im_popup_me_forward_textview);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the popup dismiss it, and focusable lets it take key input such as back.
        setOutsideTouchable(true);
        setFocusable(true);
        // An empty BitmapDrawable background is set because on older Android versions PopupWindow
        // dismisses on outside touch or back only when it has a background.
        setBackgroundDrawable(new BitmapDrawable());

        copyButton.setOnClickListener(new CopyMessageListener(this));
        deleteButton.setOnClickListener(new DeleteMessageListener(this));
        forwardButton.setOnClickListener(new ForwardMessageListener(this));
    }

}
