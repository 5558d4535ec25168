/* Stand-in for the native library azlib, which can't be had: setDirectBuffer keeps the buffer it is
 * given; the other entry points of NativeBridge are never called, so it has none. Built with gcc during the build. */
#include <jni.h>

static jobject directBuffer;

JNIEXPORT void JNICALL Java_jp_syvelor_androidx_elsfree_NativeBridge_setDirectBuffer(JNIEnv *env, jclass cls, jobject buffer) {
    if (directBuffer != NULL) {
        (*env)->DeleteGlobalRef(env, directBuffer);
    }
    directBuffer = buffer != NULL ? (*env)->NewGlobalRef(env, buffer) : NULL;
}
