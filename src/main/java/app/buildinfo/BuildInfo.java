/*
 * Holds constant build settings: the application id, a release build type with debug off, the
 * flavor, and the version code and name.
 */
package app.buildinfo;

public final class BuildInfo {
    public static final String APPLICATION_ID = "com.rallatix.gasp2pro";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "cn";
    public static final int VERSION_CODE = 353;
    public static final String VERSION_NAME = "2.9.72";
}
