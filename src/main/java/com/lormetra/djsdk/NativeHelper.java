/*
 * Declares one JNI method that hands the app's AssetManager to native code; its body is native
 * code, not Java.
 */
package com.lormetra.djsdk;

import android.content.res.AssetManager;

public class NativeHelper {
    public static native void setAssetManager(AssetManager assetManager);
}
