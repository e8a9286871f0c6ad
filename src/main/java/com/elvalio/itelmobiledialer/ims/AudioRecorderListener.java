package com.elvalio.itelmobiledialer.ims;

/** Host of AudioRecorderFragment: receives the path of each recording that is kept. */
interface AudioRecorderListener {
    void onAudioRecorded(String filePath);
}
