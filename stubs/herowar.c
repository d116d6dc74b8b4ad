/* Stand-in for the game's native library (cocos2d-x and its scripts): only LoginCallback. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_cocos2dx_herowar_HeroWar_LoginCallback(JNIEnv *env, jobject thiz, jstring json)
{
	const char *s = (*env)->GetStringUTFChars(env, json, NULL);
	fprintf(stderr, "LoginCallback %s\n", s);
	(*env)->ReleaseStringUTFChars(env, json, s);
}
