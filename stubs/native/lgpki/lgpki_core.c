/* Stand-in for the shared core of the native LGPKI library: handle table, error slot, trace, UTF-8 to CP932. */
#include "lgpki_core.h"

#include <errno.h>
#include <iconv.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define LG_TABLE_SIZE 1024

static struct { int kind; void *obj; } table[LG_TABLE_SIZE];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

int lg_handle_new(int kind, void *obj)
{
	int h = 0;
	pthread_mutex_lock(&table_lock);
	for (int i = 0; i < LG_TABLE_SIZE; i++) {
		if (table[i].kind == 0) {
			table[i].kind = kind;
			table[i].obj = obj;
			h = i + 1;
			break;
		}
	}
	pthread_mutex_unlock(&table_lock);
	return h;
}

static void *handle_find(int handle, int kind, int take)
{
	void *obj = NULL;
	if (handle < 1 || handle > LG_TABLE_SIZE)
		return NULL;
	pthread_mutex_lock(&table_lock);
	if (table[handle - 1].kind == kind) {
		obj = table[handle - 1].obj;
		if (take) {
			table[handle - 1].kind = 0;
			table[handle - 1].obj = NULL;
		}
	}
	pthread_mutex_unlock(&table_lock);
	return obj;
}

void *lg_handle_get(int handle, int kind) { return handle_find(handle, kind, 0); }
void *lg_handle_take(int handle, int kind) { return handle_find(handle, kind, 1); }

void lg_set_err(JNIEnv *env, jintArray err, int code, const char *where)
{
	jint v = code;
	if (code != 0)
		lg_trace("%s: error 0x%08X", where, (unsigned)code);
	if (err != NULL && (*env)->GetArrayLength(env, err) > 0)
		(*env)->SetIntArrayRegion(env, err, 0, 1, &v);
}

char *lg_jstr(JNIEnv *env, jstring s, int *code)
{
	const char *c;
	char *copy;
	if (s == NULL) {
		*code = E_LGPKI_JNI_NULL_PARAMETER;
		return NULL;
	}
	c = (*env)->GetStringUTFChars(env, s, NULL);
	copy = c ? strdup(c) : NULL;
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
	if (copy == NULL)
		*code = E_LGPKI_JNI_MEMORY;
	return copy;
}

jbyteArray lg_bytes(JNIEnv *env, const void *data, int len)
{
	jbyteArray a = (*env)->NewByteArray(env, len);
	if (a != NULL)
		(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)data);
	return a;
}

char *lg_to_cp932(const char *utf8, size_t len, size_t *outlen)
{
	iconv_t cd = iconv_open("CP932", "UTF-8");
	size_t cap = len * 2 + 1, left = cap;
	char *out, *o, *in = (char *)utf8;
	if (cd == (iconv_t)-1)
		return NULL;
	out = o = malloc(cap);
	while (out != NULL && len > 0) {
		if (iconv(cd, &in, &len, &o, &left) != (size_t)-1)
			break;
		if (errno != EILSEQ && errno != EINVAL)
			break;
		/* unmappable or broken: one '?' for the whole UTF-8 sequence */
		*o++ = '?';
		left--;
		do {
			in++;
			len--;
		} while (len > 0 && ((unsigned char)*in & 0xC0) == 0x80);
	}
	iconv_close(cd);
	if (out != NULL) {
		*outlen = cap - left;
		*o = '\0';
	}
	return out;
}

BIO *lg_read_file(const char *path, int missing, int noopen, int noread, int *code)
{
	char buf[8192];
	size_t n;
	BIO *mem;
	FILE *f = fopen(path, "rb");
	if (f == NULL) {
		*code = errno == ENOENT ? missing : noopen;
		return NULL;
	}
	mem = BIO_new(BIO_s_mem());
	while (mem != NULL && (n = fread(buf, 1, sizeof buf, f)) > 0)
		BIO_write(mem, buf, n);
	if (mem == NULL) {
		*code = E_LGPKI_JNI_MEMORY;
	} else if (ferror(f)) {
		*code = noread;
		BIO_free(mem);
		mem = NULL;
	}
	fclose(f);
	return mem;
}

/* Trace: TraceLevel=0|1 and TraceFile=<path> from the ini handed to initJNI. */
static pthread_mutex_t trace_lock = PTHREAD_MUTEX_INITIALIZER;
static int trace_level = 0;
static char trace_path[4096] = "LgpkiNative.log";
static FILE *trace_fp = NULL;

int lg_trace_init(const char *iniPath)
{
	char line[4096];
	FILE *f;
	int code = 0;
	pthread_mutex_lock(&trace_lock);
	if (trace_fp != NULL)
		fclose(trace_fp);
	trace_fp = NULL;
	trace_level = 0;
	strcpy(trace_path, "LgpkiNative.log");
	f = fopen(iniPath, "r");
	if (f == NULL) {
		if (errno != ENOENT)
			code = E_LGPKI_GPKIUTIL_EID_IER_FATAL_SETPARAM;
	} else {
		while (fgets(line, sizeof line, f) != NULL) {
			line[strcspn(line, "\r\n")] = '\0';
			if (strncmp(line, "TraceLevel=", 11) == 0)
				trace_level = atoi(line + 11);
			else if (strncmp(line, "TraceFile=", 10) == 0 && line[10] != '\0')
				snprintf(trace_path, sizeof trace_path, "%s", line + 10);
		}
		if (ferror(f))
			code = E_LGPKI_GPKIUTIL_EID_IER_FATAL_SETPARAM;
		fclose(f);
	}
	pthread_mutex_unlock(&trace_lock);
	return code;
}

void lg_trace_close(void)
{
	pthread_mutex_lock(&trace_lock);
	if (trace_fp != NULL)
		fclose(trace_fp);
	trace_fp = NULL;
	pthread_mutex_unlock(&trace_lock);
}

void lg_trace(const char *fmt, ...)
{
	va_list ap;
	time_t now = time(NULL);
	char stamp[32];
	pthread_mutex_lock(&trace_lock);
	if (trace_level != 0 && trace_fp == NULL)
		trace_fp = fopen(trace_path, "a");
	if (trace_level != 0 && trace_fp != NULL) {
		strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", gmtime(&now));
		fprintf(trace_fp, "%s ", stamp);
		va_start(ap, fmt);
		vfprintf(trace_fp, fmt, ap);
		va_end(ap);
		fputs("\n", trace_fp);
		fflush(trace_fp);
	}
	pthread_mutex_unlock(&trace_lock);
}
