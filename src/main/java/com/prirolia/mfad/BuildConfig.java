package com.prirolia.mfad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.prirolia.mfad";
  public static final String BUILD_TYPE = "debug";
}
