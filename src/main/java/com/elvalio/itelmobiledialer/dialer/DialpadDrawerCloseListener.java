package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/** Gives the dial pad's handle back its closed-pad look when the drawer closes. */
final class DialpadDrawerCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {
   final CallFrameGUIActivity activity;

   DialpadDrawerCloseListener(CallFrameGUIActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDrawerClosed() {
      this.activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
   }
}
