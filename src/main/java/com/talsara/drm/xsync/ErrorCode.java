/*
 * Error codes mirrored from the native DRM layer. E_DRM_MIN and E_DRM_ENUM_COUNT take their values
 * from native getters. Every constant between them takes the previous value plus one through the
 * SwigNext counter, so declaration order fixes each code. swigToEnum turns a native int back into
 * a constant and throws for unknown values.
 */
package com.talsara.drm.xsync;

public enum ErrorCode {
  E_DRM_MIN(xsyncmoduleJNI.E_DRM_MIN_get()),
  /**
   * If E_DRM_MIN_get() returned m, this constant is m+1, and E_DRM_OK, 62 places after E_DRM_MIN,
   * is m+62. Inserting or reordering a constant shifts every later value.
   */
  E_DRM_INVALID_RANGE,
  E_DRM_FILE_INVALID_NAME,
  E_DRM_INVALID_HEADER,
  E_DRM_IO_ERR,
  E_DRM_NOT_A_DRM_CONTENT,
  E_DRM_NO_SPACE,
  E_DRM_IO_PERMISSION_DENIED,
  E_DRM_DB_BUSY,
  E_DRM_DB_NOT_READABLE,
  E_DRM_NOT_READABLE,
  E_DRM_INVALID_DOMAIN,
  E_DRM_INVALID_CID,
  E_DRM_DB_INIT_ERR,
  E_DRM_INVALID_ARG,
  E_DRM_INVALID_CONTEXT,
  E_DRM_FILE_INVALID_META,
  E_DRM_OPEN_FAIL,
  E_DRM_ZIP_ENTRY_DIR_WRONG_ACCESS,
  E_DRM_ZIP_ENTRY_NAME_LEN_MAX_LIMIT,
  E_DRM_ZIP_ENTRY_NOT_FOUND,
  E_DRM_ZIP_INSTANCE_IS_NULL,
  E_DRM_LIC_INVALID_FORM,
  E_DRM_LIC_SRV_INTERNAL_ERR,
  E_DRM_IO_INTERRUPTED,
  E_DRM_ZIP_VERSION_ERR,
  E_DRM_ZIP_BUF_ERR,
  E_DRM_ZIP_MEM_ERR,
  E_DRM_ZIP_DATA_ERR,
  E_DRM_ZIP_STREAM_ERR,
  E_DRM_ZIP_CRC_ERR,
  E_DRM_ZIP_INTERNAL_ERR,
  E_DRM_END_OF_LIST,
  E_DRM_ZIP_INVALID_FILE,
  E_DRM_NOT_SUPPORTED,
  E_DRM_ZIP_INVALID_ARG,
  E_DRM_ZIP_NEED_RANDOMACCESS_PREPARED,
  E_DRM_NOT_IMPLEMENTED,
  E_DRM_DB_SET_PATH_ERR,
  E_DRM_DB_OPEN_ERR,
  E_DRM_SVR_ADD_HANDLER_ERR,
  E_DRM_SRV_NO_HANDLER_ERR,
  E_DRM_SRV_ALREADY_STARTED,
  E_DRM_SRV_BIND_ERR,
  E_DRM_SRV_NO_MATCHED_STATE,
  E_DRM_FILE_NO_FILE_EXISTS,
  E_DRM_SESSION_CLOSE_ERR,
  E_DRM_SESSION_DLMANAGER_INIT_FAILED,
  E_DRM_SESSION_DLMANAGER_DOWNLOAD_FAILED,
  E_DRM_SESSION_LICENSE_INSTALL_FAILED,
  E_DRM_SESSION_GET_LICENSE_FAILED,
  E_DRM_SRV_HTTP_NOT_YET_SUPPORTED,
  E_DRM_SRV_NO_MATCHED_URL_SCHEME,
  E_DRM_SRV_INVALID_ARG,
  E_DRM_SRV_ADD_SESSION_HDR_FAILED,
  E_DRM_SRV_STOPPED,
  E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT,
  E_DRM_SESSION_LICENSE_PARSING_FAILED,
  E_DRM_LICENSE_INVALID_DOMAIN,
  E_DRM_LICENSE_RESPONSE_PARSING_FAILED,
  E_DRM_LICENSE_NOT_BASE64_ENCODED,
  E_DRM_FAIL,
  E_DRM_OK,
  E_DRM_ENUM_COUNT(xsyncmoduleJNI.E_DRM_ENUM_COUNT_get());

  public final int swigValue() {
    return swigValue;
  }

  public static ErrorCode swigToEnum(int swigValue) {
    ErrorCode[] swigValues = ErrorCode.class.getEnumConstants();
    // The index shortcut only hits when a value equals its ordinal, which here needs E_DRM_MIN to
    // be 0. Other values, including negatives, fall through to the linear scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ErrorCode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ErrorCode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ErrorCode() {
    // Takes the current counter, then advances it for the next constant.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ErrorCode(int swigValue) {
    this.swigValue = swigValue;
    // Resetting the counter lets the following no-argument constants continue from this explicit
    // value.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ErrorCode(ErrorCode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Enum constructors may not read the enum's own static fields, so the running counter lives in
   * this nested class.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
