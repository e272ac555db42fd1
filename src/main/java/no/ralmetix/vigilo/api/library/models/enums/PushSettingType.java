/*
 * Gives each push setting category two strings: a display name returned by toString and a prefixed
 * key returned by toKey.
 */
package no.ralmetix.vigilo.api.library.models.enums;

import java.io.Serializable;

public enum PushSettingType implements Serializable {

    PUSH_SETTING_TYPE_MESSAGES("messages", "vigilo_messages"), // Messages.
    PUSH_SETTING_TYPE_INCIDENTS("incidents", "vigilo_incidents"), // Incidents.
    PUSH_SETTING_TYPE_REPORTS("reports", "vigilo_reports"), // Reports.
    PUSH_SETTING_TYPE_FILES("files", "vigilo_files"); // Files.

    /**
     * Returned by toString, so string concatenation and logging show this short name instead of
     * the constant name.
     */
    private final String print;
    /**
     * Prefixed form of the display name, read only through toKey.
     */
    private final String key;

    PushSettingType(String printName, String keyName) {
        print = printName;
        key = keyName;
    }

    @Override
    public String toString() {
        return print;
    }

    public String toKey() {
        return key;
    }
}
