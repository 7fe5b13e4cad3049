package ch.torsatec.mdc.provider;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ch.torsatec.mdc.provider";
  public static final String BUILD_TYPE = "release";
  public static final String CONTENT_AUTHORITY_SUFFIX = "";
}
