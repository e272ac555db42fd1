/*
 * Lists the kinds of child events, starting with EVENT_TYPE_NONE, with no code attached to any of
 * them.
 */
package no.ralmetix.vigilo.api.library.models.enums;

/**
 * @brief Event types.
 */
public enum EventType {
    /**
     * Declaration order sets each ordinal, so inserting a constant shifts the ones after it.
     */
    EVENT_TYPE_NONE,            // None.
    EVENT_TYPE_CHECK_IN,        // Logg ind.
    EVENT_TYPE_CHECK_OUT,       // Logg ud.
    EVENT_TYPE_OTHER,           // Annen.
    EVENT_TYPE_SLEEP_START,     // Sov start.
    EVENT_TYPE_SLEEP_END,       // Sov slutt.
    EVENT_TYPE_DIAPER_CHANGE,   // Bleieskift.
    EVENT_TYPE_MEAL,            // Måltid.
    EVENT_TYPE_POTTY_TRAINING,  // Pottetrening.
    EVENT_TYPE_SUNSCREEN_APPLIED//Påførte solkrem
}
