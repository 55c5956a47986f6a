package com.beldarix.beldarix2015;

import java.util.Date;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.beldarix.guidaastafantapazz2014_15";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodGoogle";
  public static final String FLAVOR_provider = "google";
  public static final String FLAVOR_version = "prod";
  public static final int VERSION_CODE = 2024051500;
  public static final String VERSION_NAME = "11.3.2";
  public static final boolean FP_NATIONS = false;
  public static final boolean NEXT_14 = true;
  public static final String PROVIDER = "google";
  public static final java.util.Date BUILD_TIME =
      new java.util.Date(1715752941979L);
}
