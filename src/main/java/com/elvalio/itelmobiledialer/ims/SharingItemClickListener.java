/*
 * Each sharing option gets its own listener holding its adapter position. A click forwards that
 * index through the adapter's share fragment to the listener that fragment holds.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Hands the pressed sharing option's position to the host activity. */
final class SharingItemClickListener implements View.OnClickListener {

    final MultimediaShareAdapter adapter;
    final int position;

    SharingItemClickListener(MultimediaShareAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.shareFragment.listener.onAttachmentSelected(position);
    }
}
