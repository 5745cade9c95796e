/*
 * Stand-in for the native side of a Cocos2d-x game embedding the Shabi SDK: the JNI functions behind
 * melvoza.shabi.sdk.plugin.ShabiManagerCocos2dx's four native callbacks, which a game implements in
 * its C++ library. Each one makes its call visible to a run as the system property
 * "shabi.cocos2dx.<callback>", set to the callback's argument ("" for initShabiCallback).
 * Built by the Maven build with the machine's gcc into target/native/libshabi_cocos2dx.so.
 */
#include <jni.h>
#include <string.h>

static void record(JNIEnv *env, const char *callback, jstring value) {
	char name[64] = "shabi.cocos2dx.";
	strncat(name, callback, sizeof name - strlen(name) - 1);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	if (value == NULL) {
		value = (*env)->NewStringUTF(env, "");
	}
	(*env)->CallStaticObjectMethod(env, system, setProperty, (*env)->NewStringUTF(env, name), value);
}

JNIEXPORT void JNICALL Java_melvoza_shabi_sdk_plugin_ShabiManagerCocos2dx_adCallback(JNIEnv *env, jobject self, jstring json) {
	record(env, "adCallback", json);
}

JNIEXPORT void JNICALL Java_melvoza_shabi_sdk_plugin_ShabiManagerCocos2dx_adErrorCallback(JNIEnv *env, jobject self, jstring json) {
	record(env, "adErrorCallback", json);
}

JNIEXPORT void JNICALL Java_melvoza_shabi_sdk_plugin_ShabiManagerCocos2dx_initShabiCallback(JNIEnv *env, jobject self) {
	record(env, "initShabiCallback", NULL);
}

JNIEXPORT void JNICALL Java_melvoza_shabi_sdk_plugin_ShabiManagerCocos2dx_initShabiErrorCallback(JNIEnv *env, jobject self, jstring error) {
	record(env, "initShabiErrorCallback", error);
}
