package com.quavolio.ebook.einkstore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavolio.ebook.einkstore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "orginal";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "@string/app_version";
}
