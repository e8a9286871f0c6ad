/*
 * Restores the DTMF button icon and the keypad button background on the video call screen when the
 * DTMF pad reports that it has closed.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DtmfPadListener;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class VideoCallFrameDtmfListener implements DtmfPadListener
{
    final VideoCallFrameActivity activity;

    VideoCallFrameDtmfListener(VideoCallFrameActivity videocallframeactivity)
    {
        activity = videocallframeactivity;
    }

    @Override
    public final void onDtmfPadClosed()
    {
        activity.dtmfButton.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
        activity.keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
    }
}
