/*
 * Drives one MediaRecorder with a single toggle button. startRecording discards any earlier take
 * and records into a new timestamped file in app storage; stopRecording ends the take and shows
 * its length. mRecorder is non-null only while recording, and mRecorded is true only when the
 * current file holds a finished take; the send button is enabled in either state. Send stops a
 * running take first and hands the file to the activity, after which this dialog no longer deletes
 * it, while re-recording and destroy delete it.
 */
package com.ralrarex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrarex.ontkernel.BaseActivity;
import com.ralrarex.ontkernel.R;

import java.io.File;

/**
 * Records a voice message (MPEG-4/AAC, .mp4) and sends it to the dispatcher through
 * BaseActivity.submitVoiceMsg. The sent message comes back with the feed as a type-42 item.
 */
public class VoiceMessageFragment extends DialogFragment {

    private static final String tag = VoiceMessageFragment.class.getSimpleName();

    private MediaRecorder mRecorder;
    private File mFile;
    private boolean mRecorded;
    private long mStartedAt;
    private TextView mStatus;
    private Button mRecordButton;

    public static VoiceMessageFragment newInstance(FeedsFragment feeds) {
        return new VoiceMessageFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.voice_message_dialog, null);
        mStatus = (TextView) view.findViewById(R.id.voice_status);
        mRecordButton = (Button) view.findViewById(R.id.voice_record);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null)
                    startRecording();
                else
                    stopRecording();
            }
        });

        View titleView = DialogTitle.create(this, getString(R.string.voice_message_title));

        return new AlertDialog.Builder(getActivity()).setView(view).setCustomTitle(titleView)
                .setPositiveButton(R.string.voice_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateSendButton();
    }

    private void updateSendButton() {
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(mRecorded || mRecorder != null);
    }

    private void startRecording() {
        discardFile();
        // The millisecond timestamp gives each take its own file name.
        mFile = new File(getActivity().getFilesDir(), "voice_" + System.currentTimeMillis() + ".mp4");
        mRecorder = new MediaRecorder();
        // The recorder calls run in this order: source, format, encoder, output file, prepare,
        // start.
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            Log.w(tag, "startRecording: " + e.getMessage());
            // On failure the partly set-up recorder is released and the partial file removed, so
            // the next tap starts a new take.
            mRecorder.release();
            mRecorder = null;
            discardFile();
            mStatus.setText(R.string.voice_failed);
            return;
        }
        mStartedAt = SystemClock.elapsedRealtime();
        mStatus.setText(R.string.voice_recording);
        mRecordButton.setText(R.string.voice_stop);
        updateSendButton();
    }

    private void stopRecording() {
        try {
            mRecorder.stop();
            mRecorded = true;
            // The length is shown in whole seconds and truncated, so 4.9 s of recording shows as
            // 4.
            mStatus.setText(getString(R.string.voice_recorded, (int) ((SystemClock.elapsedRealtime() - mStartedAt) / 1000)));
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded
            Log.w(tag, "stopRecording: " + e.getMessage());
            discardFile();
            mStatus.setText(R.string.voice_failed);
        }
        // Release runs in both branches and leaves mRecorder null, so the next tap starts a new
        // recording.
        mRecorder.release();
        mRecorder = null;
        mRecordButton.setText(R.string.voice_record);
        updateSendButton();
    }

    private void send() {
        if (mRecorder != null)
            stopRecording();
        // If stopping failed, mRecorded is false and nothing is sent.
        if (mRecorded) {
            ((BaseActivity) getActivity()).submitVoiceMsg(mFile.getAbsolutePath(),
                    getString(R.string.dispatcher), getString(R.string.voice_message_title));
            // Clearing mFile hands the recording over to the activity, so the discardFile in
            // onDestroy does not delete it.
            mFile = null;
        }
    }

    private void discardFile() {
        if (mFile != null && !mFile.delete())
            Log.w(tag, "could not delete " + mFile);
        mFile = null;
        mRecorded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog closed while recording still releases the recorder here.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        discardFile();
    }
}
