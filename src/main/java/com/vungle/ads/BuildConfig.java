package com.vungle.ads;

/**
 * The build info class that gives details of build information
 */
public final class BuildConfig {
  /**
   * Constant that gives name of the library package
   */
  public static final String LIBRARY_PACKAGE_NAME = "com.vungle.ads";

  /**
   * Constant that gives partner name that places SDK call to omsdk
   */
  public static final String OMSDK_PARTNER_NAME = "Vungle";

  /**
   * Constant that gives SDK's Version code
   */
  public static final int VERSION_CODE = 70402;

  /**
   * Constant that gives SDK's Version name
   */
  public static final String VERSION_NAME = "7.4.2";

  /**
   * Constant that gives SDK's build type
   */
  public static final String BUILD_TYPE = "release";

  /**
   * Constant that tells whether SDK is in Debug mode or not
   */
  public static final boolean DEBUG = false;
}
