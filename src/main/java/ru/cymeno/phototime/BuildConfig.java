package ru.cymeno.phototime;

public final class BuildConfig {
  public static final String APPLICATION_ID = "ru.example.phototime";

  public static final String AD_BANNER_ID = "R-M-XXXXXXXX-1";

  public static final String AD_INTER_ID = "R-M-XXXXXXXX-2";

  public static final boolean NO_ADS = false;

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 12;

  public static final String VERSION_NAME = "0.7.5";
}
