package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Posted by hideQualityBar when the call ends: takes the link-quality bar out of the layout and
 * restarts the count of seconds towards the next quality update.
 */
final class HideQualityBarTask implements Runnable {
   final CallFrameGUIActivity activity;

   HideQualityBarTask(CallFrameGUIActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.qualityBar.setVisibility(View.GONE);
      CallFrameGUIActivity.resetQualityIndex(this.activity);
   }
}
