package com.velvino.baby.piano.games;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velvino.baby.piano.games";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vivo";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.1";
  // Field from product flavor: vivo
  public static final String STORE_TYPE = "vivo";
}
