/* Stand-in for the native library mdisJNI_LgpkiVerifier (class LgpkiVerifier): checks a CMS SignedData and gives back its content, on OpenSSL. */
#include "lgpki_core.h"

#include <stdlib.h>
#include <openssl/pem.h>
#include <openssl/cms.h>
#include <openssl/err.h>

#define FN(name) Java_jp_co_obtezo_lgpki_LgpkiVerifier_##name

/* The verify object is only a context: its handle names this. */
static int verify_context;

JNIEXPORT jint JNICALL FN(verifyObjectCreateJNI)(JNIEnv *env, jobject self, jintArray err)
{
	int h = lg_handle_new(LG_VERIFYOBJ, &verify_context);
	lg_set_err(env, err, h != 0 ? 0 : E_LGPKI_JNI_MEMORY, "verifyObjectCreateJNI");
	return h;
}

JNIEXPORT void JNICALL FN(verifyObjectDestroyJNI)(JNIEnv *env, jobject self, jint obj, jintArray err)
{
	void *ctx = lg_handle_take(obj, LG_VERIFYOBJ);
	lg_set_err(env, err, ctx != NULL ? 0 : E_LGPKI_JNI_INVALID_PARAMETER, "verifyObjectDestroyJNI");
}

/* The SignedData (DER, else PEM) of the file, with its content inside; NULL with *code set otherwise. */
static CMS_ContentInfo *read_signed(JNIEnv *env, jint obj, jstring path, int *code)
{
	CMS_ContentInfo *cms = NULL;
	BIO *in = NULL;
	char *p, *data;
	const unsigned char *d;
	long n;
	if (lg_handle_get(obj, LG_VERIFYOBJ) == NULL) {
		*code = E_LGPKI_JNI_INVALID_PARAMETER;
		return NULL;
	}
	if ((p = lg_jstr(env, path, code)) != NULL)
		in = lg_read_file(p, E_LGPKI_JNI_VERIFY_NOT_SIGFILE_EXIST, E_LGPKI_JNI_VERIFY_FILE_CANNOT_OPEN,
				  E_LGPKI_JNI_VERIFY_FILE_CANNOT_READ, code);
	free(p);
	if (in == NULL)
		return NULL;
	n = BIO_get_mem_data(in, &data);
	d = (const unsigned char *)data;
	if ((cms = d2i_CMS_ContentInfo(NULL, &d, n)) == NULL)
		cms = PEM_read_bio_CMS(in, NULL, NULL, NULL);
	BIO_free(in);
	ERR_clear_error();
	if (cms == NULL || OBJ_obj2nid(CMS_get0_type(cms)) != NID_pkcs7_signed || CMS_is_detached(cms)) {
		CMS_ContentInfo_free(cms);
		*code = E_LGPKI_JNI_VERIFY_INVALID_FILE;
		return NULL;
	}
	return cms;
}

/* Signature and digest only (the chain is GeneralCert.isValid's job); returns the first signer's certificate. */
JNIEXPORT jbyteArray JNICALL FN(verifyJNI)(JNIEnv *env, jobject self, jint obj, jstring path, jintArray err)
{
	int code = 0;
	CMS_ContentInfo *cms = read_signed(env, obj, path, &code);
	STACK_OF(CMS_SignerInfo) *sis;
	X509 *signer = NULL;
	unsigned char *der = NULL;
	jbyteArray r = NULL;
	int n;
	if (cms != NULL && !CMS_verify(cms, NULL, NULL, NULL, NULL, CMS_NO_SIGNER_CERT_VERIFY | CMS_BINARY)) {
		/* a signature over the signed attributes that holds means the content changed */
		code = E_LGPKI_GPKIUTIL_VERIFY_DATA_CHANGED;
		sis = CMS_get0_SignerInfos(cms);
		for (int i = 0; i < sk_CMS_SignerInfo_num(sis); i++) {
			CMS_SignerInfo_get0_algs(sk_CMS_SignerInfo_value(sis, i), NULL, &signer, NULL, NULL);
			if (signer == NULL)
				code = E_LGPKI_JNI_VERIFY_NO_SIGNER_CERT;
			else if (CMS_SignerInfo_verify(sk_CMS_SignerInfo_value(sis, i)) != 1)
				code = E_LGPKI_GPKIUTIL_VERIFY_INVALID_SIGNATURE;
			if (code != E_LGPKI_GPKIUTIL_VERIFY_DATA_CHANGED)
				break;
		}
	}
	if (cms != NULL && code == 0) {
		sis = CMS_get0_SignerInfos(cms);
		if (sk_CMS_SignerInfo_num(sis) > 0)
			CMS_SignerInfo_get0_algs(sk_CMS_SignerInfo_value(sis, 0), NULL, &signer, NULL, NULL);
		if (signer == NULL)
			code = E_LGPKI_JNI_VERIFY_NO_SIGNER_CERT;
		else if ((n = i2d_X509(signer, &der)) <= 0 || (r = lg_bytes(env, der, n)) == NULL)
			code = E_LGPKI_JNI_MEMORY;
	}
	ERR_clear_error();
	OPENSSL_free(der);
	CMS_ContentInfo_free(cms);
	lg_set_err(env, err, code, "verifyJNI");
	return code == 0 ? r : NULL;
}

/* Writes the encapsulated content of the signed file to orgDataPath. */
JNIEXPORT void JNICALL FN(getOrgFileJNI)(JNIEnv *env, jobject self, jint obj, jstring path, jstring orgPath, jintArray err)
{
	int code = 0;
	CMS_ContentInfo *cms = read_signed(env, obj, path, &code);
	ASN1_OCTET_STRING **content = cms != NULL ? CMS_get0_content(cms) : NULL;
	char *out = cms != NULL ? lg_jstr(env, orgPath, &code) : NULL;
	FILE *f = out != NULL ? fopen(out, "wb") : NULL;
	if (out != NULL && (f == NULL || content == NULL || *content == NULL
			    || fwrite(ASN1_STRING_get0_data(*content), 1, ASN1_STRING_length(*content), f)
				       != (size_t)ASN1_STRING_length(*content)))
		code = E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS;
	if (f != NULL && fclose(f) != 0 && code == 0)
		code = E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS;
	free(out);
	CMS_ContentInfo_free(cms);
	lg_set_err(env, err, code, "getOrgFileJNI");
}
