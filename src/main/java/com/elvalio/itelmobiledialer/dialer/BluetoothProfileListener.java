package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * Receives the headset proxy asked for when the Bluetooth button is checked. With a headset
 * connected the dialer is told to start Bluetooth audio; otherwise the Bluetooth settings open so
 * the user can connect one, and the call screen tries again when it resumes.
 */
final class BluetoothProfileListener implements BluetoothProfile.ServiceListener {
   final CallFrameGUIActivity activity;

   BluetoothProfileListener(CallFrameGUIActivity activity) {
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
         CallFrameGUIActivity.markResumeBluetoothPending(this.activity);
         this.activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
      }
   }

   @Override
   public final void onServiceDisconnected(int profile) {
      this.activity.headset = null;
   }
}
