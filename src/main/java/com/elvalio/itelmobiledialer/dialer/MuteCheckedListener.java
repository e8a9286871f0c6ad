package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** Mutes or unmutes the microphone when the mute button is toggled. */
final class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener {
   final CallFrameGUIActivity activity;

   MuteCheckedListener(CallFrameGUIActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      CallFrameGUIActivity.setMute(this.activity, isChecked);
   }
}
