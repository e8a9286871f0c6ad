package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** Starts or stops Bluetooth audio when the Bluetooth button is toggled. */
final class BluetoothCheckedListener implements CompoundButton.OnCheckedChangeListener {
   final CallFrameGUIActivity activity;

   BluetoothCheckedListener(CallFrameGUIActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      this.activity.setBluetoothEnabled(isChecked);
   }
}
