/*
 * Renders the transfer history as a grouped list that mixes header rows with transfer rows.
 * GroupedCursorAdapter supplies the cursor, the view type for each position, header text keyed by
 * position and offsets that turn a list position into a cursor row. getView inflates or reuses a
 * row for its type and keeps the row's views in a TransferLogViewHolder tag. It then fills each
 * transfer row with a name or number, time, status icon, photo and amount. The contact name and
 * photo are looked up from the device contacts on every bind.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.topup.GroupedCursorAdapter;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.text.DateFormat;
import java.util.Date;

final class TransferLogAdapter extends GroupedCursorAdapter {

	final TransferLogFragment fragment;

	public TransferLogAdapter(TransferLogFragment fragment, Cursor cursor, String groupByColumn) {
		super(cursor, groupByColumn);
		this.fragment = fragment;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		TransferLogViewHolder holder;
		View rowView = convertView;
		// Type 0 is a transfer row; any other type is a header.
		int type = this.getItemViewType(position);
		// With an empty cursor no row is built and convertView is returned as passed in.
		if (this.cursor.getCount() > 0) {
			if (type == 0) {
				if (convertView == null) {
					rowView = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_items, null);
					holder = new TransferLogViewHolder();
					holder.viewType = type;
					holder.nameView = (TextView) rowView.findViewById(R.id.pcl_name);
					holder.typeIcon = (ImageView) rowView.findViewById(R.id.pcl_type);
					holder.numberView = (TextView) rowView.findViewById(R.id.pcl_number);
					holder.textView = (TextView) rowView.findViewById(R.id.pcl_time);
					holder.contactImageView = (ImageView) rowView.findViewById(R.id.contact_image);
					holder.durationView = (TextView) rowView.findViewById(R.id.pcl_duration);
					rowView.setTag(holder);
				} else {
					holder = (TransferLogViewHolder) convertView.getTag();
					if (holder.viewType != type) {
						holder.viewType = type;
						holder.nameView = (TextView) convertView.findViewById(R.id.pcl_name);
						holder.typeIcon = (ImageView) convertView.findViewById(R.id.pcl_type);
						holder.numberView = (TextView) convertView.findViewById(R.id.pcl_number);
						holder.textView = (TextView) convertView.findViewById(R.id.pcl_time);
						holder.contactImageView = (ImageView) convertView.findViewById(R.id.contact_image);
						holder.durationView = (TextView) convertView.findViewById(R.id.pcl_duration);
					}
				}

				// Header rows take list positions, so the offset is subtracted to reach the cursor
				// row; for example, position 5 with offset 2 reads row 3.
				this.cursor.moveToPosition(position - ((Integer) this.offsets.get(position)).intValue());
				int numberColumn = this.cursor.getColumnIndex("number");
				int amountColumn = this.cursor.getColumnIndex("amount");
				int statusColumn = this.cursor.getColumnIndex("status");
				int dateColumn = this.cursor.getColumnIndex("date");
				String number = this.cursor.getString(numberColumn);
				String amount = this.cursor.getString(amountColumn);
				int status = this.cursor.getInt(statusColumn);
				long date = this.cursor.getLong(dateColumn);
				String name = ContactLookup.getContactName(this.fragment.getActivity(), number);
				// With a contact match, the name shows over the number; otherwise the number takes
				// the name slot and the second line shows the unknown text.
				if (name != null && !name.equals("")) {
					holder.nameView.setText(name);
					holder.numberView.setText(number);
				} else {
					holder.nameView.setText(number);
					holder.numberView.setText(R.string.unknown);
				}

				// date is read as milliseconds since the epoch, as Date expects, and only the
				// short time of day is shown.
				holder.textView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
				// Status 1 is success and 0 is failure; any other value shows as pending.
				if (status == 1) {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
				} else if (status == 0) {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
				} else {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
				}

				Uri photoUri = ContactLookup.getContactPhotoUri(this.fragment.getActivity(), number);
				if (photoUri == null) {
					holder.contactImageView.setImageResource(R.drawable.pic_phonebook_no_image);
				} else {
					holder.contactImageView.setImageURI(photoUri);
				}

				// The raw amount string is appended after the localized amount label.
				holder.durationView.setText(this.fragment.getString(R.string.amount) + ": " + amount);
				// The transaction id is kept on the holder so it travels with the row view.
				holder.transactionId = this.cursor.getLong(this.cursor.getColumnIndex("transactionid"));
			} else {
				if (convertView == null) {
					rowView = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null);
					holder = new TransferLogViewHolder();
					holder.viewType = type;
					holder.textView = (TextView) rowView.findViewById(R.id.pcl_header);
					rowView.setTag(holder);
				} else {
					holder = (TransferLogViewHolder) convertView.getTag();
					if (holder.viewType != type) {
						holder.viewType = type;
						holder.textView = (TextView) convertView.findViewById(R.id.pcl_header);
					}
				}

				// Header text is looked up by the boxed list position.
				holder.textView.setText((CharSequence) this.headers.get(Integer.valueOf(position)));
			}
		}
		return rowView;
	}
}
