/*
 * Stand-in for libpdplatform, the platform layer's native library (FWLUtil's natives; not here).
 * It holds no key and encodes / decodes nothing: the byte functions return an empty array, no
 * key is ever set, and the package code is 0.
 */
#include <jni.h>

#define FWL(name) Java_com_obvanix_sdk_channel_platform_tools_FWLUtil_##name

static jbyteArray empty(JNIEnv *env) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jint JNICALL FWL(getCode)(JNIEnv *env, jclass cls, jobject context) {
    return 0;
}

JNIEXPORT jbyteArray JNICALL FWL(getActivity)(JNIEnv *env, jclass cls, jobject context, jstring args) {
    return empty(env);
}

JNIEXPORT jbyteArray JNICALL FWL(getKey)(JNIEnv *env, jclass cls, jobject context, jstring args) {
    return empty(env);
}

JNIEXPORT jbyteArray JNICALL FWL(getEncrptCodeString)(JNIEnv *env, jclass cls, jstring text) {
    return empty(env);
}

JNIEXPORT jbyteArray JNICALL FWL(getDecrptString)(JNIEnv *env, jclass cls, jbyteArray data) {
    return empty(env);
}

JNIEXPORT void JNICALL FWL(getHttpKey)(JNIEnv *env, jclass cls, jstring a, jstring b, jstring c, jstring d, jchar e) {
}

JNIEXPORT jboolean JNICALL FWL(isKeySet)(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL FWL(stringFromJNI)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "pdplatform stand-in");
}

JNIEXPORT jint JNICALL FWL(startNativeThread)(JNIEnv *env, jclass cls) {
    return 0;
}
