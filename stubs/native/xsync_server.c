/*
 * Stand-in for libxsync_server.so, the XSync 2.5 DRM server behind com.talsara.drm.xsync.xsyncmoduleJNI.
 * It holds no key, no licence store and no licence server: a file opens as a DRM zip with no licence,
 * a licence install is refused, and nothing of the content is handed out. No network is used.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>

#define F(name) Java_com_talsara_drm_xsync_xsyncmoduleJNI_##name

/* ErrorCode: E_DRM_MIN counts up to E_DRM_FAIL = -1, E_DRM_OK = 0. */
enum { E_DRM_MIN = -62, E_DRM_NOT_SUPPORTED = -28, E_DRM_FILE_NO_FILE_EXISTS = -17,
       E_DRM_SESSION_LICENSE_INSTALL_FAILED = -13, E_DRM_ZIP_ENTRY_NOT_FOUND = -42,
       E_DRM_FAIL = -1, E_DRM_OK = 0, E_DRM_ENUM_COUNT = 1 };
/* LicenseType values, in the order of xsyncmoduleJNI's getters. */
enum { LICENSE_TERM, LICENSE_TERM_NOT_YET_STARTED, LICENSE_EXPIRED, LICENSE_INVALID, LICENSE_INVALID_UID,
       LICENSE_INVALID_DOMAIN, LICENSE_INVALID_DEVICE_KEY, LICENSE_INVALID_VERSION, LICENSE_ROLLBACK,
       LICENSE_UNLIMITED, LICENSE_NO, LICENSE_INVALID_TERM, LICENSE_IS_NOT_DRM_FILE, LICENSE_ACQ_METHOD_NOT_CALLED };

typedef struct { int lastError; } Server;
typedef struct { Server *server; } DrmFile;
typedef struct { int type; } License;
typedef struct { int errCode; const char *result; const char *description; } Result;

#define PTR(T, p) ((T *)(intptr_t)(p))
#define JPTR(p) ((jlong)(intptr_t)(p))

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

/* constants */
#define CONST(name, value) JNIEXPORT jint JNICALL F(name##_1get)(JNIEnv *e, jclass c) { return value; }
CONST(LICENSE_1TERM, LICENSE_TERM)
CONST(LICENSE_1TERM_1NOT_1YET_1STARTED, LICENSE_TERM_NOT_YET_STARTED)
CONST(LICENSE_1EXPIRED, LICENSE_EXPIRED)
CONST(LICENSE_1INVALID, LICENSE_INVALID)
CONST(LICENSE_1INVALID_1UID, LICENSE_INVALID_UID)
CONST(LICENSE_1INVALID_1DOMAIN, LICENSE_INVALID_DOMAIN)
CONST(LICENSE_1INVALID_1DEVICE_1KEY, LICENSE_INVALID_DEVICE_KEY)
CONST(LICENSE_1INVALID_1VERSION, LICENSE_INVALID_VERSION)
CONST(LICENSE_1ROLLBACK, LICENSE_ROLLBACK)
CONST(LICENSE_1UNLIMITED, LICENSE_UNLIMITED)
CONST(LICENSE_1NO, LICENSE_NO)
CONST(LICENSE_1INVALID_1TERM, LICENSE_INVALID_TERM)
CONST(LICENSE_1IS_1NOT_1DRM_1FILE, LICENSE_IS_NOT_DRM_FILE)
CONST(LICENSE_1ACQ_1METHOD_1NOT_1CALLED, LICENSE_ACQ_METHOD_NOT_CALLED)
CONST(E_1DRM_1MIN, E_DRM_MIN)
CONST(E_1DRM_1ENUM_1COUNT, E_DRM_ENUM_COUNT)

/* one object per wrapper level: the upcasts hand the same pointer on */
JNIEXPORT jlong JNICALL F(DRMServer_1SWIGUpcast)(JNIEnv *e, jclass c, jlong p) { return p; }
JNIEXPORT jlong JNICALL F(DRMZipFile_1SWIGUpcast)(JNIEnv *e, jclass c, jlong p) { return p; }
JNIEXPORT jlong JNICALL F(DRMFile_1SWIGUpcast)(JNIEnv *e, jclass c, jlong p) { return p; }
JNIEXPORT void JNICALL F(delete_1NonCopyable)(JNIEnv *e, jclass c, jlong p) { free(PTR(void, p)); }
JNIEXPORT void JNICALL F(delete_1DRMFile)(JNIEnv *e, jclass c, jlong p) { free(PTR(void, p)); }
JNIEXPORT void JNICALL F(delete_1DRMZipFile)(JNIEnv *e, jclass c, jlong p) { free(PTR(void, p)); }

