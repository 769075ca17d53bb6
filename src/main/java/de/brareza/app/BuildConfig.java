package de.brareza.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.brareza.kiosk.app.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 1500112002;
  public static final String VERSION_NAME = "1.1.2";
}
