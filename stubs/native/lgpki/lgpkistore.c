/* Stand-in for the native library mdisJNI_LgpkiStore (class LgpkiStore): HDD folder, PKCS#12 file and an IC card read from a folder, on OpenSSL. */
#include "lgpki_core.h"

#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <openssl/err.h>
#include <openssl/pem.h>
#include <openssl/pkcs12.h>
#include <openssl/rand.h>

#define FN(name) Java_jp_co_obtezo_lgpki_LgpkiStore_##name
#define PIN_ITER 10000

/* <folder>/name: HDD <path>/<user>; the IC card stand-in <path>, or $HOME/.lgpki/icc when the path is empty. */
static void store_path(const lg_storeinfo *si, const char *name, char *out)
{
	const char *home = getenv("HOME");
	if (si->type != LG_STORE_ICC)
		snprintf(out, PATH_MAX, "%s/%s/%s", si->path, si->user, name);
	else if (si->path[0] != '\0')
		snprintf(out, PATH_MAX, "%s/%s", si->path, name);
	else
		snprintf(out, PATH_MAX, "%s/.lgpki/icc/%s", home ? home : ".", name);
}

static FILE *store_open(const lg_storeinfo *si, const char *name, const char *mode)
{
	char p[PATH_MAX];
	store_path(si, name, p);
	return fopen(p, mode);
}

static void hex(char *out, const unsigned char *b, int n)
{
	for (int i = 0; i < n; i++)
		sprintf(out + 2 * i, "%02x", b[i]);
}

/* The pin file: pbkdf2-sha256:<iter>:<salt hex>:<hash hex>. */
static int write_pin(const lg_storeinfo *si, const char *pin)
{
	unsigned char salt[16], hash[32];
	char salthex[33], hashhex[65];
	FILE *f;
	int ok;
	if (RAND_bytes(salt, sizeof salt) != 1
	    || !PKCS5_PBKDF2_HMAC(pin, strlen(pin), salt, sizeof salt, PIN_ITER, EVP_sha256(), sizeof hash, hash))
		return E_LGPKI_JNI_MEMORY;
	hex(salthex, salt, sizeof salt);
	hex(hashhex, hash, sizeof hash);
	f = store_open(si, "pin", "w");
	ok = f != NULL && fprintf(f, "pbkdf2-sha256:%d:%s:%s\n", PIN_ITER, salthex, hashhex) > 0;
	if (f != NULL && fclose(f) != 0)
		ok = 0;
	return ok ? 0 : E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS;
}

/* 0 when the folder's pin file accepts pin; otherwise the code of a missing folder or store, or of a wrong PIN. */
static int check_pin(const lg_storeinfo *si, const char *pin)
{
	char salthex[33], want[65], got[65];
	unsigned char salt[16], hash[32];
	int iter = 0, n;
	struct stat st;
	FILE *f;
	if (si->type == LG_STORE_HDD && (stat(si->path, &st) != 0 || !S_ISDIR(st.st_mode)))
		return E_LGPKI_GPKIUTIL_EID_IER_FATAL_DIRECTORY_PATH;
	if ((f = store_open(si, "pin", "r")) == NULL)
		return si->type == LG_STORE_ICC ? E_LGPKI_GPKIUTIL_EID_IER_DEVICESTATUS : E_LGPKI_GPKIUTIL_EID_IER_NO_STORE;
	n = fscanf(f, "pbkdf2-sha256:%d:%32[0-9a-f]:%64[0-9a-f]", &iter, salthex, want);
	fclose(f);
	if (n != 3 || strlen(salthex) != 32)
		return E_LGPKI_GPKIUTIL_EID_IER_INVALID_DATA;
	for (int i = 0; i < 16; i++)
		sscanf(salthex + 2 * i, "%2hhx", &salt[i]);
	if (!PKCS5_PBKDF2_HMAC(pin, strlen(pin), salt, sizeof salt, iter, EVP_sha256(), sizeof hash, hash))
		return E_LGPKI_JNI_MEMORY;
	hex(got, hash, sizeof hash);
	return strcmp(got, want) == 0 ? 0 : E_LGPKI_GPKIUTIL_EID_IER_INVALID_PIN;
}

