/*
 * Stand-in for libundrmclient.so, the DRM client behind com.lanbevia.UnDrmHelper and
 * UnDrmAuthHelper (drmType 1). It holds no key and reaches no licence server: every call that
 * needs a licence (auth, book init, renewal, content) is refused with an error code, and no
 * content is handed out. GetEncInfo has no vendor key to encrypt with and hands the id back as given.
 */
#include <jni.h>

/* the client's error family (0xC112xxxx); 0 is success */
#define UNDRM_E_REFUSED ((jlong) 0xC1120001L)

#define H(name) Java_com_lanbevia_UnDrmHelper_##name
#define A(name) Java_com_lanbevia_UnDrmAuthHelper_##name

JNIEXPORT jlong JNICALL H(startDrmProcessEx)(JNIEnv *e, jobject o) { return UNDRM_E_REFUSED; }
JNIEXPORT jlong JNICALL H(startDrmProcess)(JNIEnv *e, jobject o) { return UNDRM_E_REFUSED; }
JNIEXPORT jlong JNICALL H(initBook)(JNIEnv *e, jobject o, jstring path, jstring key, jboolean forced, jboolean reEncrypt) { return UNDRM_E_REFUSED; }
JNIEXPORT jlong JNICALL H(IsReadable)(JNIEnv *e, jobject o, jstring path, jstring key, jboolean readable) { return UNDRM_E_REFUSED; }
JNIEXPORT jlong JNICALL H(reNewAuthDRMProcess)(JNIEnv *e, jobject o, jstring deviceId) { return UNDRM_E_REFUSED; }
/* nothing was initialised, so nothing is left to release */
JNIEXPORT jlong JNICALL H(unInitBook)(JNIEnv *e, jobject o, jstring path, jstring key, jboolean forced) { return 0; }
JNIEXPORT jbyteArray JNICALL H(getFileContent)(JNIEnv *e, jobject o, jstring path) { return NULL; }
JNIEXPORT jstring JNICALL H(GetEncInfo)(JNIEnv *e, jobject o, jstring data) { return data; }

JNIEXPORT jlong JNICALL A(setDRMDownloadfilepath)(JNIEnv *e, jobject o, jstring path) { return 0; }
JNIEXPORT jlong JNICALL A(initDRMProcess)(JNIEnv *e, jobject o) { return UNDRM_E_REFUSED; }
JNIEXPORT jlong JNICALL A(startAuthDRMProcess)(JNIEnv *e, jobject o, jstring deviceId) { return UNDRM_E_REFUSED; }
JNIEXPORT jlong JNICALL A(reNewAuthDRMProcess)(JNIEnv *e, jobject o, jstring deviceId) { return UNDRM_E_REFUSED; }
