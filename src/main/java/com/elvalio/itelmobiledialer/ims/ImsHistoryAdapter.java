/*
 * Binds each row of a message history cursor to a list item showing a day header, a contact or
 * group name, a photo, the message content, the time, a direction icon and an unread count.
 * newView inflates an item and keeps its child views in a HistoryItemHolder tag, and bindView
 * fills them. The adapter reads and writes state on ImsHistoryFragment. It records the scroll
 * position for the fragment to restore after a reload, reads selectionMode and selectedIds to show
 * checkboxes, and restarts loader 0 when the last loaded row is bound. Contact names and photos
 * are cached per number for the adapter's lifetime.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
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

final class ImsHistoryAdapter extends android.support.v4.widget.CursorAdapter
{

    /**
     * Owning fragment; it supplies the inflater, strings, the list, the loader manager and the
     * selection state.
     */
    final ImsHistoryFragment historyFragment;
    /**
     * Maps a number to the name ContactLookup returned. containsKey is used, so a null result is
     * cached too and is not looked up again.
     */
    private HashMap nameCache;
    /**
     * Maps a number to the photo ContactLookup returned, with null results cached the same way as
     * names.
     */
    private HashMap photoCache;

    public ImsHistoryAdapter(ImsHistoryFragment imshistoryfragment)
    {
        // Starts with no cursor; rows appear once the fragment's onLoadFinished swaps one in.
        super(imshistoryfragment.getActivity(), null, false);
        nameCache = new HashMap();
        photoCache = new HashMap();
        historyFragment = imshistoryfragment;
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        // Makes the ListView ask isEnabled for each position instead of treating every item as
        // enabled.
        return false;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        // Inflated without a parent, so the layout params of the item's root are not applied.
        // savedArgs is the bundle the fragment received in onCreate.
        View view = historyFragment.getLayoutInflater(historyFragment.savedArgs).inflate(R.layout.ims_history_items, null);
        HistoryItemHolder holder = new HistoryItemHolder();
        holder.header = (TextView)view.findViewById(R.id.pcl_header);
        holder.checkBox = (CheckBox)view.findViewById(R.id.item_select);
        holder.name = (TextView)view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView)view.findViewById(R.id.pcl_type);
        holder.number = (TextView)view.findViewById(R.id.pcl_number);
        holder.time = (TextView)view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
        holder.duration = (TextView)view.findViewById(R.id.pcl_duration);
        holder.notification = (TextView)view.findViewById(R.id.notification);
        holder.content = (LinearLayout)view.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout)view.findViewById(R.id.header);
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        HistoryItemHolder holder = (HistoryItemHolder)view.getTag();
        // Every bind records the list's first visible position and the pixel top of its first
        // child. After more rows arrive, onLoadFinished restores them with setSelectionFromTop.
        historyFragment.firstVisiblePosition = historyFragment.historyList.getFirstVisiblePosition();
        View firstChild = historyFragment.historyList.getChildAt(0);
        if (firstChild == null)
            historyFragment.scrollOffset = 0;
        else
            historyFragment.scrollOffset = firstChild.getTop();
        if (historyFragment.selectionMode)
        {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else
        {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
        }
        // Load the next page when the last loaded row is bound
        if (cursor.getPosition() == historyFragment.rowCount - 1 && !historyFragment.reachedEnd)
            historyFragment.getLoaderManager().restartLoader(0, null, historyFragment);
        // For the paging check just above: with rowCount 50, binding position 49 restarts loader 0
        // unless reachedEnd is set. onLoadFinished sets reachedEnd when a reload leaves rowCount
        // unchanged.
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int position = cursor.getPosition();
        // Days are compared as formatted strings, so two times fall on the same day exactly when
        // they format alike in the default time zone.
        DateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
        String currentDay = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previousDay = "";
        // Peeks at the previous row and then moves back, so the rest of the bind reads the
        // original row. At position 0, moveToPosition(-1) returns false and previousDay stays
        // empty, which forces a header.
        if (cursor.moveToPosition(position - 1))
            previousDay = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        cursor.moveToPosition(position);
        // Show a date header only for the first message of each day
        boolean showHeader;
        if (!previousDay.equalsIgnoreCase("") && currentDay.equalsIgnoreCase(previousDay))
            showHeader = false;
        else
            showHeader = true;
        if (showHeader)
        {
            holder.headerLayout.setVisibility(View.VISIBLE);
            DateFormat headerFormat = new SimpleDateFormat("dd, MMM yyyy");
            String headerText = headerFormat.format(Long.valueOf(date));
            // Today and yesterday are matched by formatted day string. Yesterday is now minus
            // 24 hours.
            if (headerText.equals(headerFormat.format(new Date())))
                headerText = historyFragment.getString(R.string.today);
            else
            if (headerText.equals(headerFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS))))
                headerText = historyFragment.getString(R.string.yesterday);
            holder.header.setText(headerText);
        } else
        {
            holder.headerLayout.setVisibility(View.GONE);
        }
        holder.groupId = groupId;
        // selectedIds holds group ids, so a row is checked by its groupId. A row with a null
        // groupId is checked only if the list contains null.
        if (historyFragment.selectedIds.contains(groupId))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);
        // The short style shows hours and minutes only.
        holder.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
        // Types 1 and 2 both get the incoming icon and type 0 gets the outgoing one. Any other
        // value leaves whatever background the recycled view last had.
        if (messageType == 1)
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        else
        if (messageType == 0)
            holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        else
        if (messageType == 2)
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        String contactName;
        // The name is looked up even for group rows, though only contact rows display it.
        if (!nameCache.containsKey(number))
        {
            contactName = ContactLookup.getContactName(historyFragment.getActivity(), number);
            nameCache.put(number, contactName);
        } else
        {
            contactName = (String)nameCache.get(number);
        }
        // Group rows show the group name and member count from ContactDatabase; three members give
        // "3 Participants". Contact rows show the name over the number, and unknown numbers show
        // the number over the unknown string.
        if (groupId != null)
        {
            holder.name.setText(ContactDatabase.getInstance(historyFragment.getActivity()).getGroupName(groupId));
            holder.number.setText(ContactDatabase.getInstance(historyFragment.getActivity()).getGroupMembers(groupId).length + " Participants");
        } else
        if (contactName != null && !contactName.equals(""))
        {
            holder.name.setText(contactName);
            holder.number.setText(number);
        } else
        {
            holder.name.setText(number);
            holder.number.setText(historyFragment.getString(R.string.unknown));
        }
        Bitmap photo;
        if (!photoCache.containsKey(number))
        {
            photo = ContactLookup.getContactPhoto(historyFragment.getActivity(), number);
            photoCache.put(number, photo);
        } else
        {
            photo = (Bitmap)photoCache.get(number);
        }
        // The group icon takes priority over any cached photo, and the placeholder image is used
        // when no photo was found.
        if (groupId != null)
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        else
        if (photo == null)
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        else
            holder.contactImage.setImageBitmap(photo);
        // Message content passes through EmojiList before it is shown, in the view held as
        // duration.
        holder.duration.setText(EmojiList.getEmojiText(context, messageContent));
        int unreadCount;
        // The unread count is queried on every bind without caching: per number for contact rows,
        // per group for group rows.
        if (groupId == null)
            unreadCount = ContactDatabase.getInstance(historyFragment.getActivity()).getUnreadCount(number);
        else
            unreadCount = ContactDatabase.getInstance(historyFragment.getActivity()).getGroupUnreadCount(groupId);
        if (unreadCount > 0)
        {
            holder.notification.setVisibility(View.VISIBLE);
            holder.notification.setText(String.valueOf(unreadCount));
        } else
        {
            holder.notification.setVisibility(View.GONE);
        }
        // New listeners are set on each bind because rows are recycled. The click listener carries
        // this row's id, groupId and number.
        holder.content.setOnClickListener(new HistoryItemClickListener(this, messageId, groupId, number));
        holder.checkBox.setOnCheckedChangeListener(new SelectionChangeListener(this));
    }

}
