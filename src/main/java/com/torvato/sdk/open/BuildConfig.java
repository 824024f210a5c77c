package com.torvato.sdk.open;

import com.torvato.open.utils.IiCc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = IiCc.ee("");
  public static final String BUILD_TYPE = IiCc.ee("");
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 364;
  public static final String VERSION_NAME = IiCc.ee("");
  public static final String buildConfig = IiCc.ee("");
}
