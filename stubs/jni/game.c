/* Stand-in for the native cocos2d-x game (libgame.so): prints each call from GameMain on one line. */
#include <stdio.h>
#include <jni.h>

JNIEXPORT void JNICALL Java_com_game_combo_GameMain_callActState(JNIEnv *env, jclass cls, jint state)
{
	printf("callActState %d\n", (int)state);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_game_combo_GameMain_callCJson(JNIEnv *env, jclass cls, jint action, jint flag)
{
	printf("callCJson %d %d\n", (int)action, (int)flag);
	fflush(stdout);
}
