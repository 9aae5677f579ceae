/* Stand-in for the native library mdisJNI_GeneralCert (class GeneralCert): certificate fields and local path validation on OpenSSL. */
#include "lgpki_core.h"

#include <arpa/inet.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/bio.h>
#include <openssl/x509v3.h>

#define FN(name) Java_jp_co_obtezo_lgpki_GeneralCert_##name
#define DN_FLAGS (XN_FLAG_SEP_CPLUS_SPC | XN_FLAG_FN_SN | ASN1_STRFLGS_UTF8_CONVERT | ASN1_STRFLGS_ESC_2253)

/* Decodes der[0..len); bad arguments give their codes, a bad certificate gives badCert. */
static X509 *get_cert(JNIEnv *env, jbyteArray der, jint len, int badCert, int *code)
{
	X509 *x = NULL;
	jbyte *b;
	const unsigned char *p;
	if (der == NULL) {
		*code = E_LGPKI_JNI_NULL_PARAMETER;
		return NULL;
	}
	if (len < 1 || len > (*env)->GetArrayLength(env, der)) {
		*code = E_LGPKI_JNI_INVALID_PARAMETER;
		return NULL;
	}
	b = (*env)->GetByteArrayElements(env, der, NULL);
	if (b == NULL) {
		*code = E_LGPKI_JNI_MEMORY;
		return NULL;
	}
	p = (const unsigned char *)b;
	x = d2i_X509(NULL, &p, len);
	(*env)->ReleaseByteArrayElements(env, der, b, JNI_ABORT);
	if (x == NULL)
		*code = badCert;
	return x;
}

/* Returns a byte[] of the BIO's contents, converted to CP932 when cp932 is set. */
static jbyteArray bio_bytes(JNIEnv *env, BIO *bio, int cp932, int *code)
{
	char *data, *conv = NULL;
	long n = BIO_get_mem_data(bio, &data);
	size_t clen = 0;
	jbyteArray r;
	if (cp932) {
		conv = lg_to_cp932(data, n, &clen);
		if (conv == NULL) {
			*code = E_LGPKI_JNI_MEMORY;
			return NULL;
		}
		data = conv;
		n = clen;
	}
	r = lg_bytes(env, data, n);
	free(conv);
	if (r == NULL)
		*code = E_LGPKI_JNI_MEMORY;
	return r;
}

static jbyteArray dn_bytes(JNIEnv *env, jbyteArray der, jint len, jintArray err, int issuer, const char *where)
{
	int code = 0;
	jbyteArray r = NULL;
	X509 *x = get_cert(env, der, len, E_LGPKI_GETCERTINFO_INVALID_CERT_PDU, &code);
	if (x != NULL) {
		BIO *bio = BIO_new(BIO_s_mem());
		X509_NAME_print_ex(bio, issuer ? X509_get_issuer_name(x) : X509_get_subject_name(x), 0, DN_FLAGS);
		r = bio_bytes(env, bio, 1, &code);
		BIO_free(bio);
		X509_free(x);
	}
	lg_set_err(env, err, code, where);
	return r;
}

static jbyteArray altname_bytes(JNIEnv *env, jbyteArray der, jint len, jintArray err, int nid, const char *where)
{
	int code = 0;
	jbyteArray r = NULL;
	X509 *x = get_cert(env, der, len, E_LGPKI_GETCERTINFO_INVALID_CERT_PDU, &code);
	GENERAL_NAMES *names = x ? X509_get_ext_d2i(x, nid, NULL, NULL) : NULL;
	if (names != NULL) {
		BIO *bio = BIO_new(BIO_s_mem());
		char ip[INET6_ADDRSTRLEN];
		for (int i = 0; i < sk_GENERAL_NAME_num(names); i++) {
			GENERAL_NAME *g = sk_GENERAL_NAME_value(names, i);
			const char *sep = i > 0 ? ", " : "";
			if (g->type == GEN_EMAIL || g->type == GEN_DNS || g->type == GEN_URI)
				BIO_printf(bio, "%s%s:%.*s", sep, g->type == GEN_EMAIL ? "email" : g->type == GEN_DNS ? "DNS" : "URI",
					g->d.ia5->length, (const char *)g->d.ia5->data);
			else if (g->type == GEN_IPADD && (g->d.ip->length == 4 || g->d.ip->length == 16)
					&& inet_ntop(g->d.ip->length == 4 ? AF_INET : AF_INET6, g->d.ip->data, ip, sizeof ip))
				BIO_printf(bio, "%sIP:%s", sep, ip);
			else if (g->type == GEN_DIRNAME) {
				BIO_printf(bio, "%sDirName:", sep);
				X509_NAME_print_ex(bio, g->d.dirn, 0, DN_FLAGS);
			}
		}
		r = bio_bytes(env, bio, 1, &code);
		BIO_free(bio);
		GENERAL_NAMES_free(names);
	}
	X509_free(x);
	lg_set_err(env, err, code, where);
	return r;
}

