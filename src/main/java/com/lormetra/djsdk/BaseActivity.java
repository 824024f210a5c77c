/*
 * Hosts the Unity player as the app's activity and passes some platform events on to Unity. During
 * onCreate it gives the asset manager to native code, measures the full physical screen, and
 * subscribes to global layout changes. The measured long and short sides are kept in mWidth and
 * mHeight, which the notch callback may enlarge. They are then forced onto the Unity view's layout
 * on every configuration change. Activity results go to ImagePicker, and the back key is sent to
 * Unity as an event instead of getting the default handling.
 */
package com.lormetra.djsdk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;

import com.lormetra.djsdk.common.UnityEventManager;
import com.lormetra.djsdk.photo.ImagePicker;
import com.lormetra.djsdk.utils.SystemUtils;
import com.unity3d.player.UnityPlayerActivity;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class BaseActivity extends UnityPlayerActivity {
    private final String TAG = "BaseActivity";
    /**
     * Longer screen side in pixels, filled by fullscreenFit; it stays 0 until onCreate runs.
     */
    private int mWidth = 0;
    /**
     * Shorter screen side in pixels, the counterpart of mWidth.
     */
    private int mHeight = 0;

    static {
        // Runs once when the class is loaded, so the native library is present before onCreate
        // calls into NativeHelper.
        System.loadLibrary("dianju");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so that the activity's asset manager is available to native
        // code.
        NativeHelper.setAssetManager(getAssets());
        fullscreenFit();
        initGlobalLayoutListener();
    }

    private void initGlobalLayoutListener() {
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Fires on every layout pass of the decor view, such as inset or keyboard
                        // changes, so Unity can receive this event many times; the listener is
                        // never removed.
                        UnityEventManager.dispatchEvent("event_platform_global_layout");
                    }
                });
    }

    /**
     * Sizes come from the real display including system bars, and are stored as long side and
     * short side so the result does not depend on the current rotation. Example: a portrait
     * reading of 1080x2160 gives mWidth 2160 and mHeight 1080.
     */
    private void fullscreenFit() {
        int width;
        int height;
        // API 31 and up use window bounds, API 17 to 30 use getRealMetrics, and older devices fall
        // back to resource metrics, which exclude system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            android.graphics.Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
            width = bounds.width();
            height = bounds.height();
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            } else {
                dm = getResources().getDisplayMetrics();
            }
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        mWidth = Math.max(width, height);
        mHeight = Math.min(width, height);

        Log.i(TAG, "onCreate screen width: " + mWidth + " height: " + mHeight + " orientation:" + getRequestedOrientation());

        // The callback may run after onCreate returns, so mWidth and mHeight can still change
        // after this method ends.
        NotchFit.fit(this, NotchScreenType.FULL_SCREEN, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                boolean isNotchEnable = notchProperty.isNotchEnable();
                int notchWidth = notchProperty.getNotchWidth();
                int notchHeight = notchProperty.getNotchHeight();
                String manufacturer = Build.MANUFACTURER.toLowerCase();
                String model = Build.MODEL;
                SystemUtils.setNotchEnable(isNotchEnable);
                SystemUtils.setNotchWidth(notchWidth);
                SystemUtils.setNotchHeight(notchHeight);
                Log.i(TAG, "NotchFit manufacturer: " + manufacturer + " model: " + model + " isNotchEnable: " + isNotchEnable + " notchWidth: " + notchWidth + " notchHeight: " + notchHeight);
                int sdkVersion = Build.VERSION.SDK_INT;
                // Only on API 26 and 27 with a notch is the notch height added to the longer side.
                // Example: 2160x1080 with notch height 80 becomes mWidth 2240; if both sides are
                // equal, mHeight grows instead.
                if (notchProperty.isNotchEnable() && sdkVersion >= Build.VERSION_CODES.O && sdkVersion < Build.VERSION_CODES.P) {
                    if (mWidth > mHeight) {
                        mWidth += notchProperty.getNotchHeight();
                    } else {
                        mHeight += notchProperty.getNotchHeight();
                    }
                }
                Log.i(TAG, "NotchFit screen width: " + mWidth + " height: " + mHeight);
            }
        });
    }

    public int getSDKInitState() {
        // Returns a fixed value regardless of any state.
        return 2;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded whatever its request code, so filtering by requestCode is left
        // to ImagePicker.
        ImagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // The stored sizes are written before super runs, so the Unity view keeps the full
        // long-by-short size set in fullscreenFit. The same LayoutParams object is logged after
        // super to show whether the player changed it.
        android.view.ViewGroup.LayoutParams layoutParams = mUnityPlayer.getView().getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;

        Log.i(TAG, "onConfigurationChanged before width: " + layoutParams.width + " height: " + layoutParams.height);
        Log.i(TAG, newConfig.toString());

        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged after width: " + layoutParams.width + " height: " + layoutParams.height);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed here and only reported to Unity, so the activity does not finish on
        // back; onKeyDown for back still goes to super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            UnityEventManager.dispatchEvent("event_platform_key_back");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(android.view.MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }
}
