package com.zalmevio.air.android.dependencies;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.zalmevio.air.android.dependencies";
  public static final String BUILD_TYPE = "debug";
}
