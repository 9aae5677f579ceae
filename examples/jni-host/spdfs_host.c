/*
 * Example of a native host program for JniSPDFSSignJ and JniSPDFSInfoJ: it starts a JVM, signs a PDF
 * through JniSPDFSSignPdf and prints the code (or that it threw), then reads the signature information
 * of the output through JniSPDFSInfoPdf and prints each record.
 *
 * Build and run from the repo root:
 *   gcc -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o target/spdfs_host examples/jni-host/spdfs_host.c \
 *       -L"$JAVA_HOME/lib/server" -ljvm -Wl,-rpath,"$JAVA_HOME/lib/server"
 *   CP=target/spdfs.jar:$(find target/lib -name '*.jar' | paste -sd: -)
 *   target/spdfs_host "$CP" password conf/sample.pdf pki/slot.p12 target/signed.pdf
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Describes and clears a pending Java exception; returns 1 if there was one. */
static int check(JNIEnv *env, const char *where)
{
    if (!(*env)->ExceptionCheck(env)) {
        return 0;
    }
    fprintf(stderr, "%s: Java exception\n", where);
    (*env)->ExceptionDescribe(env);
    return 1;
}

static const char *field_str(JNIEnv *env, jobject o, jclass c, const char *name, char *buf, size_t len)
{
    jstring s = (jstring)(*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"));
    buf[0] = '\0';
    if (s != NULL) {
        const char *u = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, len, "%s", u);
        (*env)->ReleaseStringUTFChars(env, s, u);
    }
    return buf;
}

int main(int argc, char **argv)
{
    if (argc != 6) {
        fprintf(stderr, "usage: %s CLASSPATH PIN IN.pdf PKCS12 OUT.pdf\n", argv[0]);
        return 2;
    }
    char *cp = malloc(strlen(argv[1]) + 32);
    sprintf(cp, "-Djava.class.path=%s", argv[1]);   /* an entry must contain "spdfs.jar" */
    JavaVMOption opt[] = {{cp, NULL}};
    JavaVMInitArgs args = {JNI_VERSION_1_8, 1, opt, JNI_FALSE};
    JavaVM *vm;
    JNIEnv *env;
    if (JNI_CreateJavaVM(&vm, (void **)&env, &args) != JNI_OK) {
        fprintf(stderr, "JNI_CreateJavaVM failed\n");
        return 1;
    }

    jclass sign = (*env)->FindClass(env, "JniSPDFSSignJ");
    if (check(env, "FindClass JniSPDFSSignJ")) return 1;
    jmethodID sm = (*env)->GetStaticMethodID(env, sign, "JniSPDFSSignPdf",
        "(Ljava/lang/String;ILjava/lang/String;JJJJLjava/lang/String;Ljava/lang/String;)J");
    if (check(env, "GetStaticMethodID JniSPDFSSignPdf")) return 1;
    jlong rc = (*env)->CallStaticLongMethod(env, sign, sm, (*env)->NewStringUTF(env, argv[2]), (jint)0,
        (*env)->NewStringUTF(env, argv[3]), (jlong)20, (jlong)20, (jlong)80, (jlong)50,
        (*env)->NewStringUTF(env, argv[4]), (*env)->NewStringUTF(env, argv[5]));
    if (check(env, "JniSPDFSSignPdf"))
        printf("sign: threw an exception\n");
    else
        printf("sign: 0x%llx\n", (unsigned long long)rc);

    jclass info = (*env)->FindClass(env, "JniSPDFSInfoJ");
    if (check(env, "FindClass JniSPDFSInfoJ")) return 1;
    jmethodID im = (*env)->GetStaticMethodID(env, info, "JniSPDFSInfoPdf", "(Ljava/lang/String;J)[LJniSPDFSInfoData;");
    if (check(env, "GetStaticMethodID JniSPDFSInfoPdf")) return 1;
    jobjectArray recs = (jobjectArray)(*env)->CallStaticObjectMethod(env, info, im,
        (*env)->NewStringUTF(env, argv[5]), (jlong)0);
    if (check(env, "JniSPDFSInfoPdf") || recs == NULL) return 1;

    jclass data = (*env)->FindClass(env, "JniSPDFSInfoData");
    jsize n = (*env)->GetArrayLength(env, recs);
    for (jsize i = 0; i < n; i++) {
        jobject r = (*env)->GetObjectArrayElement(env, recs, i);
        char name[32], subject[512], issuer[512], person[256], place[256], reason[256];
        printf("sig %d: statusCD=0x%llx codes=", (int)i,
            (unsigned long long)(*env)->GetLongField(env, r, (*env)->GetFieldID(env, data, "pdfstatusCD", "J")));
        for (int k = 1; k <= 10; k++) {
            snprintf(name, sizeof name, "pdfstatusCode%d", k);
            printf("%s0x%llx", k > 1 ? "," : "",
                (unsigned long long)(*env)->GetLongField(env, r, (*env)->GetFieldID(env, data, name, "J")));
        }
        printf(" subject=%s issuer=%s person=%s place=%s reason=%s\n",
            field_str(env, r, data, "certSubject", subject, sizeof subject),
            field_str(env, r, data, "certIssure", issuer, sizeof issuer),
            field_str(env, r, data, "pdfSigPerson", person, sizeof person),
            field_str(env, r, data, "pdfSigPlace", place, sizeof place),
            field_str(env, r, data, "pdfSigReason", reason, sizeof reason));
    }
    (*vm)->DestroyJavaVM(vm);
    free(cp);
    return 0;
}
