/*
 * Stand-in for the game's native library (the cocos2d-x game): what AppActivity tells the game
 * is written to android.util.Log under the tag "game", as "method(value)".
 */
#include <jni.h>
#include <stdio.h>

static void tell(JNIEnv *env, const char *method, const char *value)
{
	char text[512];
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");

	snprintf(text, sizeof text, "%s(%s)", method, value);
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

static void tellString(JNIEnv *env, const char *method, jstring value)
{
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);

	tell(env, method, chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_midelor_FourOfAKind_AppActivity_onNativeAppVersion(JNIEnv *env, jobject self, jint pkgVer)
{
	char text[16];

	snprintf(text, sizeof text, "%d", pkgVer);
	tell(env, "onNativeAppVersion", text);
}

JNIEXPORT void JNICALL Java_com_midelor_FourOfAKind_AppActivity_onNativeSetDeviceID(JNIEnv *env, jobject self, jstring id)
{
	tellString(env, "onNativeSetDeviceID", id);
}

JNIEXPORT void JNICALL Java_com_midelor_FourOfAKind_AppActivity_onNativePurchaseSucceed(JNIEnv *env, jclass type, jstring money)
{
	tellString(env, "onNativePurchaseSucceed", money);
}

JNIEXPORT void JNICALL Java_com_midelor_FourOfAKind_AppActivity_onNativePurchaseFail(JNIEnv *env, jclass type, jstring message)
{
	tellString(env, "onNativePurchaseFail", message);
}
