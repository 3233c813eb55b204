/*
 * Stand-in for the native library VpnRouter that com.entity.AdsTrafficStatistics loads: only
 * setNetworkType, which keeps the type and records it as the system property
 * "VpnRouter.networkType" so that it can be read back.
 */
#include <jni.h>
#include <stdio.h>

static int networkType;

JNIEXPORT void JNICALL Java_com_entity_AdsTrafficStatistics_setNetworkType(JNIEnv *env, jobject self, jint type)
{
	char value[16];
	jclass system;
	jmethodID setProperty;

	networkType = type;
	snprintf(value, sizeof value, "%d", networkType);
	system = (*env)->FindClass(env, "java/lang/System");
	if (system == NULL)
		return;
	setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	if (setProperty == NULL)
		return;
	(*env)->CallStaticObjectMethod(env, system, setProperty,
			(*env)->NewStringUTF(env, "VpnRouter.networkType"), (*env)->NewStringUTF(env, value));
}
