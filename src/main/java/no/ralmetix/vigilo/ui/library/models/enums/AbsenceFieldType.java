/*
 * Enumerates three absence field kinds: system, child and reason, with no attached data.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

public enum AbsenceFieldType {
    ABSENCE_FIELD_TYPE_SYSTEM,
    ABSENCE_FIELD_TYPE_CHILD,
    ABSENCE_FIELD_TYPE_REASON,
}
