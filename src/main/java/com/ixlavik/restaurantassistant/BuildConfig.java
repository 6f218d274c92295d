package com.ixlavik.restaurantassistant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ninestar.jinfuyun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jinfuyun";
  public static final int VERSION_CODE = 2019031210;
  public static final String VERSION_NAME = "1.1.1";
}
