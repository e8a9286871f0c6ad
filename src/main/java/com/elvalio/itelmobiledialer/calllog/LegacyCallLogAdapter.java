/*
 * Binds each cursor row of LegacyCallLogFragment's list to a calllog_items row: newView inflates
 * the row and tags it with a holder, and bindView fills that holder. bindView also reads and
 * writes fragment state: it records the scroll spot, follows editMode and selectedIds, and
 * restarts loader 0 to fetch the next page. Contact name and photo lookups are posted to the
 * fragment's handler rather than done while binding.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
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

/**
 * The legacy call-log list's adapter, the twin of CallLogAdapter: rows with a date header over the
 * first row of each day, and contact names and photos cached by number (null: looked up, none).
 */
final class LegacyCallLogAdapter extends CursorAdapter {
    /**
     * Keyed by phone number; the posted updaters receive this adapter and so can reach both maps.
     */
    HashMap nameCache = new HashMap();
    HashMap photoCache = new HashMap();
    final LegacyCallLogFragment fragment;

    LegacyCallLogAdapter(LegacyCallLogFragment fragment) {
        // No cursor and no auto-requery: the list stays empty until a cursor is set.
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    private static String day(Cursor cursor) {
        // The day string is both the header text and the key that compares neighbouring rows.
        return new SimpleDateFormat("dd, MMM yyyy").format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        LegacyCallLogViewHolder vh = (LegacyCallLogViewHolder) view.getTag();
        int position = cursor.getPosition();
        String day = day(cursor);
        // Row 0 has no previous row and always gets a header; otherwise one shows only where the
        // day changes, e.g. days 5, 5, 4 give headers on rows 0 and 2.
        vh.showHeader = !cursor.moveToPrevious() || !day.equalsIgnoreCase(day(cursor));
        // moveToPrevious moved the shared cursor (to -1 at row 0); the reads below need this row
        // back.
        cursor.moveToPosition(position);
        // Saved on every bind; with no child rows yet the top is 0.
        fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
        View first = fragment.listView.getChildAt(0);
        fragment.firstVisibleTop = first == null ? 0 : first.getTop();
        vh.selectCheckBox.setVisibility(fragment.editMode ? View.VISIBLE : View.GONE);
        // The last loaded row asks for the next page, as in CallLogAdapter.
        if (position == fragment.lastCount - 1 && !fragment.reachedEnd) {
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }
        vh.headerSpecLayout.setVisibility(vh.showHeader ? View.VISIBLE : View.GONE);
        // Today and yesterday are found by formatting now and now minus one day the same way and
        // comparing strings.
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("dd, MMM yyyy");
        if (day.equals(format.format(new Date(now)))) {
            vh.headerText.setText(fragment.getString(R.string.today));
        } else if (day.equals(format.format(new Date(now - DateUtils.DAY_IN_MILLIS)))) {
            vh.headerText.setText(fragment.getString(R.string.yesterday));
        } else {
            vh.headerText.setText(day);
        }
        String phonenumber = cursor.getString(cursor.getColumnIndex("number"));
        // duration is stored as text; a non-numeric value throws NumberFormatException.
        long duration = Long.parseLong(cursor.getString(cursor.getColumnIndex("duration")));
        // Types 0 to 3 pick an icon; any other type keeps the reused view's previous icon.
        int calltype = cursor.getInt(cursor.getColumnIndex("type"));
        vh.callId = cursor.getLong(cursor.getColumnIndex("_id"));
        // Outside edit mode a row is always unchecked, whatever selectedIds holds.
        vh.selectCheckBox.setChecked(fragment.editMode && fragment.selectedIds.contains(Long.valueOf(vh.callId)));
        vh.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(cursor.getLong(cursor.getColumnIndex("date")))));
        if (calltype == 1) {
            vh.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
        } else if (calltype == 0) {
            vh.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
        } else if (calltype == 2) {
            vh.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
        } else if (calltype == 3) {
            vh.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
        }
        // The lookups run later on the handler's thread with this row's number and holder.
        fragment.handler.post(new ContactNameUpdater(this, phonenumber, vh));
        fragment.handler.post(new ContactPhotoUpdater(this, phonenumber, vh));
        // Type 3 uses the call-through duration format; every other type uses the plain one.
        vh.durationText.setText((calltype == 3 ? FileUtils.formatCallThroughDuration(duration) : FileUtils.formatDuration(duration)).toString());
        vh.logItem.setOnClickListener(new LegacyItemClickListener(this, phonenumber, vh));
        // Long-clickable with no listener: the long click opens the list's context menu.
        vh.logItem.setLongClickable(true);
        vh.selectCheckBox.setOnCheckedChangeListener(new LegacyItemCheckedListener(this));
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent, using sharedArgs as the saved state.
        View view = fragment.getLayoutInflater(LegacyCallLogFragment.sharedArgs).inflate(R.layout.calllog_items, null);
        LegacyCallLogViewHolder vh = new LegacyCallLogViewHolder();
        vh.selectCheckBox = (CheckBox) view.findViewById(R.id.item_select);
        vh.logItem = (LinearLayout) view.findViewById(R.id.log_item);
        vh.headerText = (TextView) view.findViewById(R.id.header);
        vh.nameText = (TextView) view.findViewById(R.id.pcl_name);
        vh.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        vh.numberText = (TextView) view.findViewById(R.id.pcl_number);
        vh.timeText = (TextView) view.findViewById(R.id.pcl_time);
        vh.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        vh.headerSpecLayout = (LinearLayout) view.findViewById(R.id.header_spec);
        vh.durationText = (TextView) view.findViewById(R.id.pcl_duration);
        // The tag is how the checked listener finds the holder, climbing from checkbox to row.
        view.setTag(vh);
        return view;
    }
}
