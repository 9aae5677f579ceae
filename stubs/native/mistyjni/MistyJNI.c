/* Stand-in for the native MistyJNI device library: PKCS#12 files sign via OpenSSL, Memory holds one certificate, hardware refuses. */
#include <jni.h>

#include <iconv.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <openssl/evp.h>
#include <openssl/pkcs12.h>
#include <openssl/x509.h>
#include <openssl/x509_vfy.h>

#define HD_TYPE     0x301
#define FD_TYPE     0x302
#define IC_TYPE     0x303
#define MEMORY_TYPE 0x304
#define PKCS12_TYPE 0x306
#define HSM_TYPE    0x307

typedef struct {
	EVP_PKEY *key;             /* NULL for a Memory device */
	STACK_OF(X509) *certs;     /* leaf first, then the CA certificates */
	STACK_OF(X509) *trust;     /* certificates of the trust points added to this handle */
} device;

/* Handle h is slot h-1; 0 means "not loaded" on the Java side. The table grows as needed. */
static device **table;
static int table_size;
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

static void fail(JNIEnv *env, const char *fmt, ...)
{
	char msg[512];
	va_list ap;
	jclass cls;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	if ((*env)->ExceptionCheck(env))
		return;
	cls = (*env)->FindClass(env, "jp/co/obtezo/xml/provider/MistyProviderException");
	if (cls != NULL)
		(*env)->ThrowNew(env, cls, msg);
}

static void device_free(device *d)
{
	if (d == NULL)
		return;
	EVP_PKEY_free(d->key);
	sk_X509_pop_free(d->certs, X509_free);
	sk_X509_pop_free(d->trust, X509_free);
	free(d);
}

/* Looks up a handle and leaves the table locked on success; the caller unlocks. */
static device *lock_device(JNIEnv *env, jint h)
{
	pthread_mutex_lock(&table_lock);
	if (h >= 1 && h <= table_size && table[h - 1] != NULL)
		return table[h - 1];
	pthread_mutex_unlock(&table_lock);
	fail(env, "unknown device handle %d", (int)h);
	return NULL;
}

static unsigned char *copy_bytes(JNIEnv *env, jbyteArray a, int *len)
{
	unsigned char *p;
	*len = (*env)->GetArrayLength(env, a);
	p = malloc(*len + 1);
	(*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *)p);
	p[*len] = 0;
	return p;
}

static jbyteArray new_bytes(JNIEnv *env, const unsigned char *p, int len)
{
	jbyteArray a = (*env)->NewByteArray(env, len);
	if (a != NULL)
		(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)p);
	return a;
}

/* The Java side passes file paths in Shift_JIS; fopen needs the UTF-8 of this system. */
static char *sjis_to_utf8(const unsigned char *in, int len)
{
	size_t inleft = len, outleft = 3 * (size_t)len + 1;
	char *out = calloc(outleft, 1), *ip = (char *)in, *op = out;
	iconv_t cd = iconv_open("UTF-8", "CP932");
	if (cd == (iconv_t)-1 || iconv(cd, &ip, &inleft, &op, &outleft) == (size_t)-1) {
		free(out);
		out = NULL;
	}
	if (cd != (iconv_t)-1)
		iconv_close(cd);
	return out;
}

/*
 * Opens a device of the given type into a new device record, or throws and returns NULL.
 * HD is read as a PKCS#12 file like PKCS12: an assumption, since the real hard-disk key format
 * is not known here.
 */
static device *open_device(JNIEnv *env, jint type, jbyteArray info, jbyteArray pw)
{
	device *d;
	unsigned char *in, *pass;
	int inlen, passlen;
	if (info == NULL || pw == NULL) {
		fail(env, "invalid device parameter");
		return NULL;
	}
	if (type == FD_TYPE || type == IC_TYPE || type == HSM_TYPE) {
		fail(env, "device type 0x%x (hardware) is not available on this machine", (int)type);
		return NULL;
	}
	if (type != HD_TYPE && type != PKCS12_TYPE && type != MEMORY_TYPE) {
		fail(env, "unknown device type 0x%x", (int)type);
		return NULL;
	}
	d = calloc(1, sizeof *d);
	d->certs = sk_X509_new_null();
	d->trust = sk_X509_new_null();
	in = copy_bytes(env, info, &inlen);
	pass = copy_bytes(env, pw, &passlen);
	if (type == MEMORY_TYPE) {
		/* One certificate and no key; the password is not checked. */
		const unsigned char *p = in;
		X509 *x = d2i_X509(NULL, &p, inlen);
		if (x == NULL)
			fail(env, "memory device: not a DER certificate");
		else
			sk_X509_push(d->certs, x);
	} else {
		char *path = sjis_to_utf8(in, inlen);
		FILE *f = path ? fopen(path, "rb") : NULL;
		PKCS12 *p12 = f ? d2i_PKCS12_fp(f, NULL) : NULL;
		X509 *cert = NULL;
		STACK_OF(X509) *ca = NULL;
		if (path == NULL)
			fail(env, "device path is not valid Shift_JIS");
		else if (f == NULL)
			fail(env, "cannot open %s", path);
		else if (p12 == NULL)
			fail(env, "%s is not a PKCS#12 file", path);
		else if (!PKCS12_parse(p12, (char *)pass, &d->key, &cert, &ca) || d->key == NULL || cert == NULL)
			fail(env, "cannot open %s: wrong password or no key", path);
		else {
			sk_X509_push(d->certs, cert);
			cert = NULL;
			while (sk_X509_num(ca) > 0)
				sk_X509_push(d->certs, sk_X509_shift(ca));
		}
		X509_free(cert);
		sk_X509_pop_free(ca, X509_free);
		PKCS12_free(p12);
		if (f)
			fclose(f);
		free(path);
	}
	OPENSSL_cleanse(pass, passlen);
	free(pass);
	free(in);
	if ((*env)->ExceptionCheck(env)) {
		device_free(d);
		return NULL;
	}
	return d;
}

