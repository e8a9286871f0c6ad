package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * Receives the dialer's call events for the call screen: the call state, the elapsed seconds of a
 * connected call (which also time the link-quality updates) and the wired headset.
 */
final class DialerBroadcastReceiver extends BroadcastReceiver {
   // Seconds between link-quality updates. At 50 media packets a second the counters then cover
   // 500 packets, so updateLinkQuality's missing count / 5 is the missing percentage.
   static final int QUALITY_INTERVAL = 10;
   final CallFrameGUIActivity activity;

   DialerBroadcastReceiver(CallFrameGUIActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      String state = intent.getStringExtra("call_state");
      if ("ringing".equals(state)) {
         this.activity.statusText.setText(R.string.ringing);
      } else if ("connected".equals(state)) {
         this.activity.statusText.setText(R.string.connected);
         this.activity.showOutgoingLayout();
      } else if ("ended".equals(state)) {
         this.activity.finish();
      }
      if (intent.hasExtra("call_time")) {
         int seconds = intent.getIntExtra("call_time", 0);
         this.activity.timerText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
         if (++this.activity.qualityIndex >= QUALITY_INTERVAL) {
            CallFrameGUIActivity.resetQualityIndex(this.activity);
            CallFrameGUIActivity.updateLinkQuality(this.activity);
            this.activity.qualityBar.setVisibility(View.VISIBLE);
         }
      }
      // A plugged headset takes the sound off the loudspeaker; unchecking the button sends it.
      if ("plugged".equals(intent.getStringExtra("headset"))) {
         ((ToggleButton)this.activity.findViewById(R.id.speaker_button)).setChecked(false);
      }
   }
}
