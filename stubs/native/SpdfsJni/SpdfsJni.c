/* Stand-in for the native INI reader SpdfsJni: JniReadIni.getValue reads $SPDFS_INI, else ./spdfs.ini. */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

static char *trim(char *s)
{
  char *e;

  while (isspace((unsigned char)*s))
    s++;
  e = s + strlen(s);
  while (e > s && isspace((unsigned char)e[-1]))
    *--e = '\0';
  return s;
}

/* The value of key in [section], "" when missing, NULL when the file cannot be read. */
JNIEXPORT jstring JNICALL Java_jp_co_obtezo_mistyguard_spdfs_JniReadIni_getValue(JNIEnv *env, jobject self, jstring jsection, jstring jkey)
{
  const char *file = getenv("SPDFS_INI");
  const char *section, *key;
  char line[4096], value[4096] = "";
  char *s, *e;
  int inSection = 0;
  FILE *fp;

  if (file == NULL || *file == '\0')
    file = "spdfs.ini";
  fp = fopen(file, "r");
  if (fp == NULL)
    return NULL;
  section = (*env)->GetStringUTFChars(env, jsection, NULL);
  key = (*env)->GetStringUTFChars(env, jkey, NULL);
  while (fgets(line, sizeof line, fp) != NULL) {
    s = trim(line);
    if (*s == '[' && (e = strchr(s, ']')) != NULL) {
      *e = '\0';
      inSection = strcasecmp(trim(s + 1), section) == 0;
    } else if (inSection && *s != ';' && *s != '#' && (e = strchr(s, '=')) != NULL) {
      *e = '\0';
      if (strcasecmp(trim(s), key) == 0) {
        snprintf(value, sizeof value, "%s", trim(e + 1));
        break;
      }
    }
  }
  fclose(fp);
  (*env)->ReleaseStringUTFChars(env, jsection, section);
  (*env)->ReleaseStringUTFChars(env, jkey, key);
  return (*env)->NewStringUTF(env, value);
}
