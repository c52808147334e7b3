package com.mitatia.app4403024;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
}
