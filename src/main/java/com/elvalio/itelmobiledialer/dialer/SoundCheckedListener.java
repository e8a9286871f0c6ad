package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** Turns the call sound off when the sound button is checked and back on when unchecked. */
final class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
   final CallFrameGUIActivity activity;

   SoundCheckedListener(CallFrameGUIActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      CallFrameGUIActivity.setSoundMuted(this.activity, isChecked);
   }
}
