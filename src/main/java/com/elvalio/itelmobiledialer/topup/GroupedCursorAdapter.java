package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * A list of cursor rows with a header before each day's rows, the day read from a date column
 * (milliseconds). Position p is a header when headers has p; otherwise it shows cursor row
 * p - offsets.get(p), offsets.get(p) being the number of headers before p.
 */
public abstract class GroupedCursorAdapter extends BaseAdapter {

	protected final Cursor cursor;
	protected final ArrayList offsets = new ArrayList();
	protected final HashMap headers = new HashMap();

	protected GroupedCursorAdapter(Cursor cursor, String groupByColumn) {
		this.cursor = cursor;
		int column = cursor.getColumnIndex(groupByColumn);
		Calendar day = Calendar.getInstance();
		int lastDay = -1;
		int lastYear = -1;
		for (int row = 0; cursor.moveToPosition(row); row++) {
			day.setTimeInMillis(cursor.getLong(column));
			if (day.get(Calendar.DAY_OF_YEAR) != lastDay || day.get(Calendar.YEAR) != lastYear) {
				lastDay = day.get(Calendar.DAY_OF_YEAR);
				lastYear = day.get(Calendar.YEAR);
				headers.put(Integer.valueOf(offsets.size()), DateFormat.getDateInstance().format(day.getTime()));
				offsets.add(Integer.valueOf(headers.size()));
			}
			offsets.add(Integer.valueOf(headers.size()));
		}
	}

	@Override
	public int getCount() {
		return offsets.size();
	}

	@Override
	public Object getItem(int position) {
		return headers.get(Integer.valueOf(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** 0 for a row, 1 for a header. */
	@Override
	public int getItemViewType(int position) {
		return headers.containsKey(Integer.valueOf(position)) ? 1 : 0;
	}
}
