package com.beldario.metro.app;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
