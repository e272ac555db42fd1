package no.ralmetix.vigilo.api.library;

/**
 * Provides localization capabilities.
 *
 * @hide
 */
public final class R {
    /**
     * Localization class.
     *
     * @hide
     */
    public static final class string {

        /** String resource identifier. */
        public static final int absent_alert_message = 0x7f070041;

        /** String resource identifier. */
        public static final int absent_error_already_absence = 0x7f070043;
        /** String resource identifier. */
        public static final int absent_error_already_checkin = 0x7f070044;
        /** String resource identifier. */
        public static final int absent_error_fail_vacation = 0x7f070045;
        /** String resource identifier. */
        public static final int absent_error_register_vacation_before = 0x7f070047;

        /** String resource identifier. */
        public static final int language = 0x7f070062;
    }
}
