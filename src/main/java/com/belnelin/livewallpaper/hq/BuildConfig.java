package com.belnelin.livewallpaper.hq;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meteorshower.livewallpaper.hq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "f012";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "10.0";
}
