package com.lanbevia.runaengine.epub;

/**
 * Fields start as empty strings so callers can call string methods without null checks.
 */
class ManifestItem {
  public String id = "";
  public String href = "";
  public String mediaType = "";
  public String properties = "";
}
