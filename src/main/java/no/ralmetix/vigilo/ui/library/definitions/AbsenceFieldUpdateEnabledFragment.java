/*
 * Callback for fragments told which absence field type was updated.
 */
package no.ralmetix.vigilo.ui.library.definitions;

import no.ralmetix.vigilo.ui.library.models.enums.AbsenceFieldType;

public interface AbsenceFieldUpdateEnabledFragment {
    void onUpdate(AbsenceFieldType absenceFieldType);
}