JNIEXPORT jstring JNICALL FN(LgGetCertInfoSerialNoJNI)(JNIEnv *env, jobject self, jbyteArray der, jint len, jintArray err)
{
	int code = 0;
	jstring r = NULL;
	X509 *x = get_cert(env, der, len, E_LGPKI_GETCERTINFO_INVALID_CERT_PDU, &code);
	if (x != NULL) {
		BIGNUM *bn = ASN1_INTEGER_to_BN(X509_get0_serialNumber(x), NULL);
		char *hex = bn ? BN_bn2hex(bn) : NULL;
		r = hex ? (*env)->NewStringUTF(env, hex) : NULL;
		if (r == NULL)
			code = E_LGPKI_JNI_MEMORY;
		OPENSSL_free(hex);
		BN_free(bn);
		X509_free(x);
	}
	lg_set_err(env, err, code, "LgGetCertInfoSerialNoJNI");
	return r;
}

JNIEXPORT jbyteArray JNICALL FN(LgGetCertInfoIssuerDNJNI)(JNIEnv *env, jobject self, jbyteArray der, jint len, jintArray err)
{
	return dn_bytes(env, der, len, err, 1, "LgGetCertInfoIssuerDNJNI");
}

JNIEXPORT jbyteArray JNICALL FN(LgGetCertInfoSubjectDNJNI)(JNIEnv *env, jobject self, jbyteArray der, jint len, jintArray err)
{
	return dn_bytes(env, der, len, err, 0, "LgGetCertInfoSubjectDNJNI");
}

JNIEXPORT jbyteArray JNICALL FN(LgGetCertInfoIssuerAltNameJNI)(JNIEnv *env, jobject self, jbyteArray der, jint len, jintArray err)
{
	return altname_bytes(env, der, len, err, NID_issuer_alt_name, "LgGetCertInfoIssuerAltNameJNI");
}

JNIEXPORT jbyteArray JNICALL FN(LgGetCertInfoSubjectAltNameJNI)(JNIEnv *env, jobject self, jbyteArray der, jint len, jintArray err)
{
	return altname_bytes(env, der, len, err, NID_subject_alt_name, "LgGetCertInfoSubjectAltNameJNI");
}

/* YYYYMMDDhhmmss (UTC) of t into out; 0 or an inner code. */
static int put_time(JNIEnv *env, const ASN1_TIME *t, jbyteArray out)
{
	struct tm tm;
	char buf[32];
	if (!ASN1_TIME_to_tm(t, &tm))
		return E_LGPKI_GETCERTINFO_VALIDITY_CONVERT_TIME;
	snprintf(buf, sizeof buf, "%04d%02d%02d%02d%02d%02d", tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday,
		tm.tm_hour, tm.tm_min, tm.tm_sec);
	(*env)->SetByteArrayRegion(env, out, 0, 14, (const jbyte *)buf);
	return 0;
}

JNIEXPORT void JNICALL FN(LgGetCertInfoValidityJNI)(JNIEnv *env, jobject self, jbyteArray der, jint len,
	jbyteArray notBefore, jbyteArray notAfter, jintArray err)
{
	int code = 0;
	X509 *x = get_cert(env, der, len, E_LGPKI_GETCERTINFO_INVALID_CERT_PDU, &code);
	if (x != NULL && (notBefore == NULL || notAfter == NULL))
		code = E_LGPKI_JNI_NULL_PARAMETER;
	else if (x != NULL && ((*env)->GetArrayLength(env, notBefore) < 14 || (*env)->GetArrayLength(env, notAfter) < 14))
		code = E_LGPKI_JNI_INVALID_PARAMETER;
	else if (x != NULL && (code = put_time(env, X509_get0_notBefore(x), notBefore)) == 0)
		code = put_time(env, X509_get0_notAfter(x), notAfter);
	X509_free(x);
	lg_set_err(env, err, code, "LgGetCertInfoValidityJNI");
}

