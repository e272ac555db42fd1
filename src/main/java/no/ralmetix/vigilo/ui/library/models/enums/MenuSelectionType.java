/*
 * Seven menu sections, each flagged with whether it can receive push; reports, events, messages
 * and images can, while absences, planner and settings cannot, as canReceivePush reports.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

public enum MenuSelectionType {
    MENU_SELECTION_TYPE_REPORTS(true),
    MENU_SELECTION_TYPE_EVENTS(true),
    MENU_SELECTION_TYPE_MESSAGES(true),
    MENU_SELECTION_TYPE_IMAGES(true),
    MENU_SELECTION_TYPE_ABSENCES(false),
    MENU_SELECTION_TYPE_PLANNER(false),
    MENU_SELECTION_TYPE_SETTINGS(false),
    ;

    private final boolean receivePush;

    MenuSelectionType(boolean receivePush) {
        this.receivePush = receivePush;
    }

    public boolean canReceivePush() {
        return this.receivePush;
    }
}
