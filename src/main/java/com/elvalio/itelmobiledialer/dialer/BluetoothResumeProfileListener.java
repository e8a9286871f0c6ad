package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * Receives the headset proxy asked for when the call screen resumes from the Bluetooth settings.
 * A headset connected there starts Bluetooth audio; with none the Bluetooth button is unchecked.
 */
final class BluetoothResumeProfileListener implements BluetoothProfile.ServiceListener {
   final CallFrameGUIActivity activity;

   BluetoothResumeProfileListener(CallFrameGUIActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(int profile, BluetoothProfile proxy) {
      this.activity.headset = (BluetoothHeadset)proxy;
      this.activity.pendingState = this.activity.headset.getConnectedDevices().isEmpty()
            ? BluetoothHeadset.STATE_DISCONNECTED : BluetoothHeadset.STATE_CONNECTED;
      if (this.activity.pendingState == BluetoothHeadset.STATE_CONNECTED) {
         Toast.makeText(this.activity, R.string.bluetooth_on, Toast.LENGTH_LONG).show();
         this.activity.sendCallAction("from_call", "start_bluetooth");
      } else {
         this.activity.bluetoothButton.setChecked(false);
      }
   }

   @Override
   public final void onServiceDisconnected(int profile) {
      this.activity.headset = null;
   }
}
