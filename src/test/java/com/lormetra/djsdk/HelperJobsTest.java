/*
 * Robolectric tests that drive the app's activity and helper classes as the game would: back-key
 * events sent to Unity, audio recording and playback, and battery readings from broadcast intents.
 * Each test launches a fresh AppActivity after clearing the Unity message list, and sent() checks
 * whether an event name appears in that list.
 */
package com.lormetra.djsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.lormetra.djsdk.audio.AudioPlayer;
import com.lormetra.djsdk.audio.AudioRecorder;
import com.lormetra.djsdk.battery.BatteryStateManager;
import com.normeren.petbeast.AppActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The back key, the recorder and player, the battery, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class HelperJobsTest {
    private AppActivity activity;

    @Before
    public void launch() {
        // Cleared first so that events from an earlier test cannot satisfy sent().
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the main-looper work posted while the activity launched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean sent(String event) {
        // Matches the "event":"name" text that UnityEventManager writes with no spaces, e.g.
        // "event":"event_platform_key_back".
        return UnityPlayer.messages.stream().anyMatch(m -> m.contains("\"event\":\"" + event + "\""));
    }

    @Test
    public void backKeyDownAndUpReachTheGame() {
        // Key down sends the sdk back event and key up sends the plain back event; both are
        // consumed, and the activity must stay open.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(sent("event_platform_sdk_key_back"));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(sent("event_platform_key_back"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recorderStartsGivesLevelAndStopsWithItsPath() throws Exception {
        String path = new File(activity.getCacheDir(), "voice.m4a").getPath();
        assertTrue(AudioRecorder.checkCanRecord());
        assertTrue(AudioRecorder.start(path));
        // A second start while recording is refused, and the level reads 0 here. stop returns the
        // path once and then "".
        assertEquals(false, AudioRecorder.start(path));
        assertEquals(0, AudioRecorder.getRecordDB());
        assertEquals(path, AudioRecorder.stop());
        assertEquals("", AudioRecorder.stop());
    }

    @Test
    public void playerPlaysAFileAndStops() {
        String path = new File(activity.getCacheDir(), "voice.m4a").getPath();
        // Registers a 1000 ms clip with no preparation delay at that path, so the shadow player
        // can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each new player's shadow in order, so players.get(0) is the first player and
        // get(1) the second.
        ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
        try {
            AudioPlayer.play(path);
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
            // Playing again ends the first player and starts a second one, which stop then ends.
            AudioPlayer.play(path);
            assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
            AudioPlayer.stop();
            assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        } finally {
            // The create listener is static, so it is reset here even when an assertion fails.
            ShadowMediaPlayer.setCreateListener(null);
        }
    }

    /**
     * Broadcasts a battery intent with the given level and status, then runs the main looper so
     * that receivers see it.
     */
    private void battery(int level, int status) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryLevelAndStateFollowTheBatteryIntent() {
        BatteryStateManager.startBroadCast();
        try {
            battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
            assertEquals(57, BatteryStateManager.getBattery());
            // The charging state is expected to be spelled "charing".
            assertEquals("charing", BatteryStateManager.getBatteryState());
            // Each status is paired with its expected name and sent with levels 90 to 93.
            int[] status = {BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_STATUS_DISCHARGING,
                    BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_UNKNOWN};
            String[] names = {"full", "discharging", "notcharging", "unknown"};
            for (int i = 0; i < status.length; i++) {
                battery(90 + i, status[i]);
                assertEquals(90 + i, BatteryStateManager.getBattery());
                assertEquals(names[i], BatteryStateManager.getBatteryState());
            }
        } finally {
            // Called in finally so that listening stops even when an assertion fails.
            BatteryStateManager.stopBroadCast();
        }
        // After stopping, the broadcast of 20 is not seen: the level reads 0, neither 20 nor the
        // last 93, and the state reads "unknown".
        battery(20, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(0, BatteryStateManager.getBattery());
        assertEquals("unknown", BatteryStateManager.getBatteryState());
    }
}
