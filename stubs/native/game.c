/*
 * Stand-in for the native game's side of the Java bridge, which is not rebuilt here: it implements
 * NativeWrapper.javaCallCpp and writes each call it receives to logcat through android.util.Log,
 * the method as tag and the param as message.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_zalnero_copra_NativeWrapper_javaCallCpp(JNIEnv *env, jclass cls,
		jstring method, jstring param) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, method, param);
}
