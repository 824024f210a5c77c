/*
 * Stand-in for Unity's player view: the engine is a host that is not rebuilt here. It shows a
 * plain surface, keeps the current activity, and writes each UnitySendMessage to standard output
 * and to a list that a test or the start reads.
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.lormetra.djsdk.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        SurfaceView surface = new SurfaceView(activity);
        surface.setId(R.id.unitySurfaceView);
        surface.setContentDescription(activity.getString(R.string.game_view_content_description));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return this;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + " " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
