package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.widget.Toast;

/** Shows the reason the money server gave for refusing a request. */
final class ServerErrorToast implements Runnable {

	final Context context;
	final String reason;

	ServerErrorToast(Context context, String reason) {
		this.context = context;
		this.reason = reason;
	}

	@Override
	public final void run() {
		Toast.makeText(this.context, this.reason, Toast.LENGTH_LONG).show();
	}
}
