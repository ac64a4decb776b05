/*
 * Stores a root file's path and media type, defaulting to an empty path and the OEBPS package type
 * until set replaces both.
 */
package com.lanbevia.runaengine.epub;

class RootFile {
  private String fullPath = "";
  private BDBePubMimeType mediaType = BDBePubMimeType.OEBPS_PACKAGE;
  
  RootFile() {
    fullPath = "";
    mediaType = BDBePubMimeType.OEBPS_PACKAGE;
  }
  
  public String getFullPath() {
    return fullPath;
  }
  
  public void set(String fullPath, String mediaType) {
    this.fullPath = fullPath;
    // Converts the raw media type string through Find.
    this.mediaType = BDBePubMimeType.Find(mediaType);
  }
  
  public BDBePubMimeType getMediaType() {
    return mediaType;
  }
}
