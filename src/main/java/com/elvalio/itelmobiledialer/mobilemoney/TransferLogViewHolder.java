/*
 * Holds the views of one transfer log row together with its view type and transaction id.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.ImageView;
import android.widget.TextView;

final class TransferLogViewHolder {
	int viewType;
	TextView nameView;
	TextView numberView;
	TextView textView;
	TextView durationView;
	ImageView typeIcon;
	ImageView contactImageView;
	long transactionId;
}
