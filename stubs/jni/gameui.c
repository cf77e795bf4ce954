/*
 * Stand-in for the game's native library (cocos2d-x engine and game code), built by gcc during the
 * build as libgameui.so. It implements the three callbacks of com.GameJavaHelper by printing to
 * System.out what the game received. It does not implement com.common.GamerUtils.stringDecode.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outId = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outId);
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_GameJavaHelper_onGameCall(JNIEnv *env, jclass cls, jint functionId, jint arg) {
    char line[128];
    snprintf(line, sizeof line, "game: onGameCall(%d, %d)", functionId, arg);
    print(env, line);
}

JNIEXPORT void JNICALL Java_com_GameJavaHelper_onIAPResoultCall(JNIEnv *env, jclass cls, jint type, jint result, jint productId) {
    char line[128];
    snprintf(line, sizeof line, "game: onIAPResoultCall(%d, %d, %d)", type, result, productId);
    print(env, line);
}

JNIEXPORT void JNICALL Java_com_GameJavaHelper_onIAPProdectsCall(JNIEnv *env, jclass cls, jint type, jstring info, jint productId) {
    char line[512];
    const char *text = info ? (*env)->GetStringUTFChars(env, info, NULL) : NULL;
    snprintf(line, sizeof line, "game: onIAPProdectsCall(%d, %s, %d)", type, text ? text : "null", productId);
    if (text) (*env)->ReleaseStringUTFChars(env, info, text);
    print(env, line);
}
