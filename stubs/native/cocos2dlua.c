/*
 * Stand-in for the game's native library (libcocos2dlua: the cocos2d-x engine with the game's Lua
 * scripts), which is not rebuilt here. It holds the natives the project's Java code calls:
 *  - the Lua side of the SDK bridge (SuperZlong): prints each event it receives, name and JSON,
 *    to standard output (System.out), so a run shows what reached the game; on each frame it
 *    polls the SDK's init state, as the game's scripts do, and prints the init result once it
 *    changes;
 *  - the engine's text input (Cocos2dxIMEDispatcher, Cocos2dxHelper): one text field whose
 *    content the keyboard edits;
 *  - the engine's file IO (FileIODataSource): plain files read with open/read.
 * It holds no key and decodes nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/stat.h>

/* ---- Lua side of the SDK bridge (kr.ixralio.zlongsdk.SuperZlong) ---- */

/* Printed through the JVM's System.out, so the line is in order with the Java side's output and a
 * test that sets System.out reads it. */
static void print_line(JNIEnv *env, const char *prefix, const char *name, const char *text) {
    size_t n = strlen(prefix) + strlen(name) + strlen(text) + 3;
    char *line = malloc(n);
    if (!line) return;
    snprintf(line, n, "%s %s %s", prefix, name, text);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
    free(line);
}

static void print_event(JNIEnv *env, const char *name, jstring json) {
    const char *text = json ? (*env)->GetStringUTFChars(env, json, NULL) : NULL;
    print_line(env, "[lua]", name, text ? text : "");
    if (text) (*env)->ReleaseStringUTFChars(env, json, text);
}

JNIEXPORT void JNICALL Java_kr_ixralio_zlongsdk_SuperZlong_callLuaFromZlongJNI(
        JNIEnv *env, jobject self, jstring functionName, jstring jsonStr) {
    const char *name = functionName ? (*env)->GetStringUTFChars(env, functionName, NULL) : NULL;
    print_event(env, name ? name : "", jsonStr);
    if (name) (*env)->ReleaseStringUTFChars(env, functionName, name);
}

JNIEXPORT void JNICALL Java_kr_ixralio_zlongsdk_SuperZlong_callLuaCallbackFromZlongJNI(
        JNIEnv *env, jobject self, jint callbackId, jstring jsonStr) {
    char name[32];
    snprintf(name, sizeof name, "callback#%d", (int) callbackId);
    print_event(env, name, jsonStr);
}

/* A frame of the engine (org.cocos2dx.lib.Cocos2dxActivity): the scripts' update step. */
static jint last_init_state = 0;

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxActivity_nativeRender(JNIEnv *env, jclass cls) {
    jclass bridge = (*env)->FindClass(env, "kr/ixralio/zlongsdk/SuperZlong");
    if (!bridge) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID getState = (*env)->GetStaticMethodID(env, bridge, "getInitializeState", "()I");
    jmethodID getResult = (*env)->GetStaticMethodID(env, bridge, "getInitializeResult", "()Ljava/lang/String;");
    if (!getState || !getResult) {
        (*env)->ExceptionClear(env);
        return;
    }
    jint state = (*env)->CallStaticIntMethod(env, bridge, getState);
    if (state != 0 && state != last_init_state) {
        last_init_state = state;
        jstring result = (jstring) (*env)->CallStaticObjectMethod(env, bridge, getResult);
        print_event(env, "init", result);
    }
}

/* ---- text input (org.cocos2dx.lib.Cocos2dxIMEDispatcher, Cocos2dxHelper) ---- */

/* The focused text field's content, in the JVM's modified UTF-8: one UTF-16 unit is 1 to 3 bytes. */
static char *text_buf = NULL;
static size_t text_len = 0;
static jint scene_rect[4];
static int keyboard_shown = 0;
static jint keyboard_top = 0;

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxIMEDispatcher_nativeInsertText(
        JNIEnv *env, jclass cls, jstring content) {
    const char *text = (*env)->GetStringUTFChars(env, content, NULL);
    size_t n = strlen(text);
    char *grown = realloc(text_buf, text_len + n + 1);
    if (grown) {
        text_buf = grown;
        memcpy(text_buf + text_len, text, n + 1);
        text_len += n;
    }
    (*env)->ReleaseStringUTFChars(env, content, text);
}

