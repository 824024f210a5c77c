/*
 * Plays one local audio file at a time through a single static MediaPlayer; play releases any
 * current player first, and stop releases it.
 */
package com.lormetra.djsdk.audio;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

//本地音频播放
public class AudioPlayer {
    private static final String LOG_TAG = "AudioPlayer";
    private static MediaPlayer mPlayer = null;

    public static void play(String filePath) {
        if (null != mPlayer) {
            // Releases the previous player before a new one replaces it.
            stop();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(filePath);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException error) {
            Log.e(LOG_TAG, String.format("AudioPlayer:play file %s failed", filePath));
        }
    }

    public static void stop() {
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
        }
    }

}
