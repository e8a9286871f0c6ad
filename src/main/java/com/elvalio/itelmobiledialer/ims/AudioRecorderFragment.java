/*
 * Records a voice clip from the microphone into a timestamped file in a Recordings folder on
 * external storage, and passes the file path to the host activity when the clip is long enough.
 * The static helpers startRecording and stopRecording act on a given fragment's recorder,
 * outputFile and recordStartTime fields, and the record button's touch listener is given this
 * fragment. The host activity becomes the listener in onAttach and is dropped in onDetach. onPause
 * stops and releases any recording still running and tells the user it was cancelled.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AudioRecorderFragment extends Fragment
{

    /**
     * Host activity, set in onAttach and cleared in onDetach; stopRecording reports a clip only
     * while it is non-null.
     */
    AudioRecorderListener listener;
    /**
     * Non-null only between a successful prepare and the matching stop, release or pause; onPause
     * uses it to tell whether a recording is running.
     */
    android.media.MediaRecorder recorder;
    File outputFile;
    ImageView recordButton;
    /**
     * Holds the start timestamp while recording, then briefly the elapsed milliseconds after stop,
     * then 0.
     */
    long recordStartTime;

    public AudioRecorderFragment()
    {
        recorder = null;
        outputFile = null;
        recordStartTime = 0L;
    }

    /**
     * Needs recordButton, so it can only run after onCreateView. MediaRecorder requires the audio
     * source, then the output format, then output file and encoder, then prepare, then start, and
     * the calls keep that order.
     */
    static void startRecording(AudioRecorderFragment fragment)
    {
        Log.d("Jdoe", "start recording");
        fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_stop);
        fragment.recorder = new MediaRecorder();
        fragment.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        fragment.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // The name is built from the local time to the second, so two recordings started within
        // the same second get the same file name.
        String fileName = "RECORDING_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp3";
        File directory = new File(Environment.getExternalStorageDirectory() + "/Recordings");
        if (!directory.exists())
            directory.mkdir();
        fragment.outputFile = new File(directory, fileName);
        fragment.recorder.setOutputFile(fragment.outputFile.getAbsolutePath());
        fragment.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try
        {
            fragment.recorder.prepare();
        }
        catch (IOException ioexception)
        {
            Log.e("Jdoe", "prepare() failed");
            // Nothing can be recorded: the recorder is let go and the button shows start again.
            fragment.recorder.release();
            fragment.recorder = null;
            fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
            return;
        }
        fragment.recorder.start();
        // Taken after start() so the length measured in stopRecording does not include prepare
        // time.
        fragment.recordStartTime = System.currentTimeMillis();
    }

    static void stopRecording(AudioRecorderFragment fragment)
    {
        Log.d("Jdoe", "stop recording");
        // Any exception in this block is swallowed. The listener is then not called, and
        // recordStartTime keeps whatever value it had reached. When stop() throws (a tap too short
        // to hold audio) the recorder is still released and its partial file deleted.
        try
        {
            // Turns the start timestamp into elapsed milliseconds. For example, a start at 10000
            // and a stop at 12500 gives 2500, which passes the one-second check below and is
            // reported.
            fragment.recordStartTime = System.currentTimeMillis() - fragment.recordStartTime;
            fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
            fragment.recorder.stop();
            fragment.recorder.release();
            fragment.recorder = null;
            fragment.outputFile.getAbsolutePath();
            // Recordings shorter than a second are discarded
            if (fragment.recordStartTime < 1000L)
            {
                if (fragment.outputFile != null && fragment.outputFile.exists())
                    fragment.outputFile.delete();
            } else if (fragment.listener != null)
            {
                fragment.listener.onAudioRecorded(fragment.outputFile.getAbsolutePath());
            }
            // Reset after the clip is either reported or discarded.
            fragment.recordStartTime = 0L;
        }
        catch (Exception exception)
        {
            // recorder is still non-null here only when the failure came before the release and
            // null assignment, for example from stop(). If recorder was already null, for example
            // stop without a start, nothing is released or deleted.
            if (fragment.recorder != null)
            {
                fragment.recorder.release();
                fragment.recorder = null;
                fragment.outputFile.delete();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // attachToRoot is false: the container's layout params apply, but the fragment manager
        // adds the view.
        View view = layoutinflater.inflate(R.layout.fragment_sound_recorder, viewgroup, false);
        recordButton = (ImageView)view.findViewById(R.id.recordSound);
        recordButton.setOnTouchListener(new RecordTouchListener(this));
        return view;
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // If the activity does not implement AudioRecorderListener, a new ClassCastException
            // carrying the activity's description is thrown.
            listener = (AudioRecorderListener)activity;
        }
        catch (ClassCastException classcastexception)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Log.d("Jdoe", "Audio recorder dialog on Pause");
        // A non-null recorder means a recording was started and not yet stopped. Unlike
        // stopRecording, the clip is never passed to the listener, and its file is deleted only
        // when stop() throws.
        if (recorder != null)
        {
            Toast.makeText(getActivity(), R.string.recording_cancelled, Toast.LENGTH_SHORT).show();
            try
            {
                recorder.stop();
            }
            catch (RuntimeException runtimeexception)
            {
                if (outputFile != null && outputFile.exists())
                    outputFile.delete();
                runtimeexception.printStackTrace();
            }
            // Release runs whether stop succeeded or not. The field is cleared so that a later
            // stopRecording finds no recorder to release.
            recorder.release();
            recorder = null;
        }
    }
}
