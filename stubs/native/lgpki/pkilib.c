/* Stand-in for the native library mdisJNI_Pkilib (class Pkilib): starts and stops the native trace. */
#include "lgpki_core.h"

JNIEXPORT void JNICALL Java_jp_co_obtezo_lgpki_Pkilib_initJNI(JNIEnv *env, jobject self, jstring pPath, jintArray errorCode)
{
	int code = 0;
	char *path = lg_jstr(env, pPath, &code);
	if (path != NULL) {
		code = lg_trace_init(path);
		free(path);
	}
	lg_trace("initJNI: code 0x%08X", (unsigned)code);
	lg_set_err(env, errorCode, code, "initJNI");
}

JNIEXPORT void JNICALL Java_jp_co_obtezo_lgpki_Pkilib_finalizeJNI(JNIEnv *env, jobject self, jintArray errorCode)
{
	/* runs when a Pkilib object is collected, even while stores are open: handles stay valid */
	lg_trace_close();
	lg_set_err(env, errorCode, 0, "finalizeJNI");
}
