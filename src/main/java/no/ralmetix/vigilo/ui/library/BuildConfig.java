package no.ralmetix.vigilo.ui.library;

public final class BuildConfig
{
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "no.ralmetix.vigilo.ui.library";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 139;
    public static final String VERSION_NAME = "0.1.119";
}