/*
 * Local path validation against the reference certificate only, at the current time. The
 * revocation check that a validation authority would do is not available here: there is no CRL
 * or OCSP source, so revocation is not checked.
 */
JNIEXPORT void JNICALL FN(LgCertVerifyVerifyWithVAJNI)(JNIEnv *env, jobject self, jbyteArray der, jint len,
	jint certAppTypeId, jbyteArray refDer, jint refLen, jintArray err)
{
	int code = 0;
	X509 *x = get_cert(env, der, len, E_LGPKI_CERTVERIFY_INVALID_TARGET_CERT, &code);
	X509 *ref = x ? get_cert(env, refDer, refLen, E_LGPKI_CERTVERIFY_INVALID_PARAMETER, &code) : NULL;
	lg_trace("LgCertVerifyVerifyWithVAJNI: certAppTypeId %d", (int)certAppTypeId);
	if (ref != NULL) {
		X509_STORE *store = X509_STORE_new();
		X509_STORE_CTX *ctx = X509_STORE_CTX_new();
		if (store == NULL || ctx == NULL || !X509_STORE_add_cert(store, ref) || !X509_STORE_CTX_init(ctx, store, x, NULL)) {
			code = E_LGPKI_JNI_MEMORY;
		} else {
			X509_STORE_CTX_set_flags(ctx, X509_V_FLAG_PARTIAL_CHAIN);
			if (X509_verify_cert(ctx) != 1) {
				int e = X509_STORE_CTX_get_error(ctx);
				if (e == X509_V_ERR_CERT_HAS_EXPIRED || e == X509_V_ERR_CERT_NOT_YET_VALID)
					code = X509_STORE_CTX_get_error_depth(ctx) == 0 ? E_LGPKI_GPKIUTIL_VERIFY_CERT_VALIDITY_EXPIRED
						: E_LGPKI_GPKIUTIL_VERIFYERR_CACERT_VALIDITY_EXPIRED;
				else if (e == X509_V_ERR_CERT_SIGNATURE_FAILURE)
					code = E_LGPKI_GPKIUTIL_VERIFY_INVALID_CERT;
				else if (e == X509_V_ERR_OUT_OF_MEM)
					code = E_LGPKI_JNI_MEMORY;
				else
					code = E_LGPKI_CERTVERIFY_VERIFYERR_CONSTRUCT_CERTPATH;
				lg_trace("LgCertVerifyVerifyWithVAJNI: %s at depth %d", X509_verify_cert_error_string(e),
					X509_STORE_CTX_get_error_depth(ctx));
			}
		}
		X509_STORE_CTX_free(ctx);
		X509_STORE_free(store);
		X509_free(ref);
	}
	X509_free(x);
	lg_set_err(env, err, code, "LgCertVerifyVerifyWithVAJNI");
}

