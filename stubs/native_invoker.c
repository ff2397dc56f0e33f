/*
 * Stand-in for the game engine's native side of com.cocos.sdkhub.framework.NativeInvoker: only
 * nativeOutputLog, which prints the level, tag and message to stdout. Built by Maven into
 * target/libsdkhub_native.so; the example Activity and the tests System.load() it.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_cocos_sdkhub_framework_NativeInvoker_nativeOutputLog(
        JNIEnv *env, jclass clazz, jint level, jstring tag, jstring message) {
    const char *t = (*env)->GetStringUTFChars(env, tag, NULL);
    const char *m = (*env)->GetStringUTFChars(env, message, NULL);
    printf("[native log %d] %s: %s\n", (int) level, t, m);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, tag, t);
    (*env)->ReleaseStringUTFChars(env, message, m);
}
