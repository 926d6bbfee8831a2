package com.oblatix.sdk.videotalk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.oblatix.sdk.videotalk";
  public static final String BUILD_TYPE = "debug";
}
