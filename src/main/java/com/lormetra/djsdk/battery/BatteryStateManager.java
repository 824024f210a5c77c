/*
 * Tracks battery level and charging status with a receiver for ACTION_BATTERY_CHANGED, registered
 * on Unity's current activity. startBroadCast seeds the receiver with the sticky broadcast so
 * values are available at once. Later broadcasts keep those values current until stopBroadCast
 * unregisters the receiver. The static getters read from the receiver and return 0 or "unknown"
 * while it is not registered.
 */
package com.lormetra.djsdk.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

// 手机电量状态
public class BatteryStateManager {
    /**
     * Non-null exactly while registered, so it also serves as the started flag.
     */
    private static BatteryStateReceiver mBroadcastReceiver = null;

    public static void startBroadCast() {
        // Repeated calls do nothing once the receiver is registered.
        if (null != mBroadcastReceiver) return;
        Activity activity = UnityPlayer.currentActivity;
        if (null != activity) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            mBroadcastReceiver = new BatteryStateReceiver();
            Intent sticky = activity.registerReceiver(mBroadcastReceiver, intentFilter);
            // registerReceiver returns the last sticky battery intent, which is fed in directly so
            // level and status are set before the next change; a null intent is ignored by
            // onReceive.
            mBroadcastReceiver.onReceive(activity, sticky);
        }
    }

    public static void stopBroadCast() {
        Activity activity = UnityPlayer.currentActivity;
        // Without a current activity the receiver stays registered and mBroadcastReceiver keeps
        // its value.
        if (null == activity) {
            return;
        }

        if (null != mBroadcastReceiver) {
            activity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    public static int getBattery() {
        if (null != mBroadcastReceiver) {
            return mBroadcastReceiver.getBattery();
        } else {
            return 0;
        }
    }

    public static String getBatteryState() {
        if (null != mBroadcastReceiver) {
            return mBroadcastReceiver.getBatteryState();
        }
        return "unknown";
    }

    public static class BatteryStateReceiver extends BroadcastReceiver {
        private int mBattery = 0;
        private int mStatus = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The raw EXTRA_LEVEL value, not scaled by EXTRA_SCALE; missing extras default to
                // 0.
                mBattery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                mStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            }
        }

        public int getBattery() {
            return mBattery;
        }

        public String getBatteryState() {
            String str = "unknown";
            // Any status not listed below, including 0 before the first broadcast, gives
            // "unknown".
            switch (mStatus) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    str = "charing";
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    str = "discharging";
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    str = "notcharging";
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    str = "full";
                    break;
            }
            return str;
        }
    }
}
