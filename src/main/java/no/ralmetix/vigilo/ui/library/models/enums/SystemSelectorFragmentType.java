/*
 * Two system selector fragment kinds, absence and messages, with no attached data.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

import java.io.Serializable;

public enum SystemSelectorFragmentType implements Serializable {
    SYSTEM_SELECTOR_FRAGMENT_TYPE_ABSENCE,
    SYSTEM_SELECTOR_FRAGMENT_TYPE_MESSAGES,
    ;
}
