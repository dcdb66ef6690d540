package br.com.ralmetor;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.ralmetor";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "3.3.4";
  public static final boolean REPORT_CRASHES = true;
  public static final boolean USE_LOG = false;
}
