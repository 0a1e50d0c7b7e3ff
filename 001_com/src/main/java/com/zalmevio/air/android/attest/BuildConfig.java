package com.zalmevio.air.android.attest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.zalmevio.air.android.attest";
  public static final String BUILD_TYPE = "debug";
}