/* server */
JNIEXPORT jlong JNICALL F(new_1DRMServer_1_1SWIG_10)(JNIEnv *e, jclass c, jstring socketPath, jstring cachePath) {
    return JPTR(calloc(1, sizeof(Server)));
}
JNIEXPORT void JNICALL F(delete_1DRMServer)(JNIEnv *e, jclass c, jlong p) { free(PTR(void, p)); }
/* no time server is reached */
JNIEXPORT jboolean JNICALL F(DRMServer_1SetTimeServer)(JNIEnv *e, jclass c, jlong p, jobject o, jstring url) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL F(DRMServer_1UpdateTime_1_1SWIG_10)(JNIEnv *e, jclass c, jlong p, jobject o) {
    PTR(Server, p)->lastError = E_DRM_NOT_SUPPORTED;
    return JNI_FALSE;
}
JNIEXPORT void JNICALL F(DRMServer_1SetDeviceKey)(JNIEnv *e, jclass c, jlong p, jobject o, jstring key) {}
JNIEXPORT void JNICALL F(DRMServer_1SetUserID)(JNIEnv *e, jclass c, jlong p, jobject o, jstring id) {}
JNIEXPORT void JNICALL F(DRMServer_1SetTimeOut)(JNIEnv *e, jclass c, jlong p, jobject o, jint sec, jint usec) {}
JNIEXPORT jboolean JNICALL F(DRMServer_1IsDBOpened)(JNIEnv *e, jclass c, jlong p, jobject o) { return JNI_FALSE; }

/* a file that can be read opens as a DRM zip; with no licence, nothing in it is handed out */
JNIEXPORT jlong JNICALL F(DRMServer_1OpenZipFile)(JNIEnv *env, jclass c, jlong p, jobject o, jstring path) {
    Server *server = PTR(Server, p);
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(cpath, "rb");
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (f == NULL) {
        server->lastError = E_DRM_FILE_NO_FILE_EXISTS;
        return 0;
    }
    fclose(f);
    DrmFile *file = calloc(1, sizeof(DrmFile));
    file->server = server;
    return JPTR(file);
}
JNIEXPORT jlong JNICALL F(DRMServer_1OpenFile)(JNIEnv *e, jclass c, jlong p, jobject o, jstring path) {
    PTR(Server, p)->lastError = E_DRM_NOT_SUPPORTED;
    return 0;
}
JNIEXPORT void JNICALL F(DRMServer_1CloseFile)(JNIEnv *e, jclass c, jlong p, jobject o, jlong f, jobject fo) { free(PTR(void, f)); }
JNIEXPORT jlong JNICALL F(DRMServer_1OpenSession_1_1SWIG_10)(JNIEnv *e, jclass c, jlong p, jobject o, jstring path, jstring pw) {
    PTR(Server, p)->lastError = E_DRM_NOT_SUPPORTED;
    return 0;
}
JNIEXPORT jlong JNICALL F(DRMServer_1OpenSession_1_1SWIG_11)(JNIEnv *e, jclass c, jlong p, jobject o, jlong f, jobject fo, jstring pw) {
    PTR(Server, p)->lastError = E_DRM_NOT_SUPPORTED;
    return 0;
}
JNIEXPORT void JNICALL F(DRMServer_1CloseSession)(JNIEnv *e, jclass c, jlong p, jobject o, jlong s, jobject so) { free(PTR(void, s)); }
JNIEXPORT jboolean JNICALL F(DRMServer_1Start)(JNIEnv *e, jclass c, jlong p, jobject o, jint port, jint maxPort) {
    PTR(Server, p)->lastError = E_DRM_NOT_SUPPORTED;
    return JNI_FALSE;
}
JNIEXPORT jint JNICALL F(DRMServer_1GetLastErrorCode)(JNIEnv *e, jclass c, jlong p, jobject o) { return PTR(Server, p)->lastError; }
JNIEXPORT jstring JNICALL F(DRMServer_1GetLastErrorString)(JNIEnv *env, jclass c, jlong p, jobject o) {
    int err = PTR(Server, p)->lastError;
    return str(env, err == E_DRM_OK ? "" : err == E_DRM_FILE_NO_FILE_EXISTS ? "no file" : "not supported");
}
/* State: Running 0, Stopped 1; the server never starts */
JNIEXPORT jint JNICALL F(DRMServer_1GetState)(JNIEnv *e, jclass c, jlong p, jobject o) { return 1; }

