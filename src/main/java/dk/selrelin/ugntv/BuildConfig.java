package dk.selrelin.ugntv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dk.selrelin.ugntv";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.7";
  public static final int VERSION_CODE = 8;
}