/* Policy OIDs from certificatePolicies, else from 1.2.392.100300.1.1.1 (same syntax); never NULL with 0. */
JNIEXPORT jstring JNICALL FN(LgCertVerifyGetPolicyJNI)(JNIEnv *env, jobject self, jbyteArray der, jint len,
	jintArray policyLen, jintArray err)
{
	int code = 0;
	jstring r = NULL;
	X509 *x = get_cert(env, der, len, E_LGPKI_GETCERTINFO_INVALID_CERT_PDU, &code);
	CERTIFICATEPOLICIES *pol = NULL;
	if (x != NULL && policyLen == NULL)
		code = E_LGPKI_JNI_NULL_PARAMETER;
	else if (x != NULL) {
		pol = X509_get_ext_d2i(x, NID_certificate_policies, NULL, NULL);
		if (pol == NULL) {
			ASN1_OBJECT *oid = OBJ_txt2obj("1.2.392.100300.1.1.1", 1);
			int i = X509_get_ext_by_OBJ(x, oid, -1);
			if (i >= 0) {
				ASN1_OCTET_STRING *d = X509_EXTENSION_get_data(X509_get_ext(x, i));
				const unsigned char *p = d->data;
				pol = d2i_CERTIFICATEPOLICIES(NULL, &p, d->length);
			}
			ASN1_OBJECT_free(oid);
		}
		if (pol == NULL)
			code = E_LGPKI_CERTVERIFY_GETPOLICY_NO_EXTENTION;
	}
	if (pol != NULL) {
		BIO *bio = BIO_new(BIO_s_mem());
		char oid[128], *data;
		long n;
		jint plen;
		for (int i = 0; i < sk_POLICYINFO_num(pol); i++) {
			OBJ_obj2txt(oid, sizeof oid, sk_POLICYINFO_value(pol, i)->policyid, 1);
			BIO_printf(bio, "%s%s", i > 0 ? "," : "", oid);
		}
		BIO_write(bio, "", 1);
		n = BIO_get_mem_data(bio, &data);
		plen = (jint)(n - 1);
		r = (*env)->NewStringUTF(env, data);
		if (r == NULL)
			code = E_LGPKI_JNI_MEMORY;
		else
			(*env)->SetIntArrayRegion(env, policyLen, 0, 1, &plen);
		BIO_free(bio);
		CERTIFICATEPOLICIES_free(pol);
	}
	X509_free(x);
	lg_set_err(env, err, code, "LgCertVerifyGetPolicyJNI");
	return r;
}

/*
 * One field of the commercial-registration extension registeredCorporationInfo
 * (1.2.392.100300.1.1.3): SEQUENCE of EXPLICIT [tag] DirectoryString, returned as UTF-8.
 * Extension or field absent: NULL with code 0.
 */
static jbyteArray rci_field(JNIEnv *env, jbyteArray der, jint len, jintArray err, int want, const char *where)
{
	int code = 0;
	jbyteArray r = NULL;
	X509 *x = get_cert(env, der, len, E_LGPKI_GETCERTINFO_INVALID_CERT_PDU, &code);
	ASN1_OBJECT *oid = OBJ_txt2obj("1.2.392.100300.1.1.3", 1);
	int i = x ? X509_get_ext_by_OBJ(x, oid, -1) : -1;
	if (i >= 0) {
		ASN1_OCTET_STRING *d = X509_EXTENSION_get_data(X509_get_ext(x, i));
		const unsigned char *p = d->data, *end;
		long l;
		int tag, xclass;
		if ((ASN1_get_object(&p, &l, &tag, &xclass, d->length) & 0x80) || tag != V_ASN1_SEQUENCE)
			code = E_LGPKI_GETCERTINFO_INVALID_CERT_PDU;
		for (end = p + l; code == 0 && p < end; p += l) {
			if (ASN1_get_object(&p, &l, &tag, &xclass, end - p) & 0x80) {
				code = E_LGPKI_GETCERTINFO_INVALID_CERT_PDU;
			} else if (xclass == V_ASN1_CONTEXT_SPECIFIC && tag == want) {
				const unsigned char *q = p;
				ASN1_STRING *s = d2i_DIRECTORYSTRING(NULL, &q, l);
				unsigned char *utf8 = NULL;
				int n = s ? ASN1_STRING_to_UTF8(&utf8, s) : -1;
				if (s == NULL || n < 0)
					code = E_LGPKI_GETCERTINFO_INVALID_CERT_PDU;
				else if ((r = lg_bytes(env, utf8, n)) == NULL)
					code = E_LGPKI_JNI_MEMORY;
				OPENSSL_free(utf8);
				ASN1_STRING_free(s);
				break;
			}
		}
	}
	ASN1_OBJECT_free(oid);
	X509_free(x);
	lg_set_err(env, err, code, where);
	return r;
}

#define RCI(name, tag) \
	JNIEXPORT jbyteArray JNICALL FN(LgGetCertInfoRCI##name##JNI)(JNIEnv *env, jobject self, jbyteArray der, jint len, jintArray err) \
	{ return rci_field(env, der, len, err, tag, "LgGetCertInfoRCI" #name "JNI"); }

RCI(CorporateName, 0)
RCI(RegisteredNumber, 1)
RCI(CorporateAddress, 2)
RCI(RepresentativeDirectorName, 3)
RCI(RepresentativeDirectorTitle, 4)
RCI(RegistryOffice, 6)
