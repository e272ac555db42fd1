/*
 * Shared string constants for a single space and for the empty string.
 */
package no.ralmetix.vigilo.api.library.utils;

/**
 * Every String constant which can be used throughout the code
 *
 */
public class Constants {

    public static final String BLANK_SPACE = " ";
    public static final String IS_EMPTY = "";
}