JNIEXPORT jint JNICALL Java_jp_co_obtezo_xml_provider_MistyJNI_JNIDeviceConnect(JNIEnv *env, jclass c,
		jint type, jbyteArray info, jbyteArray pw)
{
	int i;
	device *d = open_device(env, type, info, pw);
	if (d == NULL)
		return 0;
	pthread_mutex_lock(&table_lock);
	for (i = 0; i < table_size && table[i] != NULL; i++)
		;
	if (i == table_size) {
		int n = table_size ? 2 * table_size : 16;
		table = realloc(table, n * sizeof *table);
		memset(table + table_size, 0, (n - table_size) * sizeof *table);
		table_size = n;
	}
	table[i] = d;
	pthread_mutex_unlock(&table_lock);
	return i + 1;
}

JNIEXPORT void JNICALL Java_jp_co_obtezo_xml_provider_MistyJNI_JNIDeviceDisconnect(JNIEnv *env, jclass c, jint h)
{
	device *d = lock_device(env, h);
	if (d == NULL)
		return;
	table[h - 1] = NULL;
	pthread_mutex_unlock(&table_lock);
	device_free(d);
}

JNIEXPORT void JNICALL Java_jp_co_obtezo_xml_provider_MistyJNI_JNIAddTrust(JNIEnv *env, jclass c, jint h,
		jint type, jbyteArray info, jbyteArray pw)
{
	device *t = open_device(env, type, info, pw), *d;
	if (t == NULL)
		return;
	d = lock_device(env, h);
	if (d != NULL) {
		while (sk_X509_num(t->certs) > 0)
			sk_X509_push(d->trust, sk_X509_shift(t->certs));
		pthread_mutex_unlock(&table_lock);
	}
	device_free(t);
}

