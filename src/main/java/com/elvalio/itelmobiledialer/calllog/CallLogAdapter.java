/*
 * Binds call-log cursor rows to list items for CallLogFragment, reading the date, number,
 * duration, type and _id columns. newView inflates an item and stores a CallLogViewHolder as its
 * tag. bindView fills that holder, decides whether a day header is shown, saves the list's scroll
 * position in the fragment, and restarts the fragment's loader when the last loaded row is bound.
 * The contact name and photo are filled in later by AdapterNameUpdater and AdapterPhotoUpdater,
 * which are posted on the fragment's handler and share the two caches held here.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.FileUtils;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter extends CursorAdapter {

    /**
     * Maps a phone number to its contact name and is filled by AdapterNameUpdater; a null value
     * records a lookup that found nothing.
     */
    HashMap nameCache = new HashMap();

    /**
     * Maps a phone number to its contact Bitmap and is filled by AdapterPhotoUpdater; a null value
     * means no photo was found.
     */
    HashMap photoCache = new HashMap();
    final CallLogFragment fragment;

    public CallLogAdapter(CallLogFragment calllogfragment) {
        super(calllogfragment.getActivity(), null, false);
        fragment = calllogfragment;
    }

    /**
     * Returns true when the current row falls on a different day from the row before it, or has no
     * row before it. Both dates are formatted with the same day pattern and compared as strings.
     * Row 0 leaves previousDate empty, so it always gets a header, while two adjacent rows that
     * format to the same day string give false.
     */
    private static boolean needsDateHeader(Cursor cursor) {
        int startPos = cursor.getPosition();
        boolean needHeader;
        String s = "dd, MMM yyyy";
        SimpleDateFormat simpledateformat = new SimpleDateFormat(s);
        String currentDate = simpledateformat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previousDate = "";
        // At position 0 this asks for position -1, which fails and leaves previousDate empty.
        if (cursor.moveToPosition(startPos - 1)) {
            long previousDateInMillis = cursor.getLong(cursor.getColumnIndex("date"));
            previousDate = simpledateformat.format(Long.valueOf(previousDateInMillis));
        }
        // The cursor must be put back on its start row, because bindView reads the rest of the
        // row's columns after this call.
        cursor.moveToPosition(startPos);
        if (!previousDate.equalsIgnoreCase("") && currentDate.equalsIgnoreCase(previousDate)) {
            needHeader = false;
        } else {
            needHeader = true;
        }
        return needHeader;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        CallLogViewHolder vh = (CallLogViewHolder) view.getTag();
        // This is recomputed here because a recycled view may now show a different row from the
        // one it was created for.
        vh.showHeader = needsDateHeader(cursor);
        // The offset saved here is what onLoadFinished restores with setSelectionFromTop after a
        // reload.
        fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
        View first = fragment.listView.getChildAt(0);
        fragment.firstVisibleTop = first == null ? 0 : first.getTop();
        if (fragment.editMode) {
            vh.selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            vh.selectCheckBox.setVisibility(View.GONE);
            vh.selectCheckBox.setChecked(false);
        }
        // Binding the last row of the current load starts loading again, unless the previous load
        // added no new rows.
        if (cursor.getPosition() == fragment.lastCount - 1 && !fragment.reachedEnd) {
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }
        if (vh.showHeader) {
            vh.headerSpecLayout.setVisibility(View.VISIBLE);
            String s = "dd, MMM yyyy";
            SimpleDateFormat simpledateformat = new SimpleDateFormat(s);
            String datetoshow = simpledateformat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
            // The today and yesterday labels replace the formatted day only when it matches one of
            // those day strings exactly.
            long currdate = System.currentTimeMillis();
            String datenow = simpledateformat.format(new Date(currdate));
            // "Yesterday" is the date 24 hours before now.
            String yesterday = simpledateformat.format(new Date(currdate - DateUtils.DAY_IN_MILLIS));
            if (datetoshow.equals(datenow)) {
                datetoshow = fragment.getString(R.string.today);
            } else if (datetoshow.equals(yesterday)) {
                datetoshow = fragment.getString(R.string.yesterday);
            }
            vh.headerText.setText(datetoshow);
        } else {
            vh.headerSpecLayout.setVisibility(View.GONE);
        }
        String phonenumber = cursor.getString(cursor.getColumnIndex("number"));
        String duration = cursor.getString(cursor.getColumnIndex("duration"));
        int calltype = cursor.getInt(cursor.getColumnIndex("type"));
        long dateinmillis = cursor.getLong(cursor.getColumnIndex("date"));
        vh.callId = cursor.getLong(cursor.getColumnIndex("_id"));
        // The lookup uses a boxed Long id, so the checkbox follows the selection even when the
        // view is recycled for another row.
        if (fragment.selectedIds.contains(Long.valueOf(vh.callId))) {
            vh.selectCheckBox.setChecked(true);
        } else {
            vh.selectCheckBox.setChecked(false);
        }
        vh.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(dateinmillis)));
        // Type 1 shows the incoming icon, 0 outgoing, 2 missed and 3 the call-through drawable;
        // any other value leaves the background unchanged.
        if (calltype == 1) {
            vh.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
        } else if (calltype == 0) {
            vh.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
        } else if (calltype == 2) {
            vh.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
        } else if (calltype == 3) {
            vh.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
        }
        // Both updaters run after bindView returns, on the thread of the handler created in
        // onActivityCreated.
        fragment.handler.post(new AdapterNameUpdater(this, phonenumber, vh));
        fragment.handler.post(new AdapterPhotoUpdater(this, phonenumber, vh));
        // duration must parse as a long, because a null or non-numeric value makes parseLong
        // throw.
        if (calltype == 3) {
            vh.durationText.setText(FileUtils.formatCallThroughDuration(Long.parseLong(duration)).toString());
        } else {
            vh.durationText.setText(FileUtils.formatDuration(Long.parseLong(duration)).toString());
        }
        // New listeners are created on every bind, so each one captures this row's number and
        // holder.
        vh.logItem.setOnClickListener(new ItemClickListener(this, phonenumber, vh));
        vh.logItem.setOnLongClickListener(new ItemLongClickListener(this));
        vh.selectCheckBox.setOnCheckedChangeListener(new ItemCheckedListener(this));

    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
        // This passes the saved-state bundle that the fragment stored in sharedArgs.
        LayoutInflater li = fragment.getLayoutInflater(CallLogFragment.sharedArgs);
        View view = li.inflate(R.layout.calllog_items, null);
        CallLogViewHolder vh = new CallLogViewHolder();
        vh.selectCheckBox = (CheckBox) view.findViewById(R.id.item_select);
        vh.logItem = (LinearLayout) view.findViewById(R.id.log_item);
        vh.showHeader = needsDateHeader(cursor);
        vh.headerText = (TextView) view.findViewById(R.id.header);
        vh.nameText = (TextView) view.findViewById(R.id.pcl_name);
        vh.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        vh.numberText = (TextView) view.findViewById(R.id.pcl_number);
        vh.timeText = (TextView) view.findViewById(R.id.pcl_time);
        vh.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        vh.headerSpecLayout = (LinearLayout) view.findViewById(R.id.header_spec);
        vh.durationText = (TextView) view.findViewById(R.id.pcl_duration);
        view.setTag(vh);
        return view;
    }
}
