/*
 * Stand-in for the game's native library "dianju", which can't be had here. It holds the one
 * native method that the Java side calls: it keeps a global reference to the asset manager, as
 * the game's code would before reading its assets.
 */
#include <jni.h>

static jobject asset_manager = NULL;

JNIEXPORT void JNICALL Java_com_lormetra_djsdk_NativeHelper_setAssetManager(JNIEnv *env, jclass cls, jobject manager)
{
    if (asset_manager != NULL) {
        (*env)->DeleteGlobalRef(env, asset_manager);
    }
    asset_manager = manager != NULL ? (*env)->NewGlobalRef(env, manager) : NULL;
}
