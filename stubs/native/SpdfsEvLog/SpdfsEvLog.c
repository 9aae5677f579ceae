/* Stand-in for the native event-log library SpdfsEvLog: syslog, also copied to stderr. */
#include <jni.h>
#include <syslog.h>

JNIEXPORT void JNICALL Java_jp_co_obtezo_mistyguard_spdfs_SPDFEventLog_outEventLog(JNIEnv *env, jclass cls, jstring message)
{
  const char *m = (*env)->GetStringUTFChars(env, message, NULL);

  if (m == NULL)
    return;
  openlog("SPDFS", LOG_PID | LOG_PERROR, LOG_USER);
  syslog(LOG_ERR, "%s", m);
  closelog();
  (*env)->ReleaseStringUTFChars(env, message, m);
}
