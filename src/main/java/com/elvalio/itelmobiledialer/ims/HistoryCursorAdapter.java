/*
 * Binds message history rows from a cursor into a list owned by a HistoryFragment. The adapter
 * shares a lot of state with that fragment. It creates the fragment's name and photo caches and
 * writes its scroll position. It also reads the fragment's edit mode and selection sets. When the
 * last requested row is bound, it restarts the fragment's loader to page in more history. To
 * decide on a day header, bindView steps the cursor back one row and then returns it to the bound
 * row. Row clicks and checkbox changes go to HistoryRowClickListener and HistoryCheckListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.EmojiList;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class HistoryCursorAdapter extends CursorAdapter {
    final HistoryFragment host;

    public HistoryCursorAdapter(HistoryFragment fragment) {
        // A null cursor with no auto-requery means rows appear only after the fragment supplies a
        // cursor.
        super(fragment.getActivity(), null, false);
        this.host = fragment;
        // The caches are reset whenever an adapter is built, so a new adapter looks every name and
        // photo up again.
        host.contactNames = new HashMap();
        host.contactPhotos = new HashMap();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Uses the fragment's inflater for its saved state, with no parent passed.
        View rowView = host.getLayoutInflater(host.savedState).inflate(R.layout.ims_history_items, null);
        HistoryViewHolder holder = new HistoryViewHolder();
        holder.headerText = (TextView)rowView.findViewById(R.id.pcl_header);
        holder.selectCheckBox = (CheckBox)rowView.findViewById(R.id.item_select);
        holder.nameText = (TextView)rowView.findViewById(R.id.pcl_name);
        holder.typeImage = (ImageView)rowView.findViewById(R.id.pcl_type);
        holder.numberText = (TextView)rowView.findViewById(R.id.pcl_number);
        holder.timeText = (TextView)rowView.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView)rowView.findViewById(R.id.contact_image);
        holder.durationText = (TextView)rowView.findViewById(R.id.pcl_duration);
        holder.notificationText = (TextView)rowView.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout)rowView.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout)rowView.findViewById(R.id.header);
        rowView.setTag(holder);

        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HistoryViewHolder vh = (HistoryViewHolder) view.getTag();
        // Each bind records the list's first visible position and the top offset of its first
        // child, or 0 when the list has no children yet. The fragment can use these to restore the
        // scroll after a reload.
        host.savedPosition = host.historyList.getFirstVisiblePosition();
        View v = host.historyList.getChildAt(0);
        host.savedOffset = (v == null) ? 0 : v.getTop();

        // Leaving edit mode also unchecks the box; the selection check further down may check it
        // again from the host's sets.
        if(host.editMode){
            vh.selectCheckBox.setVisibility(View.VISIBLE);
        }else{
            vh.selectCheckBox.setVisibility(View.GONE);
            vh.selectCheckBox.setChecked(false);
        }

        // This is the paging trigger. When the row at requestedCount-1 is bound and loading is not
        // complete, the loader restarts with the host as callbacks. For example, with
        // requestedCount 50, binding position 49 asks for more.
        if(cursor.getPosition() == host.requestedCount-1 && !host.loadComplete){
            host.getLoaderManager().restartLoader(0,null,host);
        }

        String number = cursor.getString(cursor.getColumnIndex("number"));
        String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));

        int curpos = cursor.getPosition();

        // Rows are grouped by day by comparing dates formatted as day, short month and year.
        SimpleDateFormat formatter = new SimpleDateFormat("dd, MMM yyyy");
        String currentDate = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));
        String oldDate = "";
        // For the first row, moving to position -1 returns false, so oldDate stays empty and a
        // header is shown. The cursor is then put back on the bound row so its position is
        // unchanged for the caller.
        if (cursor.moveToPosition(curpos - 1)) {
            oldDate = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));
        }
        cursor.moveToPosition(curpos);

        // A date header is shown only above the first message of each day
        boolean sameDayAsPrevious = !oldDate.equalsIgnoreCase("") && currentDate.equalsIgnoreCase(oldDate);
        if (!sameDayAsPrevious) {
            vh.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat df = new SimpleDateFormat("dd, MMM yyyy");
            String formattedDate = df.format(date);

            // Days are compared as formatted strings. "Yesterday" is the date of now minus
            // 24 hours.
            if (formattedDate.equals(df.format(new Date()))) {
                formattedDate = host.getString(R.string.today);
            } else if (formattedDate.equals(df.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                formattedDate = host.getString(R.string.yesterday);
            }
            vh.headerText.setText(formattedDate);
        } else {
            vh.headerLayout.setVisibility(View.GONE);
        }
        vh.number = number;
        vh.groupId = groupid;
        // The row shows as checked if its key is in the host's selection: a group row's group id,
        // another row's number, as HistoryCheckListener keeps them.
        if(groupid == null ? !host.selectedNumbers.contains(number) : !host.selectedGroupIds.contains(groupid)){
            vh.selectCheckBox.setChecked(false);
        }else{
            vh.selectCheckBox.setChecked(true);
        }
        // The time uses the device's short time style.
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
        vh.timeText.setText(df.format(new Date(date)));

        // Types 1 and 2 both show the incoming icon and 0 shows the outgoing icon. Any other type
        // keeps whatever icon the recycled view had.
        if (messageType == 1) {
            vh.typeImage.setBackgroundResource(R.drawable.ims_incoming);
        } else if (messageType == 0) {
            vh.typeImage.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (messageType == 2) {
            vh.typeImage.setBackgroundResource(R.drawable.ims_incoming);
        }
        Bitmap bitmap;
        String contactName;
        // Names are cached per number in the host's map, null results included, so the contact
        // lookup runs once per number until the caches are reset.
        if (!host.contactNames.containsKey(number)) {
            contactName = ContactLookup.getContactName(host.getActivity(), number);
            host.contactNames.put(number, contactName);
        } else {
            contactName = (String) host.contactNames.get(number);
        }
        // Group rows take their name and participant count from the database on each bind. Other
        // rows show the number with an "unknown" label when no contact name is found.
        if (groupid != null) {
            vh.nameText.setText(ContactDatabase.getInstance(host.getActivity()).getGroupName(groupid));
            String[] groupMembers = ContactDatabase.getInstance(host.getActivity()).getGroupMembers(groupid);
            vh.numberText.setText(groupMembers.length + " Participants");
        } else if (contactName == null || contactName.equals("")) {
            vh.nameText.setText(number);
            vh.numberText.setText(host.getString(R.string.unknown));
        } else {
            vh.nameText.setText(contactName);
            vh.numberText.setText(number);
        }
        // contactPhotos holds decoded bitmaps keyed by number. A null result is stored as well, so
        // each number's image is loaded at most once.
        if(!host.contactPhotos.containsKey(number)){
            bitmap  = ProfileImageHelper.loadContactImage(context, number, 96 , 96);
            host.contactPhotos.put(number,bitmap);
        }else{
            bitmap = (Bitmap) host.contactPhotos.get(number);
        }

        // Group rows always show the group icon, even though a photo for the number is still
        // loaded and cached above.
        if(groupid!=null){
            vh.contactImage.setImageResource(R.drawable.ic_action_group);
        }else if (bitmap != null) {
            vh.contactImage.setImageBitmap(bitmap);
        } else {
            vh.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        }

        TextView duration = vh.durationText;

        // File-transfer rows, whose content starts with "[file]:", show a transfer status instead
        // of text. Status 200 means done and 404 means failed. For outgoing rows any other status
        // reads as still sending; for incoming rows 1000 reads as ongoing.
        if (messageContent.startsWith("[file]:")) {
            if (messageType == 0) {
                if (deliveryStatus == 200) {
                    duration.setText(R.string.ft_sending_successful);
                } else if (deliveryStatus == 404) {
                    duration.setText(R.string.ft_sending_failed);
                } else {
                    duration.setText(R.string.ft_sending_ongoing);
                }
            } else if (messageType == 1) {
                if (deliveryStatus == 200) {
                    duration.setText(R.string.ft_receiving_sucessful);
                } else if (deliveryStatus == 1000) {
                    duration.setText(R.string.ft_receiving_ongoing);
                } else if (deliveryStatus == 404) {
                    duration.setText(R.string.ft_receiving_failed);
                }
            }

        } else {
            duration.setText(EmojiList.getEmojiText(host.getActivity(), messageContent));
        }

        // The unread count is read by number for single contacts or by group id for groups, on
        // every bind.
        int unreadCount = 0;
        if (groupid == null)
            unreadCount = ContactDatabase.getInstance(host.getActivity()).getUnreadCount(number);
        else
            unreadCount = ContactDatabase.getInstance(host.getActivity()).getGroupUnreadCount(groupid);

        if(unreadCount >0){
            vh.notificationText.setVisibility(View.VISIBLE);
            vh.notificationText.setText(String.valueOf(unreadCount));
        }else{
            vh.notificationText.setVisibility(View.GONE);
        }

        // Clicks are taken on the content area rather than the whole row, and carry the row id,
        // group id and number.
        vh.contentLayout.setOnClickListener(new HistoryRowClickListener(this,id,groupid,number));

        // The listener is replaced on each bind, so the box reports changes for the group id of
        // the row now shown.
        vh.selectCheckBox.setOnCheckedChangeListener(new HistoryCheckListener(this,groupid));
    }

    /**
     * Returning false tells the list that some items may be disabled, so it checks isEnabled for
     * each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


}