/* Adds x to the CA certificates unless it is there already; x is taken over. */
static void add_ca(lg_storeobj *o, X509 *x)
{
	for (int i = 0; i < sk_X509_num(o->ca); i++) {
		if (X509_cmp(sk_X509_value(o->ca, i), x) == 0) {
			X509_free(x);
			return;
		}
	}
	sk_X509_push(o->ca, x);
}

/* Loads key.pem (under the PIN), cert.pem and ca.pem of a folder store. */
static int load_folder(const lg_storeinfo *si, lg_storeobj *o)
{
	int code = 0;
	X509 *x;
	FILE *f;
	if ((f = store_open(si, "key.pem", "r")) != NULL) {
		if ((o->key = PEM_read_PrivateKey(f, NULL, NULL, si->pin)) == NULL)
			code = E_LGPKI_GPKIUTIL_EID_IER_INVALID_DATA;
		fclose(f);
	}
	if ((f = store_open(si, "cert.pem", "r")) != NULL) {
		o->cert = PEM_read_X509(f, NULL, NULL, NULL);
		fclose(f);
	}
	if ((f = store_open(si, "ca.pem", "r")) != NULL) {
		while ((x = PEM_read_X509(f, NULL, NULL, NULL)) != NULL)
			sk_X509_push(o->ca, x);
		fclose(f);
	}
	ERR_clear_error();
	return code;
}

/* Writes the object back to its folder: key.pem (PKCS#8, AES-256-CBC under pin), cert.pem, ca.pem. */
static int save_folder(const lg_storeinfo *si, const lg_storeobj *o, const char *pin)
{
	FILE *k = o->key != NULL ? store_open(si, "key.pem", "w") : NULL;
	FILE *c = o->cert != NULL ? store_open(si, "cert.pem", "w") : NULL;
	FILE *a = store_open(si, "ca.pem", "w");
	int ok = a != NULL
		&& (o->key == NULL || (k != NULL && PEM_write_PKCS8PrivateKey(k, o->key, EVP_aes_256_cbc(), NULL, 0, NULL, (void *)pin)))
		&& (o->cert == NULL || (c != NULL && PEM_write_X509(c, o->cert)));
	for (int i = 0; ok && i < sk_X509_num(o->ca); i++)
		ok = PEM_write_X509(a, sk_X509_value(o->ca, i));
	if (k != NULL && fclose(k) != 0)
		ok = 0;
	if (c != NULL && fclose(c) != 0)
		ok = 0;
	if (a != NULL && fclose(a) != 0)
		ok = 0;
	return ok ? 0 : E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS;
}

/* Opens a PKCS#12 file: key, certificate and the other certificates (added to *ca). */
static int load_p12(const char *path, const char *pass, EVP_PKEY **key, X509 **cert, STACK_OF(X509) **ca)
{
	int code = 0;
	BIO *in = lg_read_file(path, E_LGPKI_JNI_STORE_STORE_P12_NOT_EXIST, E_LGPKI_JNI_STORE_STORE_P12_CANNOT_OPEN,
			       E_LGPKI_JNI_STORE_STORE_P12_CANNOT_READ, &code);
	PKCS12 *p12 = in != NULL ? d2i_PKCS12_bio(in, NULL) : NULL;
	if (in != NULL && p12 == NULL)
		code = E_LGPKI_JNI_STORE_STORE_INVALID_FILE;
	else if (p12 != NULL && !PKCS12_parse(p12, pass, key, cert, ca))
		code = E_LGPKI_GPKIUTIL_EID_IER_INVALID_PIN;
	PKCS12_free(p12);
	BIO_free(in);
	ERR_clear_error();
	return code;
}

static void free_obj(lg_storeobj *o)
{
	if (o == NULL)
		return;
	EVP_PKEY_free(o->key);
	X509_free(o->cert);
	sk_X509_pop_free(o->ca, X509_free);
	free(o);
}

static void free_info(lg_storeinfo *si)
{
	if (si == NULL)
		return;
	free(si->path);
	free(si->user);
	if (si->pin != NULL)
		OPENSSL_cleanse(si->pin, strlen(si->pin));
	free(si->pin);
	free(si);
}

/* The store info and the logged-in object of two handles (object optional); 0 or the code of a bad handle. */
static int get_store(jint info, jint obj, lg_storeinfo **si, lg_storeobj **o)
{
	*si = lg_handle_get(info, LG_STOREINFO);
	if (o != NULL)
		*o = lg_handle_get(obj, LG_STOREOBJ);
	return *si != NULL && (o == NULL || *o != NULL) ? 0 : E_LGPKI_JNI_INVALID_PARAMETER;
}

