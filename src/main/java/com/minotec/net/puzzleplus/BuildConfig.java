package com.minotec.net.puzzleplus;

/** Build constants; the release is the "full" flavor built as the "full" build type. */
public final class BuildConfig {
  public static final String FLAVOR = "full";
  public static final String BUILD_TYPE = "full";
}
