package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/**
 * Sends the incoming (earpiece) gain level chosen on the sound panel (progress 0 is level 1) and paints that
 * level's label green, turning the previous one white.
 */
final class InControlSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final CallFrameGUIActivity activity;

   InControlSeekBarListener(CallFrameGUIActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      int level = progress + 1;
      CallFrameGUIActivity.clearSeekBarLabel(this.activity, bar);
      CallFrameGUIActivity.highlightSeekBarLabel(this.activity, bar, level);
      this.activity.sendCallAction("in_gain", String.valueOf(level));
   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
