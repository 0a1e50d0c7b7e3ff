package air.com.pipastudios.release.praiabingo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "air.com.pipastudios.release.praiabingo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "36.03.15";
  public static final int VERSION_CODE = 36003015;
}