/* licences: none is held, an install is refused */
static jint getLicense(jlong l) { PTR(License, l)->type = LICENSE_NO; return E_DRM_OK; }
static jint installLicense(jlong f, jlong r) {
    Result *res = PTR(Result, r);
    res->errCode = E_DRM_SESSION_LICENSE_INSTALL_FAILED;
    res->result = "refused";
    res->description = "no licence server";
    return E_DRM_SESSION_LICENSE_INSTALL_FAILED;
}
JNIEXPORT jint JNICALL F(DRMZipFile_1GetLicense)(JNIEnv *e, jclass c, jlong f, jobject fo, jlong l, jobject lo) { return getLicense(l); }
JNIEXPORT jint JNICALL F(DRMFile_1GetLicense)(JNIEnv *e, jclass c, jlong f, jobject fo, jlong l, jobject lo) { return getLicense(l); }
JNIEXPORT jint JNICALL F(DRMZipFile_1InstallLicense_1_1SWIG_10)(JNIEnv *e, jclass c, jlong f, jobject fo, jlong r, jobject ro, jstring t) { return installLicense(f, r); }
JNIEXPORT jint JNICALL F(DRMFile_1InstallLicense_1_1SWIG_10)(JNIEnv *e, jclass c, jlong f, jobject fo, jlong r, jobject ro, jstring t) { return installLicense(f, r); }
JNIEXPORT jboolean JNICALL F(DRMFile_1NeedReHeader)(JNIEnv *e, jclass c, jlong f, jobject fo) { return JNI_FALSE; }
JNIEXPORT jint JNICALL F(DRMZipFile_1ReHeader)(JNIEnv *e, jclass c, jlong f, jobject fo, jstring a, jstring b) { return E_DRM_NOT_SUPPORTED; }
JNIEXPORT jint JNICALL F(DRMZipFile_1getAllEntriesCounts)(JNIEnv *e, jclass c, jlong f, jobject fo) { return E_DRM_FAIL; }
JNIEXPORT jint JNICALL F(DRMZipFile_1getEntryNameList)(JNIEnv *e, jclass c, jlong f, jobject fo, jobjectArray names) { return E_DRM_FAIL; }
JNIEXPORT jint JNICALL F(DRMZipFile_1getUncompSizeOfEntry_1_1SWIG_10)(JNIEnv *e, jclass c, jlong f, jobject fo, jstring n) { return 0; }
JNIEXPORT jint JNICALL F(DRMZipFile_1getEntryData_1_1SWIG_10)(JNIEnv *e, jclass c, jlong f, jobject fo, jstring n, jbyteArray d) { return E_DRM_ZIP_ENTRY_NOT_FOUND; }

JNIEXPORT jlong JNICALL F(new_1LicenseData)(JNIEnv *e, jclass c) {
    License *l = calloc(1, sizeof(License));
    l->type = LICENSE_ACQ_METHOD_NOT_CALLED;
    return JPTR(l);
}
JNIEXPORT void JNICALL F(delete_1LicenseData)(JNIEnv *e, jclass c, jlong l) { free(PTR(void, l)); }
JNIEXPORT jint JNICALL F(LicenseData_1LicenseType_1get)(JNIEnv *e, jclass c, jlong l, jobject lo) { return PTR(License, l)->type; }
JNIEXPORT jstring JNICALL F(LicenseData_1CID_1get)(JNIEnv *env, jclass c, jlong l, jobject lo) { return str(env, ""); }
JNIEXPORT jstring JNICALL F(LicenseData_1UID_1get)(JNIEnv *env, jclass c, jlong l, jobject lo) { return str(env, ""); }
JNIEXPORT jstring JNICALL F(LicenseData_1DeviceKey_1get)(JNIEnv *env, jclass c, jlong l, jobject lo) { return str(env, ""); }
JNIEXPORT jstring JNICALL F(LicenseData_1Domain_1get)(JNIEnv *env, jclass c, jlong l, jobject lo) { return str(env, ""); }
JNIEXPORT jstring JNICALL F(LicenseData_1StartDate_1get)(JNIEnv *env, jclass c, jlong l, jobject lo) { return str(env, ""); }
JNIEXPORT jstring JNICALL F(LicenseData_1EndDate_1get)(JNIEnv *env, jclass c, jlong l, jobject lo) { return str(env, ""); }

JNIEXPORT jlong JNICALL F(new_1LicenseResult)(JNIEnv *e, jclass c) { return JPTR(calloc(1, sizeof(Result))); }
JNIEXPORT void JNICALL F(delete_1LicenseResult)(JNIEnv *e, jclass c, jlong r) { free(PTR(void, r)); }
JNIEXPORT jint JNICALL F(LicenseResult_1errCode_1get)(JNIEnv *e, jclass c, jlong r, jobject ro) { return PTR(Result, r)->errCode; }
JNIEXPORT jstring JNICALL F(LicenseResult_1Result_1get)(JNIEnv *env, jclass c, jlong r, jobject ro) {
    const char *s = PTR(Result, r)->result;
    return str(env, s ? s : "");
}
JNIEXPORT jstring JNICALL F(LicenseResult_1Description_1get)(JNIEnv *env, jclass c, jlong r, jobject ro) {
    const char *s = PTR(Result, r)->description;
    return str(env, s ? s : "");
}
