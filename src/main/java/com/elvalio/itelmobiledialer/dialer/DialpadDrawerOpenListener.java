package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/** Gives the dial pad's handle its open-pad look when the drawer opens. */
final class DialpadDrawerOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {
   final CallFrameGUIActivity activity;

   DialpadDrawerOpenListener(CallFrameGUIActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDrawerOpened() {
      this.activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
   }
}
