/*
 * Records microphone audio into a file with MediaRecorder and reports a microphone level to a
 * listener on the main thread. Calls go prepare, start, then stop or cancel, and prepare builds a
 * fresh recorder each time. A failure in prepare or start releases the recorder and nulls it, so a
 * later start does nothing and stop returns 0. While recording, a runnable on the main-looper
 * handler reads the peak amplitude every period and reposts itself until stop removes it.
 */
package cn.udesk.saas.sdk.voice.recorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import cn.udesk.saas.sdk.voice.VoiceRecordManager;

/**
 * MediaRecorder (AMR in a 3GP file) behind VoiceRecordManager; the microphone level is polled every
 * 100 ms while recording.
 */
public class VoiceRecorder implements VoiceRecordManager {

    private static final String TAG = VoiceRecorder.class.getSimpleName();
    /**
     * Poll period in milliseconds; start waits one full period before the first level reading.
     */
    private static final long UPDATE_INTERVAL = 100;

    private MediaRecorder mRecorder;
    private String mPath;
    private UpdateMicListener mListener;
    private long mStartTime = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mUpdateMic = new Runnable() {
        @Override
        public void run() {
            if (mRecorder == null) {
                return;
            }
            // getMaxAmplitude gives 0..32767 since the last call, so 1..8 in equal steps.
            int level = mRecorder.getMaxAmplitude() * 8 / 32768 + 1;
            if (mListener != null) {
                mListener.update(level);
            }
            // Reposts itself, so the loop only ends when stop removes it or the null check above
            // finds the recorder gone.
            mHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    @Override
    public void prepare(String path, UpdateMicListener listener) {
        mPath = path;
        mListener = listener;
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(path);
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed: " + path, e);
            mRecorder.release();
            mRecorder = null;
        } catch (RuntimeException e) {
            // No microphone, or the permission is missing.
            Log.e(TAG, "prepare failed: " + path, e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void start() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.start();
        } catch (RuntimeException e) {
            Log.e(TAG, "start failed", e);
            mRecorder.release();
            mRecorder = null;
            return;
        }
        // Set only after a successful start, so the duration stop returns is measured from when
        // recording began.
        mStartTime = SystemClock.elapsedRealtime();
        mHandler.postDelayed(mUpdateMic, UPDATE_INTERVAL);
    }

    @Override
    public long stop() {
        // Removed first, together with the listener, so no queued level update fires after the
        // recorder is released.
        mHandler.removeCallbacks(mUpdateMic);
        mListener = null;
        if (mRecorder == null) {
            return 0;
        }
        // Elapsed time on the realtime clock, for example 3000 for a three-second message, unless
        // stop throws below.
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Thrown when stopped before any audio was written: the file holds nothing usable.
            duration = 0;
        }
        mRecorder.release();
        mRecorder = null;
        return duration;
    }

    @Override
    public void cancel() {
        // The file is deleted even when prepare or start failed and nothing was recorded.
        stop();
        if (mPath != null) {
            new File(mPath).delete();
        }
    }
}
