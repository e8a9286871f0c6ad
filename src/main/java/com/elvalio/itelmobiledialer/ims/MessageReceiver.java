package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Loads the message and group histories again when the core reports a new or changed message or
 * group, or a chat its read state; not once the fragment is gone (a broadcast queued before the
 * unregister is still delivered).
 */
final class MessageReceiver extends BroadcastReceiver {

    final HistoryFragment fragment;

    MessageReceiver(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (fragment.getActivity() != null) {
            fragment.getLoaderManager().restartLoader(0, null, fragment);
            ((IMSFragmentActivity) fragment.getActivity()).groupFragment.refresh();
        }
    }
}
