/*
 * Stand-in for libsharewind, the native library of the Weibo SDK's com.weibo.ssosdk.WeiboSsoSdk
 * (the served AAR ships it for Android only, so it cannot load here). Its one method, riseWind,
 * builds the device payload of Weibo's visitor sign-in, a Weibo web service that is not here: the
 * stand-in builds none and returns null, so the SDK's post to that service (login.sina.com.cn) fails
 * and its registration goes on without a visitor id. Nothing is computed or hidden.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_weibo_ssosdk_WeiboSsoSdk_riseWind(JNIEnv *env, jobject self,
        jstring a, jstring b, jstring c, jstring d, jstring e, jstring f, jstring g, jstring h,
        jstring i, jstring j, jint k, jint l) {
    return NULL;
}
