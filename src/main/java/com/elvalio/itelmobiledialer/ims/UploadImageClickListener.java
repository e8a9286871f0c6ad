package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Offers camera and gallery for a new profile picture. */
final class UploadImageClickListener implements View.OnClickListener {

    final StatusFragment fragment;

    UploadImageClickListener(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        StatusFragment.openImageChooser(fragment);
    }
}
