package com.alrelix.logistic;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alrelix.logistic";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.16";
  public static final int VERSION_CODE = 2013;
}