JNIEXPORT jint JNICALL FN(storeInfoCreateJNI)(JNIEnv *env, jobject self, jint type, jstring path, jstring user,
					      jstring password, jintArray err)
{
	int code = 0, h = 0;
	lg_storeinfo *si = calloc(1, sizeof *si);
	if (si == NULL)
		code = E_LGPKI_JNI_MEMORY;
	else if (type < LG_STORE_HDD || type > LG_STORE_P12)
		code = E_LGPKI_JNI_STORE_UNSUPPORTED_STORE_TYPE;
	else if ((si->path = lg_jstr(env, path, &code)) != NULL && (si->user = lg_jstr(env, user, &code)) != NULL
		 && (si->pin = lg_jstr(env, password, &code)) != NULL) {
		si->type = type;
		if ((h = lg_handle_new(LG_STOREINFO, si)) == 0)
			code = E_LGPKI_JNI_MEMORY;
	}
	if (h == 0)
		free_info(si);
	lg_set_err(env, err, code, "storeInfoCreateJNI");
	return h;
}

JNIEXPORT void JNICALL FN(storeInfoDestroyJNI)(JNIEnv *env, jobject self, jint info, jintArray err)
{
	lg_storeinfo *si = lg_handle_take(info, LG_STOREINFO);
	free_info(si);
	lg_set_err(env, err, si != NULL ? 0 : E_LGPKI_JNI_INVALID_PARAMETER, "storeInfoDestroyJNI");
}

JNIEXPORT void JNICALL FN(strageCreateJNI)(JNIEnv *env, jobject self, jint info, jintArray err)
{
	lg_storeinfo *si;
	char dir[PATH_MAX];
	struct stat st;
	int code = get_store(info, 0, &si, NULL);
	if (code == 0) {
		store_path(si, "", dir);
		if (stat(si->path, &st) != 0 || !S_ISDIR(st.st_mode))
			code = E_LGPKI_GPKIUTIL_EID_IER_FATAL_DIRECTORY_PATH;
		else if (stat(dir, &st) == 0)
			code = E_LGPKI_GPKIUTIL_EID_IER_ALREADY_EXIST;
		else if (si->pin[0] == '\0')
			code = E_LGPKI_GPKIUTIL_EID_IER_INVALID_NEW_PIN;
		else if (mkdir(dir, 0700) != 0)
			code = E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS;
		else
			code = write_pin(si, si->pin);
	}
	lg_set_err(env, err, code, "strageCreateJNI");
}

JNIEXPORT void JNICALL FN(strageDestroyJNI)(JNIEnv *env, jobject self, jint info, jintArray err)
{
	static const char *files[] = { "key.pem", "cert.pem", "ca.pem", "pin", "" };
	lg_storeinfo *si;
	char p[PATH_MAX];
	int code = get_store(info, 0, &si, NULL);
	if (code == 0 && (code = check_pin(si, si->pin)) == 0) {
		for (int i = 0; i < 4; i++) {
			store_path(si, files[i], p);
			unlink(p);
		}
		store_path(si, files[4], p);
		if (rmdir(p) != 0)
			code = E_LGPKI_GPKIUTIL_EID_IER_FAIL_USERHDD_DESTROY;
	}
	lg_set_err(env, err, code, "strageDestroyJNI");
}

/* login: the PKCS#12 file opened with the PIN, or a folder store whose pin file accepts the PIN. */
JNIEXPORT jint JNICALL FN(storeObjectCreateJNI)(JNIEnv *env, jobject self, jint info, jintArray err)
{
	lg_storeinfo *si;
	lg_storeobj *o = NULL;
	int h = 0, code = get_store(info, 0, &si, NULL);
	if (code == 0 && ((o = calloc(1, sizeof *o)) == NULL || (o->ca = sk_X509_new_null()) == NULL))
		code = E_LGPKI_JNI_MEMORY;
	if (code == 0 && si->type == LG_STORE_P12)
		code = load_p12(si->path, si->pin, &o->key, &o->cert, &o->ca);
	else if (code == 0 && (code = check_pin(si, si->pin)) == 0)
		code = load_folder(si, o);
	if (code == 0 && (h = lg_handle_new(LG_STOREOBJ, o)) == 0)
		code = E_LGPKI_JNI_MEMORY;
	if (h == 0)
		free_obj(o);
	lg_set_err(env, err, code, "storeObjectCreateJNI");
	return h;
}

