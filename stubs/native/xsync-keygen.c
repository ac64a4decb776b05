/*
 * Stand-in for libxsync-keygen.so, the XSync 2.0 native part: KeyGenerator.generateKey,
 * XSyncCipher.cipherNative and XSync20APIJNI. It holds no vendor key: generateKey spreads the
 * device key it is given over the key size (so content made for the vendor's key does not decrypt),
 * cipherNative runs RC4 on the state table the Java side built, and no XSync 2.0 context is ever
 * opened, so the XSync20APIJNI calls refuse.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_talsara_xsync_core_KeyGenerator_generateKey(JNIEnv *env, jobject self, jbyteArray param, jint sz) {
    jsize n = param == NULL ? 0 : (*env)->GetArrayLength(env, param);
    if (n == 0 || sz <= 0) {
        return 1; /* invalid key size */
    }
    jbyte *in = (*env)->GetByteArrayElements(env, param, NULL);
    jbyteArray out = (*env)->NewByteArray(env, sz);
    jbyte *key = (*env)->GetByteArrayElements(env, out, NULL);
    for (jint i = 0; i < sz; i++) {
        key[i] = in[i % n];
    }
    (*env)->ReleaseByteArrayElements(env, out, key, 0);
    (*env)->ReleaseByteArrayElements(env, param, in, JNI_ABORT);
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "key", "[B");
    (*env)->SetObjectField(env, self, fid, out);
    return 0;
}

/* RC4: the key stream from the state table is xor-ed over the first dataSz bytes of data. */
JNIEXPORT void JNICALL Java_com_talsara_xsync_core_XSyncCipher_cipherNative(JNIEnv *env, jclass c, jbyteArray state, jint dataSz, jint cipherType, jbyteArray data) {
    jsize len = (*env)->GetArrayLength(env, data);
    if (dataSz > len) {
        dataSz = len;
    }
    jbyte *s = (*env)->GetByteArrayElements(env, state, NULL);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned char *S = (unsigned char *) s;
    int i = 0, j = 0;
    for (jint k = 0; k < dataSz; k++) {
        i = (i + 1) & 0xff;
        j = (j + S[i]) & 0xff;
        unsigned char t = S[i];
        S[i] = S[j];
        S[j] = t;
        d[k] ^= S[(S[i] + S[j]) & 0xff];
    }
    (*env)->ReleaseByteArrayElements(env, data, d, 0);
    (*env)->ReleaseByteArrayElements(env, state, s, 0);
}

/* XSync 2.0 contexts: none is ever opened here (handle 0), so each call reports failure. */
JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XSYNC_1Close(JNIEnv *env, jclass c, jlong ctx) { return -1; }
JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XSYNC_1GetLength(JNIEnv *env, jclass c, jlong ctx) { return -1; }
JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XSYNC_1fread(JNIEnv *env, jclass c, jlong ctx, jbyteArray buf, jint mode) { return -1; }
