package com.zh.sdx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.konfulon.rental";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "blueApk";
  public static final int VERSION_CODE = 272;
  public static final String VERSION_NAME = "2.7.2";
}