JNIEXPORT void JNICALL FN(storeObjectDestroyJNI)(JNIEnv *env, jobject self, jint info, jint obj, jintArray err)
{
	lg_storeobj *o = lg_handle_take(obj, LG_STOREOBJ);
	free_obj(o);
	lg_set_err(env, err, o != NULL ? 0 : E_LGPKI_JNI_INVALID_PARAMETER, "storeObjectDestroyJNI");
}

/* A folder store gets a new pin file and its key re-encrypted; a PKCS#12 file is rewritten under the new password. */
JNIEXPORT void JNICALL FN(changePinJNI)(JNIEnv *env, jobject self, jint info, jint obj, jstring newPassword, jintArray err)
{
	lg_storeinfo *si;
	lg_storeobj *o;
	char tmp[PATH_MAX];
	PKCS12 *p12;
	FILE *f;
	int ok, code = get_store(info, obj, &si, &o);
	char *pin = code == 0 ? lg_jstr(env, newPassword, &code) : NULL;
	if (pin != NULL && si->type != LG_STORE_P12) {
		if (pin[0] == '\0')
			code = E_LGPKI_GPKIUTIL_EID_IER_INVALID_NEW_PIN;
		else if ((code = save_folder(si, o, pin)) == 0)
			code = write_pin(si, pin);
	} else if (pin != NULL) {
		snprintf(tmp, sizeof tmp, "%s.tmp", si->path);
		p12 = PKCS12_create(pin, NULL, o->key, o->cert, o->ca, 0, 0, 0, 0, 0);
		f = p12 != NULL ? fopen(tmp, "wb") : NULL;
		ok = f != NULL && i2d_PKCS12_fp(f, p12);
		if (f != NULL && fclose(f) != 0)
			ok = 0;
		if (p12 == NULL)
			code = E_LGPKI_JNI_MEMORY;
		else if (!ok || rename(tmp, si->path) != 0)
			code = E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS;
		if (code != 0 && f != NULL)
			unlink(tmp);
		PKCS12_free(p12);
		ERR_clear_error();
	}
	if (pin != NULL)
		OPENSSL_cleanse(pin, strlen(pin));
	free(pin);
	lg_set_err(env, err, code, "changePinJNI");
}

JNIEXPORT void JNICALL FN(installP12JNI)(JNIEnv *env, jobject self, jint info, jint obj, jstring p12Path,
					 jstring p12Password, jintArray err)
{
	lg_storeinfo *si;
	lg_storeobj *o;
	EVP_PKEY *key = NULL;
	X509 *cert = NULL;
	STACK_OF(X509) *chain = NULL;
	int code = get_store(info, obj, &si, &o);
	char *path = code == 0 ? lg_jstr(env, p12Path, &code) : NULL;
	char *pass = path != NULL ? lg_jstr(env, p12Password, &code) : NULL;
	if (pass != NULL && (code = load_p12(path, pass, &key, &cert, &chain)) == 0) {
		EVP_PKEY_free(o->key);
		X509_free(o->cert);
		o->key = key;
		o->cert = cert;
		while (sk_X509_num(chain) > 0)
			add_ca(o, sk_X509_shift(chain));
		code = save_folder(si, o, si->pin);
	}
	sk_X509_free(chain);
	free(path);
	free(pass);
	lg_set_err(env, err, code, "installP12JNI");
}

/* PEM or DER: my certificate if it matches the key, otherwise one more CA certificate. */
JNIEXPORT void JNICALL FN(installCertJNI)(JNIEnv *env, jobject self, jint info, jint obj, jstring certPath, jintArray err)
{
	lg_storeinfo *si;
	lg_storeobj *o;
	BIO *in = NULL;
	X509 *x = NULL;
	char *data;
	const unsigned char *p;
	long n;
	int code = get_store(info, obj, &si, &o);
	char *path = code == 0 ? lg_jstr(env, certPath, &code) : NULL;
	if (path != NULL)
		in = lg_read_file(path, E_LGPKI_GPKIUTIL_EID_IER_INVALID_FILENAME, E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS,
				  E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS, &code);
	if (in != NULL) {
		n = BIO_get_mem_data(in, &data);
		p = (const unsigned char *)data;
		if ((x = d2i_X509(NULL, &p, n)) == NULL)
			x = PEM_read_bio_X509(in, NULL, NULL, NULL);
		if (x == NULL) {
			code = E_LGPKI_GPKIUTIL_EID_X509CER_DECODE;
		} else if (o->key != NULL && X509_check_private_key(x, o->key) == 1) {
			X509_free(o->cert);
			o->cert = x;
		} else {
			add_ca(o, x);
		}
		if (x != NULL)
			code = save_folder(si, o, si->pin);
		ERR_clear_error();
	}
	BIO_free(in);
	free(path);
	lg_set_err(env, err, code, "installCertJNI");
}

