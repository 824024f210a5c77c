/*
 * Launches AppActivity once and checks what startup sets up: landscape orientation,
 * UnityPlayer.currentActivity pointing at the new activity, notch values that report no notch, a
 * global-layout event sent to the game, and a content child sized to the longer screen side after
 * a configuration change.
 */
package com.normeren.petbeast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;

import com.lormetra.djsdk.utils.SystemUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchLoadsNativeMeasuresNotchAndSendsGlobalLayout() {
        // The static message list is cleared, so the later match can only find events from this
        // launch.
        UnityPlayer.messages.clear();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // Idling runs work posted during launch before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertSame(activity, UnityPlayer.currentActivity);
        assertFalse(SystemUtils.isNotchEnable());
        assertEquals(0, SystemUtils.getNotchWidth());
        assertEquals(0, SystemUtils.getNotchHeight());

        // Dispatching global layout by hand triggers the listener that posts the layout event to
        // the game.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m.contains("\"event\":\"event_platform_global_layout\"")));

        // The reference is taken before the configuration change, so the assertion holds only if
        // the handler updates this same LayoutParams object.
        ViewGroup.LayoutParams params = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getLayoutParams();
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        // The expected width is the longer display side, as in landscape: for example, a 320 by
        // 470 display gives 470.
        int width = Math.max(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
        assertEquals(width, params.width);
    }
}
