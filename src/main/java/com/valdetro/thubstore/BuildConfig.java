package com.valdetro.thubstore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
