/*
 * Records microphone audio to an MPEG-4/AAC file through one static MediaRecorder. start builds
 * the recorder via initRecorderEnv and begins recording only when none is active. stop ends the
 * recording and returns the file path, and getRecordDB reads the loudness while recording.
 * mRecorder and mIsRecording together track the state, and the failure paths reset both so that
 * start can be called again. checkCanRecord is separate and uses its own short-lived recorder.
 */
package com.lormetra.djsdk.audio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class AudioRecorder {
    /**
     * Divisor for the raw amplitude in getRecordDB; readings below twice this value give 0 dB.
     */
    private static final int AMPLITUDE_MAX = 600;

    private static MediaRecorder mRecorder = null;
    private static String mFilePath = "";
    private static Boolean mIsRecording = false;

    /**
     * Only constructs and configures a throwaway recorder, without prepare or start, and reports
     * whether that setup throws; the recorder is released either way.
     */
    public static boolean checkCanRecord() {
        boolean canRecord = true;
        MediaRecorder recorder = null;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } catch (Exception e) {
            canRecord = false;
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
        return canRecord;
    }

    private static boolean initRecorderEnv(String filePath) {
        mFilePath = filePath;
        mIsRecording = false;
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFilePath);

        } catch (Exception e) {
            Log.w("AudioRecorder", "init media recorder error.");
            mFilePath = "";
            mIsRecording = false;
            mRecorder.release();
            mRecorder = null;
            return false;
        }
        Log.v("AudioRecorder", "android init media recorder envirement success!");
        return true;
    }

    public static boolean start(String filePath) throws IllegalStateException, IOException {
        // A second start while recording returns false and leaves the running recording untouched.
        if (null == mRecorder && !mIsRecording) {
            if (!initRecorderEnv(filePath))
                return false;
            // Set before prepare so the catch below can clear it; on failure the exception is
            // rethrown after cleanup.
            mIsRecording = true;
            try {
                mRecorder.prepare();
                mRecorder.start();
            } catch (IOException | IllegalStateException e) {
                mIsRecording = false;
                mRecorder.release();
                mRecorder = null;
                throw e;
            }
            Log.v("AudioRecorder", "android start record");
            return true;
        } else {
            Log.w("AudioRecorder", "start record,andorid is recording");
            return false;
        }
    }

    public static String stop() {
        if (!mIsRecording) {
            Log.w("AudioRecorder", "stop record, android is not recording");
            return "";
        }

        if (null == mRecorder) {
            Log.w("AudioRecorder", "stop record, recorder is null");
            return "";
        }

        // The finally block releases the recorder even when stop throws, so state is reset and ""
        // is returned. mFilePath is returned only on success.
        try {
            mRecorder.stop();
        } catch (Exception e) {

            Log.w("AudioRecorder", "stop record, exception");
            return "";
        } finally {
            mIsRecording = false;
            mRecorder.release();
            mRecorder = null;
        }

        Log.v("AudioRecorder", "stop record,success.return path:" + mFilePath);
        return mFilePath;
    }

    public static int getRecordDB() {
        int db = 0;
        if (null != mRecorder && mIsRecording) {
            // getMaxAmplitude gives the peak since the previous call, and integer division is
            // applied before the log. Example: amplitude 6000 gives ratio 10 and 20 dB; 32767
            // gives ratio 54 and 34 dB; anything under 1200 gives 0.
            int ratio = mRecorder.getMaxAmplitude() / AMPLITUDE_MAX;
            if (ratio > 1)
                db = (int) (20 * Math.log10(ratio));
        }

        return db;
    }
}
