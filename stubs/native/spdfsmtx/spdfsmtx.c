/* Stand-in for the native named-mutex library spdfsmtx: a lock file in $TMPDIR held with flock. */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/file.h>
#include <time.h>
#include <unistd.h>

/* Opens or creates <name>.lock; the handle is the descriptor number plus one, 0 on error. */
JNIEXPORT jint JNICALL Java_jp_co_obtezo_mistyguard_spdfs_Mutex_createMutex(JNIEnv *env, jclass cls, jstring name)
{
  const char *dir = getenv("TMPDIR");
  const char *n;
  char path[4096];
  int fd;

  if (dir == NULL || *dir == '\0')
    dir = P_tmpdir;
  n = (*env)->GetStringUTFChars(env, name, NULL);
  if (n == NULL)
    return 0;
  snprintf(path, sizeof path, "%s/%s.lock", dir, n);
  (*env)->ReleaseStringUTFChars(env, name, n);
  fd = open(path, O_RDWR | O_CREAT | O_CLOEXEC, 0666);
  return fd < 0 ? 0 : fd + 1;
}

/* Tries the lock every 10 ms until timeOut ms have passed. */
JNIEXPORT jboolean JNICALL Java_jp_co_obtezo_mistyguard_spdfs_Mutex_lockMutex(JNIEnv *env, jclass cls, jint handle, jint timeOut)
{
  struct timespec pause = {0, 10000000L};
  long waited = 0;

  if (handle <= 0)
    return JNI_FALSE;
  for (;;) {
    if (flock(handle - 1, LOCK_EX | LOCK_NB) == 0)
      return JNI_TRUE;
    if (errno != EWOULDBLOCK || waited >= timeOut)
      return JNI_FALSE;
    nanosleep(&pause, NULL);
    waited += 10;
  }
}

JNIEXPORT jboolean JNICALL Java_jp_co_obtezo_mistyguard_spdfs_Mutex_unlockMutex(JNIEnv *env, jclass cls, jint handle)
{
  return handle > 0 && flock(handle - 1, LOCK_UN) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_obtezo_mistyguard_spdfs_Mutex_destroyMutex(JNIEnv *env, jclass cls, jint handle)
{
  return handle > 0 && close(handle - 1) == 0 ? JNI_TRUE : JNI_FALSE;
}
