/*
 * Pairs each absence-registration failure with a fixed negative integer code, which callers read
 * through toCode to compare or report it.
 */
package no.ralmetix.vigilo.api.library.models.enums;

/**
 * @brief Exception type.
 */
public enum AbsenceExceptionType {
    ABSENCE_EXCEPTION_TYPE_ALREADY_ABSENCE                  (-32099), // Already absence registered.
    ABSENCE_EXCEPTION_TYPE_ALREADY_CHECKIN                  (-32098), // Already checkin registered.
    ABSENCE_EXCEPTION_TYPE_OUTSIDE_VACATION_PERIOD          (-32095), // Outside vacation period.
    ABSENCE_EXCEPTION_TYPE_REGISTRER_VACATION_BEFORE        (-32096); // Vacation need to be registered before day.
    /**
     * Set once per constant from the constructor argument, and each constant has its own distinct
     * value.
     */
    private final int code;
    private AbsenceExceptionType(int value) {
        code = value;
    }
    public int toCode() {
        return code;
    }
}
