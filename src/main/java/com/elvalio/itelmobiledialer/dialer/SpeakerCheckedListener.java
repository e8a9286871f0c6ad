package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** Turns the loudspeaker on or off when the speaker button is toggled. */
final class SpeakerCheckedListener implements CompoundButton.OnCheckedChangeListener {
   final CallFrameGUIActivity activity;

   SpeakerCheckedListener(CallFrameGUIActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      CallFrameGUIActivity.setSpeaker(this.activity, isChecked);
   }
}