/* Removes the last UTF-16 unit: its continuation bytes, then its lead byte. */
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxIMEDispatcher_nativeDeleteBackward(
        JNIEnv *env, jclass cls) {
    while (text_len > 0 && (text_buf[text_len - 1] & 0xC0) == 0x80) text_len--;
    if (text_len > 0) text_len--;
    if (text_buf) text_buf[text_len] = '\0';
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_lib_Cocos2dxIMEDispatcher_nativeGetContentText(
        JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, text_buf ? text_buf : "");
}

/* Sends the field's content as a chat line and empties the field. */
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxIMEDispatcher_nativeChatSend(
        JNIEnv *env, jclass cls) {
    print_line(env, "[engine]", "chat", text_buf ? text_buf : "");
    text_len = 0;
    if (text_buf) text_buf[0] = '\0';
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxIMEDispatcher_nativeGameScenePosition(
        JNIEnv *env, jclass cls, jint x, jint y, jint cx, jint cy) {
    scene_rect[0] = x;
    scene_rect[1] = y;
    scene_rect[2] = cx;
    scene_rect[3] = cy;
}

JNIEXPORT jintArray JNICALL Java_org_cocos2dx_lib_Cocos2dxIMEDispatcher_nativeGetRendererBoundsRect(
        JNIEnv *env, jclass cls) {
    jintArray rect = (*env)->NewIntArray(env, 4);
    if (rect) (*env)->SetIntArrayRegion(env, rect, 0, 4, scene_rect);
    return rect;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeKeyboardShow(
        JNIEnv *env, jclass cls, jint top, jint height) {
    keyboard_shown = 1;
    keyboard_top = top;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeKeyboardHide(JNIEnv *env, jclass cls) {
    keyboard_shown = 0;
}

/* The field sets no length limit; 0 means none. */
JNIEXPORT jint JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeGetInputMaxLength(JNIEnv *env, jclass cls) {
    return 0;
}

/* ---- file IO (org.cocos2dx.lib.FileIODataSource) ---- */

/* The path is the URI's text: its %XX escapes (e.g. %20 for a space) are decoded in place. */
static void uri_decode(char *s) {
    char *d = s;
    for (; *s; s++, d++) {
        if (s[0] == '%' && isxdigit((unsigned char) s[1]) && isxdigit((unsigned char) s[2])) {
            char hex[3] = { s[1], s[2], 0 };
            *d = (char) strtol(hex, NULL, 16);
            s += 2;
        } else {
            *d = *s;
        }
    }
    *d = 0;
}

/* A handle is the file descriptor plus one, so that 0 stays "failed". */
JNIEXPORT jlong JNICALL Java_org_cocos2dx_lib_FileIODataSource_nativeOpen(
        JNIEnv *env, jclass cls, jstring path, jlong offset) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    char *file = strdup(strncmp(p, "file://", 7) == 0 ? p + 7 : p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!file) return 0;
    uri_decode(file);
    int fd = open(file, O_RDONLY);
    free(file);
    if (fd < 0) return 0;
    if (lseek(fd, (off_t) offset, SEEK_SET) < 0) {
        close(fd);
        return 0;
    }
    return (jlong) fd + 1;
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_lib_FileIODataSource_nativeRead(
        JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint offset, jint length) {
    char *tmp = malloc(length > 0 ? (size_t) length : 1);
    if (!tmp) return -1;
    ssize_t n = read((int) (handle - 1), tmp, (size_t) length);
    if (n > 0) (*env)->SetByteArrayRegion(env, buffer, offset, (jsize) n, (const jbyte *) tmp);
    free(tmp);
    return (jint) n;
}

JNIEXPORT jlong JNICALL Java_org_cocos2dx_lib_FileIODataSource_nativeGetSize(
        JNIEnv *env, jclass cls, jlong handle) {
    struct stat st;
    return fstat((int) (handle - 1), &st) == 0 ? (jlong) st.st_size : -1;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_FileIODataSource_nativeClose(
        JNIEnv *env, jclass cls, jlong handle) {
    close((int) (handle - 1));
}
