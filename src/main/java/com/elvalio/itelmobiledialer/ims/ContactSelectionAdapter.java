/*
 * Shows contacts from a cursor as selectable rows in a people picker. Each row has a name or
 * number, a presence icon and note, a photo, an unread badge and a checkbox. newView inflates a
 * row and stores its child views in a ContactViewHolder set as the row's tag, and bindView reads
 * that holder back for each cursor row. The chosen numbers live in selectedNumbers. bindView uses
 * that list to restore each checkbox, and getSelectedNumbers hands the same list out. Each
 * ContactCheckListener receives this adapter and its row's number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.util.EmojiList;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;

final class ContactSelectionAdapter extends CursorAdapter {
    final IMSPeopleSelectionActivity activity;
    /**
     * Numbers of the chosen contacts; a row is checked when its number is in this list. It starts
     * null and is created in the constructor.
     */
    ArrayList selectedNumbers = null;

    public ContactSelectionAdapter(IMSPeopleSelectionActivity activity) {
        // A null cursor and autoRequery false mean the list stays empty until a cursor is handed
        // to the adapter.
        super(activity, null, false);
        this.activity = activity;
        selectedNumbers = new ArrayList();
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflator = LayoutInflater.from(ctx);
        // The row is inflated with no parent, so the list does not apply the root layout params
        // from XML.
        View rowView = inflator.inflate(R.layout.ims_contact_selection_row, null);
        ContactViewHolder holder = new ContactViewHolder();
        holder.nameText = (TextView) (rowView.findViewById(R.id.name));

        holder.stateImage = (ImageView) (rowView.findViewById(R.id.state));
        holder.statusText = (TextView) (rowView.findViewById(R.id.status));
        holder.notificationText = (TextView) (rowView.findViewById(R.id.notification));
        holder.contactImage = (ImageView) (rowView.findViewById(R.id.contact_image));
        holder.selectCheckBox = (CheckBox) (rowView.findViewById(R.id.checkBoxSelection));
        // The holder is kept as the tag so bindView can reuse the found views instead of calling
        // findViewById on every bind.
        rowView.setTag(holder);

        return rowView;
    }

    @Override
    public void bindView(View view, Context ctx, final Cursor cursor) {
        ContactViewHolder vh = (ContactViewHolder) view.getTag();
        // Columns are looked up by name on every bind, so the cursor must supply number,
        // presencestate, presencenote and name.
        String imsMessaggeNumber = cursor.getString(cursor.getColumnIndex("number"));
        int presencestate = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String presencenote = cursor.getString(cursor.getColumnIndex("presencenote"));
        String name = cursor.getString(cursor.getColumnIndex("name"));


        // When the name is null or "", the row shows its number instead.
        if (name == null || name.equals("")) {
            vh.nameText.setText(imsMessaggeNumber);
        } else {
            vh.nameText.setText(name);
        }
        vh.statusText.setText(EmojiList.getEmojiText(ctx, presencenote));

        // Presence codes are 1 online, 2 busy and 3 away; any other value, 0 included, shows the
        // offline icon.
        if (presencestate == 1) {
            vh.stateImage.setBackgroundResource(android.R.drawable.presence_online);
        } else if (presencestate == 3) {
            vh.stateImage.setBackgroundResource(android.R.drawable.presence_away);
        } else if (presencestate == 2) {
            vh.stateImage.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            vh.stateImage.setBackgroundResource(android.R.drawable.presence_offline);
        }

        // A number in the activity's shared imageRefreshNumbers is loaded with the third argument
        // true and then removed. Only the first bind after it was queued passes true, and later
        // binds pass false.
        if (IMSPeopleSelectionActivity.imageRefreshNumbers.contains(imsMessaggeNumber)) {
            activity.imageLoader.loadImage(imsMessaggeNumber, vh.contactImage, true);
            IMSPeopleSelectionActivity.imageRefreshNumbers.remove(imsMessaggeNumber);
        } else {
            activity.imageLoader.loadImage(imsMessaggeNumber, vh.contactImage, false);
        }

        // The unread count is read from the database on every bind, so it reflects the store at
        // draw time. A count of zero or less hides the badge.
        final int nonReadMessages = ContactDatabase.getInstance(activity).getUnreadCount(imsMessaggeNumber);
        String mesCount = String.valueOf(nonReadMessages);

        if (nonReadMessages > 0) {
            vh.notificationText.setVisibility(View.VISIBLE);
            vh.notificationText.setText(mesCount);
        } else {
            vh.notificationText.setVisibility(View.GONE);
        }
        // A new click listener holding the current holder is attached on each bind.
        view.setOnClickListener(new ContactRowClickListener(this,vh));

        // The check state comes from selectedNumbers because a recycled view may still show
        // another contact's state; that contact's listener is let go first so it keeps its selection.
        vh.selectCheckBox.setOnCheckedChangeListener(null);
        if (selectedNumbers.contains(imsMessaggeNumber)) {
            vh.selectCheckBox.setChecked(true);
        } else {
            vh.selectCheckBox.setChecked(false);
        }

        // This listener is attached only after setChecked, so restoring the state above fires no
        // change for this row. It gets the row's number so it knows which entry to change.
        vh.selectCheckBox.setOnCheckedChangeListener(new ContactCheckListener(this,imsMessaggeNumber));

    }

    /**
     * Returns the field itself, so callers see later changes and their own changes reach the
     * adapter.
     */
    public ArrayList getSelectedNumbers() {
        return selectedNumbers;
    }
}