JNIEXPORT jbyteArray JNICALL Java_jp_co_obtezo_xml_provider_MistyJNI_JNIGetSign(JNIEnv *env, jclass c, jint h,
		jbyteArray data, jstring alg)
{
	const char *a = (*env)->GetStringUTFChars(env, alg, NULL);
	int known = strcmp(a, "RSA") == 0 || strcmp(a, "SHA1withRSA") == 0, len;
	unsigned char *in, *sig = NULL;
	size_t siglen = 0;
	jbyteArray out = NULL;
	EVP_MD_CTX *ctx;
	device *d;
	(*env)->ReleaseStringUTFChars(env, alg, a);
	if (!known) {
		fail(env, "unknown signature algorithm");
		return NULL;
	}
	if ((d = lock_device(env, h)) == NULL)
		return NULL;
	if (d->key == NULL || EVP_PKEY_get_base_id(d->key) != EVP_PKEY_RSA) {
		pthread_mutex_unlock(&table_lock);
		fail(env, "the device holds no RSA private key");
		return NULL;
	}
	in = copy_bytes(env, data, &len);
	ctx = EVP_MD_CTX_new();
	/* SHA-1 with RSA; OpenSSL's default RSA padding is PKCS#1 v1.5. */
	if (EVP_DigestSignInit(ctx, NULL, EVP_sha1(), NULL, d->key) == 1
			&& EVP_DigestSign(ctx, NULL, &siglen, in, len) == 1
			&& (sig = malloc(siglen)) != NULL
			&& EVP_DigestSign(ctx, sig, &siglen, in, len) == 1)
		out = new_bytes(env, sig, (int)siglen);
	pthread_mutex_unlock(&table_lock);
	EVP_MD_CTX_free(ctx);
	free(sig);
	free(in);
	if (out == NULL)
		fail(env, "signing failed");
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_jp_co_obtezo_xml_provider_MistyJNI_JNIGetX509(JNIEnv *env, jclass c, jint h, jint i)
{
	unsigned char *der = NULL;
	int len = -1;
	jbyteArray out = NULL;
	device *d = lock_device(env, h);
	if (d == NULL)
		return NULL;
	if (i >= 0 && i < sk_X509_num(d->certs))
		len = i2d_X509(sk_X509_value(d->certs, i), &der);
	pthread_mutex_unlock(&table_lock);
	if (len < 0)
		fail(env, "no certificate at index %d", (int)i);
	else
		out = new_bytes(env, der, len);
	OPENSSL_free(der);
	return out;
}

JNIEXPORT jint JNICALL Java_jp_co_obtezo_xml_provider_MistyJNI_JNIGetX509Length(JNIEnv *env, jclass c, jint h)
{
	int n;
	device *d = lock_device(env, h);
	if (d == NULL)
		return 0;
	n = sk_X509_num(d->certs);
	pthread_mutex_unlock(&table_lock);
	return n;
}

/*
 * Checks a certificate against every certificate of the device and of its trust points, any of
 * which may anchor the chain. There is no CRL source on this machine, so with the CRL option the
 * check cannot find a CRL and the result is false.
 */
JNIEXPORT jboolean JNICALL Java_jp_co_obtezo_xml_provider_MistyJNI_JNIVerifyCertificate(JNIEnv *env, jclass c,
		jint h, jbyteArray x509, jboolean crl)
{
	int len, i, ok = 0;
	unsigned char *in = copy_bytes(env, x509, &len);
	const unsigned char *p = in;
	X509 *cert = d2i_X509(NULL, &p, len);
	X509_STORE *store;
	X509_STORE_CTX *ctx;
	device *d;
	free(in);
	if (cert == NULL) {
		fail(env, "not a DER certificate");
		return JNI_FALSE;
	}
	if ((d = lock_device(env, h)) == NULL) {
		X509_free(cert);
		return JNI_FALSE;
	}
	store = X509_STORE_new();
	for (i = 0; i < sk_X509_num(d->certs); i++)
		X509_STORE_add_cert(store, sk_X509_value(d->certs, i));
	for (i = 0; i < sk_X509_num(d->trust); i++)
		X509_STORE_add_cert(store, sk_X509_value(d->trust, i));
	pthread_mutex_unlock(&table_lock);
	X509_STORE_set_flags(store, X509_V_FLAG_PARTIAL_CHAIN | (crl ? X509_V_FLAG_CRL_CHECK : 0));
	ctx = X509_STORE_CTX_new();
	if (X509_STORE_CTX_init(ctx, store, cert, NULL) == 1)
		ok = X509_verify_cert(ctx) == 1;
	X509_STORE_CTX_free(ctx);
	X509_STORE_free(store);
	X509_free(cert);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* x509 is the signer's certificate (DER); a mismatch throws, since the Java call returns nothing. */
JNIEXPORT void JNICALL Java_jp_co_obtezo_xml_provider_MistyJNI_JNIVerifySignature(JNIEnv *env, jclass c,
		jbyteArray plain, jbyteArray sig, jbyteArray x509, jstring alg)
{
	const char *a = (*env)->GetStringUTFChars(env, alg, NULL);
	int known = strcmp(a, "RSA") == 0 || strcmp(a, "SHA1withRSA") == 0, dlen, slen, clen, ok = 0;
	unsigned char *data, *s, *der;
	const unsigned char *p;
	X509 *cert;
	EVP_MD_CTX *ctx;
	(*env)->ReleaseStringUTFChars(env, alg, a);
	if (!known) {
		fail(env, "unknown signature algorithm");
		return;
	}
	der = copy_bytes(env, x509, &clen);
	p = der;
	cert = d2i_X509(NULL, &p, clen);
	free(der);
	if (cert == NULL) {
		fail(env, "not a DER certificate");
		return;
	}
	data = copy_bytes(env, plain, &dlen);
	s = copy_bytes(env, sig, &slen);
	ctx = EVP_MD_CTX_new();
	ok = EVP_DigestVerifyInit(ctx, NULL, EVP_sha1(), NULL, X509_get0_pubkey(cert)) == 1
		&& EVP_DigestVerify(ctx, s, slen, data, dlen) == 1;
	EVP_MD_CTX_free(ctx);
	X509_free(cert);
	free(data);
	free(s);
	if (!ok)
		fail(env, "signature verification failed");
}

/* The serial as ASCII decimal: an assumed format, since an HSM never connects here anyway. */
JNIEXPORT jbyteArray JNICALL Java_jp_co_obtezo_xml_provider_MistyJNI_JNIGetSerialInt(JNIEnv *env, jclass c, jint serial)
{
	char buf[16];
	int n = snprintf(buf, sizeof buf, "%d", (int)serial);
	return new_bytes(env, (unsigned char *)buf, n);
}
