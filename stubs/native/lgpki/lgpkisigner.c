/* Stand-in for the native library mdisJNI_LgpkiSigner (class LgpkiSigner): CMS SignedData with the store's key, on OpenSSL. */
#include "lgpki_core.h"

#include <stdlib.h>
#include <openssl/cms.h>
#include <openssl/err.h>

#define FN(name) Java_jp_co_obtezo_lgpki_LgpkiSigner_##name

/* The sign object is only a context: its handle names this. */
static int sign_context;

JNIEXPORT jint JNICALL FN(signObjectCreateJNI)(JNIEnv *env, jobject self, jintArray err)
{
	int h = lg_handle_new(LG_SIGNOBJ, &sign_context);
	lg_set_err(env, err, h != 0 ? 0 : E_LGPKI_JNI_MEMORY, "signObjectCreateJNI");
	return h;
}

JNIEXPORT void JNICALL FN(signObjectDestroyJNI)(JNIEnv *env, jobject self, jint obj, jintArray err)
{
	void *ctx = lg_handle_take(obj, LG_SIGNOBJ);
	lg_set_err(env, err, ctx != NULL ? 0 : E_LGPKI_JNI_INVALID_PARAMETER, "signObjectDestroyJNI");
}

/* DER SignedData of infile with its content attached: SHA-256, signed attributes, the CA certificates. */
JNIEXPORT jint JNICALL FN(signJNI)(JNIEnv *env, jobject self, jint info, jint obj, jint csm, jstring infile,
				   jstring outfile, jintArray err)
{
	lg_storeobj *o = lg_handle_get(obj, LG_STOREOBJ);
	BIO *in = NULL, *out = NULL;
	CMS_ContentInfo *cms = NULL;
	char *inPath = NULL, *outPath = NULL;
	int code = 0;
	if (lg_handle_get(info, LG_STOREINFO) == NULL || o == NULL || lg_handle_get(csm, LG_SIGNOBJ) == NULL)
		code = E_LGPKI_JNI_INVALID_PARAMETER;
	else if (o->key == NULL || o->cert == NULL)
		code = E_LGPKI_GPKIUTIL_EID_X509CER_NO_MYCERT;
	else if ((inPath = lg_jstr(env, infile, &code)) != NULL && (outPath = lg_jstr(env, outfile, &code)) != NULL)
		in = lg_read_file(inPath, E_LGPKI_GPKIUTIL_EID_IER_INVALID_FILENAME, E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS,
				  E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS, &code);
	if (in != NULL) {
		cms = CMS_sign(NULL, NULL, o->ca, NULL, CMS_BINARY | CMS_PARTIAL);
		if (cms == NULL || CMS_add1_signer(cms, o->cert, o->key, EVP_sha256(), CMS_BINARY) == NULL
		    || !CMS_final(cms, in, NULL, CMS_BINARY))
			code = E_LGPKI_GPKIUTIL_EID_IER_FATAL_ERROR;
		else if ((out = BIO_new_file(outPath, "wb")) == NULL || !i2d_CMS_bio(out, cms) || BIO_flush(out) != 1)
			code = E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS;
		ERR_clear_error();
	}
	CMS_ContentInfo_free(cms);
	BIO_free(out);
	BIO_free(in);
	free(inPath);
	free(outPath);
	lg_set_err(env, err, code, "signJNI");
	return code;
}
