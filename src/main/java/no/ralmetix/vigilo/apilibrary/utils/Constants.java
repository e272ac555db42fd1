/*
 * Shared string constants: separator and empty-string literals, two crypto configuration strings,
 * the shared-preferences file name, a 24-hour timestamp pattern and the UTF-8 charset name.
 */
package no.ralmetix.vigilo.apilibrary.utils;

public final class Constants
{
    public static final String BLANK_SPACE = " ";
    public static final String UNDERLINE = "_";
    public static final String EMPTY = "";

    public static final String SECURE_KEY = "YOUR_SECURE_KEY";
    public static final String PARAMETER_SPEC_STRING = "YOUR_PARAMETER_SPEC_STRING";
    public static final String SHARE_PREFERENCES_NAME = "VigiloSharePreferences";

    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String UTF_8 = "UTF-8";
}