static jbyteArray cert_bytes(JNIEnv *env, X509 *x, int *code)
{
	unsigned char *der = NULL;
	int n = i2d_X509(x, &der);
	jbyteArray r = n > 0 ? lg_bytes(env, der, n) : NULL;
	if (r == NULL)
		*code = E_LGPKI_JNI_MEMORY;
	OPENSSL_free(der);
	return r;
}

JNIEXPORT jbyteArray JNICALL FN(getMyCertJNI)(JNIEnv *env, jobject self, jint info, jint obj, jintArray err)
{
	lg_storeinfo *si;
	lg_storeobj *o;
	jbyteArray r = NULL;
	int code = get_store(info, obj, &si, &o);
	if (code == 0 && o->cert != NULL)
		r = cert_bytes(env, o->cert, &code);
	lg_set_err(env, err, code, "getMyCertJNI");
	return r;
}

static int self_signed(X509 *x)
{
	return X509_NAME_cmp(X509_get_issuer_name(x), X509_get_subject_name(x)) == 0
		&& X509_verify(x, X509_get0_pubkey(x)) == 1;
}

/* Snapshot of the store's self-signed certificates (mine, then the CA certificates). */
JNIEXPORT jint JNICALL FN(selfSignCertCollectObjectCreateJNI)(JNIEnv *env, jobject self, jint info, jint obj, jintArray err)
{
	lg_storeinfo *si;
	lg_storeobj *o;
	lg_collect *c = NULL;
	int h = 0, code = get_store(info, obj, &si, &o);
	if (code == 0 && ((c = calloc(1, sizeof *c)) == NULL || (c->certs = sk_X509_new_null()) == NULL))
		code = E_LGPKI_JNI_MEMORY;
	for (int i = -1; code == 0 && i < sk_X509_num(o->ca); i++) {
		X509 *x = i < 0 ? o->cert : sk_X509_value(o->ca, i);
		if (x != NULL && self_signed(x) && (!X509_up_ref(x) || !sk_X509_push(c->certs, x)))
			code = E_LGPKI_JNI_MEMORY;
	}
	ERR_clear_error();
	if (code == 0 && (h = lg_handle_new(LG_COLLECT, c)) == 0)
		code = E_LGPKI_JNI_MEMORY;
	if (h == 0 && c != NULL) {
		sk_X509_pop_free(c->certs, X509_free);
		free(c);
	}
	lg_set_err(env, err, code, "selfSignCertCollectObjectCreateJNI");
	return h;
}

JNIEXPORT jbyteArray JNICALL FN(selfSignCertCollectObjectGetCertJNI)(JNIEnv *env, jobject self, jint collect, jintArray err)
{
	lg_collect *c = lg_handle_get(collect, LG_COLLECT);
	jbyteArray r = NULL;
	int code = c != NULL ? 0 : E_LGPKI_JNI_INVALID_PARAMETER;
	if (c != NULL && c->next < sk_X509_num(c->certs))
		r = cert_bytes(env, sk_X509_value(c->certs, c->next++), &code);
	lg_set_err(env, err, code, "selfSignCertCollectObjectGetCertJNI");
	return r;
}

JNIEXPORT void JNICALL FN(selfSignCertCollectObjectDestroyJNI)(JNIEnv *env, jobject self, jint collect, jintArray err)
{
	lg_collect *c = lg_handle_take(collect, LG_COLLECT);
	if (c != NULL) {
		sk_X509_pop_free(c->certs, X509_free);
		free(c);
	}
	lg_set_err(env, err, c != NULL ? 0 : E_LGPKI_JNI_INVALID_PARAMETER, "selfSignCertCollectObjectDestroyJNI");
}
