/* Stand-in for the shared core of the native LGPKI library: handle table, store model, error codes, trace, CP932. */
#ifndef LGPKI_CORE_H
#define LGPKI_CORE_H

#include <jni.h>
#include <stddef.h>
#include <openssl/evp.h>
#include <openssl/x509.h>

/* Inner error codes the stand-ins give, copied from InnerErrorCode.java (same names). */
#define E_LGPKI_CERTVERIFY_INVALID_PARAMETER 0x12010019
#define E_LGPKI_CERTVERIFY_GETPOLICY_NO_EXTENTION 0x12020027
#define E_LGPKI_GPKIUTIL_EID_IER_ALREADY_EXIST 0x1A100101
#define E_LGPKI_CERTVERIFY_VERIFYERR_CONSTRUCT_CERTPATH 0x22010001
#define E_LGPKI_CERTVERIFY_INVALID_TARGET_CERT 0x2201001B
#define E_LGPKI_GETCERTINFO_INVALID_CERT_PDU 0x24000004
#define E_LGPKI_GETCERTINFO_VALIDITY_CONVERT_TIME 0x24040002
#define E_LGPKI_JNI_NULL_PARAMETER 0x2A000002
#define E_LGPKI_JNI_INVALID_PARAMETER 0x2A000003
#define E_LGPKI_GPKIUTIL_EID_IER_DEVICESTATUS 0x2A100108
#define E_LGPKI_GPKIUTIL_EID_IER_FAIL_USERHDD_DESTROY 0x2A100109
#define E_LGPKI_GPKIUTIL_EID_IER_FATAL_DIRECTORY_PATH 0x2A10010a
#define E_LGPKI_GPKIUTIL_EID_IER_FATAL_SETPARAM 0x2A10010b
#define E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS 0x2A10010c
#define E_LGPKI_GPKIUTIL_EID_IER_INVALID_DATA 0x2A10010f
#define E_LGPKI_GPKIUTIL_EID_IER_INVALID_FILENAME 0x2A100110
#define E_LGPKI_GPKIUTIL_EID_IER_INVALID_NEW_PIN 0x2A100112
#define E_LGPKI_GPKIUTIL_EID_IER_INVALID_PIN 0x2A100115
#define E_LGPKI_GPKIUTIL_EID_X509CER_DECODE 0x2A100203
#define E_LGPKI_GPKIUTIL_EID_X509CER_NO_MYCERT 0x2A100219
#define E_LGPKI_GPKIUTIL_VERIFYERR_CACERT_VALIDITY_EXPIRED 0x2A100a03
#define E_LGPKI_JNI_STORE_STORE_P12_NOT_EXIST 0x2B000001
#define E_LGPKI_JNI_STORE_STORE_INVALID_FILE 0x2B000002
#define E_LGPKI_JNI_STORE_STORE_P12_CANNOT_OPEN 0x2B000003
#define E_LGPKI_JNI_STORE_STORE_P12_CANNOT_READ 0x2B000004
#define E_LGPKI_JNI_STORE_UNSUPPORTED_STORE_TYPE 0x2B000005
#define E_LGPKI_JNI_VERIFY_NOT_SIGFILE_EXIST 0x2C000001
#define E_LGPKI_JNI_VERIFY_INVALID_FILE 0x2C000002
#define E_LGPKI_JNI_VERIFY_FILE_CANNOT_OPEN 0x2C000003
#define E_LGPKI_JNI_VERIFY_FILE_CANNOT_READ 0x2C000004
#define E_LGPKI_JNI_VERIFY_NO_SIGNER_CERT 0x2C000102
#define E_LGPKI_JNI_MEMORY 0x4A000001
#define E_LGPKI_GPKIUTIL_EID_IER_FATAL_ERROR 0x4A00ffff
#define E_LGPKI_GPKIUTIL_EID_IER_NO_STORE 0x4A10011e
#define E_LGPKI_GPKIUTIL_VERIFY_CERT_VALIDITY_EXPIRED 0x4A100b02
#define E_LGPKI_GPKIUTIL_VERIFY_DATA_CHANGED 0x4A100b04
#define E_LGPKI_GPKIUTIL_VERIFY_INVALID_SIGNATURE 0x4A100b05
#define E_LGPKI_GPKIUTIL_VERIFY_INVALID_CERT 0x4A100b06

/* Kinds of object a handle may name. */
enum lg_kind { LG_STOREINFO = 1, LG_STOREOBJ, LG_COLLECT, LG_SIGNOBJ, LG_VERIFYOBJ };

/* Store types of LgpkiStoreInfo. */
#define LG_STORE_HDD 1
#define LG_STORE_ICC 2
#define LG_STORE_P12 3

/* Store info (storeInfoCreateJNI): copies of what Java passed. */
typedef struct {
	int type;
	char *path;
	char *user;
	char *pin;
} lg_storeinfo;

/* Logged-in store object (storeObjectCreateJNI): key, my certificate and the CA certificates. */
typedef struct {
	EVP_PKEY *key;         /* may be NULL: an empty store */
	X509 *cert;            /* may be NULL */
	STACK_OF(X509) *ca;    /* never NULL once created */
} lg_storeobj;

/* Snapshot of the self-signed certificates of a store. */
typedef struct {
	STACK_OF(X509) *certs;
	int next;
} lg_collect;

/* Handle table: a handle is index + 1, guarded by one mutex; 0 means none. */
int lg_handle_new(int kind, void *obj);        /* 0 when the table is full */
void *lg_handle_get(int handle, int kind);     /* NULL when unknown or of another kind */
void *lg_handle_take(int handle, int kind);    /* as get, and frees the slot */

/* Writes code into errorCode[0] (if the array can hold it) and traces a non-zero code. */
void lg_set_err(JNIEnv *env, jintArray err, int code, const char *where);
/* Copy of a Java string as UTF-8 (malloc); NULL for a null string or no memory (*code says which). */
char *lg_jstr(JNIEnv *env, jstring s, int *code);
/* New Java byte[] holding len bytes; NULL when out of memory. */
jbyteArray lg_bytes(JNIEnv *env, const void *data, int len);
/* UTF-8 to CP932; unmappable characters become '?'. Returns a malloc'd buffer, length in *outlen. */
char *lg_to_cp932(const char *utf8, size_t len, size_t *outlen);
/* Whole file in a memory BIO; NULL with *code = missing, noopen or noread when it can't be had. */
BIO *lg_read_file(const char *path, int missing, int noopen, int noread, int *code);

/* Trace (set by initJNI from the trace ini). */
int lg_trace_init(const char *iniPath);        /* 0 or an inner code */
void lg_trace_close(void);
void lg_trace(const char *fmt, ...);

#endif
