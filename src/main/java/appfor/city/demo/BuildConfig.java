package appfor.city.demo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "appfor.city.sampletown";
  public static final String BUILD_TYPE = "oldRealse";
  public static final String FLAVOR = "sampletown";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "2.1.5-sampletown";
}
