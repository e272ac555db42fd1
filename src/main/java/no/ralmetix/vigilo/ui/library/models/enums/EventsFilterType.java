/*
 * Lists five event filter kinds: general, sleep, diaper, meal and bathroom.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

public enum EventsFilterType {
    EVENTS_FILTER_TYPE_GENERAL,
    EVENTS_FILTER_TYPE_SLEEP,
    EVENTS_FILTER_TYPE_DIAPER,
    EVENTS_FILTER_TYPE_MEAL,
    EVENTS_FILTER_TYPE_BATHROOM,
}
