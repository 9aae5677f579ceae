/* Stand-in for the native CRL checker SpdfsCrlCert: checks a CRL against a folder of CA certificates with libcrypto. */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <sys/stat.h>
#include <time.h>
#include <openssl/err.h>
#include <openssl/pem.h>
#include <openssl/x509.h>

static X509_CRL *read_crl(const char *path)
{
  X509_CRL *crl;
  BIO *b = BIO_new_file(path, "rb");

  if (b == NULL)
    return NULL;
  crl = d2i_X509_CRL_bio(b, NULL);
  if (crl == NULL && BIO_seek(b, 0) == 0)
    crl = PEM_read_bio_X509_CRL(b, NULL, NULL, NULL);
  BIO_free(b);
  return crl;
}

static X509 *read_cert(const char *path)
{
  X509 *cert;
  BIO *b = BIO_new_file(path, "rb");

  if (b == NULL)
    return NULL;
  cert = d2i_X509_bio(b, NULL);
  if (cert == NULL && BIO_seek(b, 0) == 0)
    cert = PEM_read_bio_X509(b, NULL, NULL, NULL);
  BIO_free(b);
  return cert;
}

/* 1 when a certificate of dir is named as the CRL's issuer and its key verifies the CRL. */
static int issuer_verifies(X509_CRL *crl, const char *dir)
{
  DIR *d = opendir(dir);
  struct dirent *e;
  struct stat st;
  char path[4096];
  X509 *cert;
  EVP_PKEY *key;
  int found = 0;

  if (d == NULL)
    return 0;
  while (!found && (e = readdir(d)) != NULL) {
    snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
    if (stat(path, &st) != 0 || !S_ISREG(st.st_mode) || (cert = read_cert(path)) == NULL)
      continue;
    key = X509_get0_pubkey(cert);
    found = X509_NAME_cmp(X509_get_subject_name(cert), X509_CRL_get_issuer(crl)) == 0
        && key != NULL && X509_CRL_verify(crl, key) == 1;
    X509_free(cert);
  }
  closedir(d);
  return found;
}

/* The time as local "yyyy/MM/dd HH:mm:ss". */
static jstring local_time(JNIEnv *env, const ASN1_TIME *t)
{
  struct tm tm;
  time_t secs;
  char buf[32];

  if (!ASN1_TIME_to_tm(t, &tm))
    return NULL;
  secs = timegm(&tm);
  localtime_r(&secs, &tm);
  strftime(buf, sizeof buf, "%Y/%m/%d %H:%M:%S", &tm);
  return (*env)->NewStringUTF(env, buf);
}

/* 0 with [0] = thisUpdate, [1] = nextUpdate; -1 CRL unreadable, -2 no issuer certificate verifies it, -4 no nextUpdate. */
JNIEXPORT jint JNICALL Java_jp_co_obtezo_mistyguard_spdfs_crl_SmtkCRLCert_SmtkCRLCertFile(JNIEnv *env, jclass cls,
    jstring jcrl, jstring jdir, jobjectArray dates)
{
  const char *crlPath = (*env)->GetStringUTFChars(env, jcrl, NULL);
  const char *dir = (*env)->GetStringUTFChars(env, jdir, NULL);
  X509_CRL *crl = read_crl(crlPath);
  int rc = -1;

  if (crl != NULL) {
    if (!issuer_verifies(crl, dir))
      rc = -2;
    else if (X509_CRL_get0_nextUpdate(crl) == NULL)
      rc = -4;
    else {
      rc = 0;
      (*env)->SetObjectArrayElement(env, dates, 0, local_time(env, X509_CRL_get0_lastUpdate(crl)));
      (*env)->SetObjectArrayElement(env, dates, 1, local_time(env, X509_CRL_get0_nextUpdate(crl)));
    }
    X509_CRL_free(crl);
  }
  ERR_clear_error();
  (*env)->ReleaseStringUTFChars(env, jcrl, crlPath);
  (*env)->ReleaseStringUTFChars(env, jdir, dir);
  return rc;
}
