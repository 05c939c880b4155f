/*
 * Stand-in for libobvanix, the library com.obvanix.utils.NativeUtils loads (not here).
 * It carries the request protocol between ApiClient / VolleyRequests2 and the account server
 * (the stand-in in stubs/server speaks the same):
 *   a(context)      a fresh random 16-byte session key per request (from /dev/urandom);
 *   c(key, data)    the form text RC4-enciphered with the session key, as Base64 text (endata);
 *   d(digest, key)  the session key RC4-enciphered with the configured verifyCodePublicKey
 *                   (enkey); with no key configured it gives an empty array, which the server
 *                   refuses;
 *   b(key, data)    the reply's data deciphered with the session key.
 * No key is held here: the session key is drawn per request, the other is the app's setting.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NU(name) Java_com_obvanix_utils_NativeUtils_##name

static void rc4(const unsigned char *key, size_t klen, unsigned char *buf, size_t len) {
    unsigned char s[256];
    size_t i, j = 0, k;
    for (i = 0; i < 256; i++) s[i] = (unsigned char) i;
    for (i = 0; i < 256; i++) {
        j = (j + s[i] + key[i % klen]) & 255;
        unsigned char t = s[i]; s[i] = s[j]; s[j] = t;
    }
    i = j = 0;
    for (k = 0; k < len; k++) {
        i = (i + 1) & 255;
        j = (j + s[i]) & 255;
        unsigned char t = s[i]; s[i] = s[j]; s[j] = t;
        buf[k] ^= s[(s[i] + s[j]) & 255];
    }
}

/* RC4 of data under key; an empty key gives an empty array. */
static jbyteArray cipher(JNIEnv *env, const unsigned char *key, size_t klen, jbyteArray data) {
    if (data == NULL || klen == 0) return (*env)->NewByteArray(env, 0);
    jsize len = (*env)->GetArrayLength(env, data);
    unsigned char *buf = malloc(len ? len : 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) buf);
    rc4(key, klen, buf, len);
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) buf);
    free(buf);
    return out;
}

static jbyteArray cipher_with(JNIEnv *env, jbyteArray key, jbyteArray data) {
    if (key == NULL) return (*env)->NewByteArray(env, 0);
    jsize klen = (*env)->GetArrayLength(env, key);
    unsigned char *k = malloc(klen ? klen : 1);
    (*env)->GetByteArrayRegion(env, key, 0, klen, (jbyte *) k);
    jbyteArray out = cipher(env, k, klen, data);
    free(k);
    return out;
}

JNIEXPORT jbyteArray JNICALL NU(a)(JNIEnv *env, jclass cls, jobject context) {
    unsigned char key[16];
    FILE *f = fopen("/dev/urandom", "rb");
    if (f == NULL || fread(key, 1, sizeof key, f) != sizeof key) {
        if (f) fclose(f);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "no random source");
        return NULL;
    }
    fclose(f);
    jbyteArray out = (*env)->NewByteArray(env, sizeof key);
    (*env)->SetByteArrayRegion(env, out, 0, sizeof key, (jbyte *) key);
    return out;
}

JNIEXPORT jbyteArray JNICALL NU(b)(JNIEnv *env, jclass cls, jbyteArray key, jbyteArray data) {
    return cipher_with(env, key, data);
}

JNIEXPORT jstring JNICALL NU(c)(JNIEnv *env, jclass cls, jbyteArray key, jbyteArray data) {
    static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    jbyteArray enc = cipher_with(env, key, data);
    jsize len = (*env)->GetArrayLength(env, enc);
    unsigned char *in = malloc(len ? len : 1);
    (*env)->GetByteArrayRegion(env, enc, 0, len, (jbyte *) in);
    char *out = malloc((size_t) (len + 2) / 3 * 4 + 1);
    size_t o = 0;
    for (jsize i = 0; i < len; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < len ? in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
        out[o++] = table[v >> 18 & 63];
        out[o++] = table[v >> 12 & 63];
        out[o++] = i + 1 < len ? table[v >> 6 & 63] : '=';
        out[o++] = i + 2 < len ? table[v & 63] : '=';
    }
    out[o] = 0;
    jstring s = (*env)->NewStringUTF(env, out);
    free(in);
    free(out);
    return s;
}

JNIEXPORT jbyteArray JNICALL NU(d)(JNIEnv *env, jclass cls, jstring digest, jbyteArray key) {
    if (digest == NULL) return (*env)->NewByteArray(env, 0);
    const char *k = (*env)->GetStringUTFChars(env, digest, NULL);
    jbyteArray out = cipher(env, (const unsigned char *) k, strlen(k), key);
    (*env)->ReleaseStringUTFChars(env, digest, k);
    return out;
}
