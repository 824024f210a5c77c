/*
 * Stand-in for the notch-fit library, which is not served here: it makes the window full screen,
 * reads the notch from the display's cutout (none: not enabled, 0, 0) and calls back.
 */
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {
    public static void fit(Activity activity, NotchScreenType type, OnNotchCallBack callBack) {
        if (type == NotchScreenType.FULL_SCREEN) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        DisplayCutout cutout = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            cutout = display.getCutout();
        }
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            callBack.onNotchReady(new NotchProperty(false, 0, 0));
            return;
        }
        Rect notch = cutout.getBoundingRects().get(0);
        callBack.onNotchReady(new NotchProperty(true, notch.width(), notch.height()));
    }
}
