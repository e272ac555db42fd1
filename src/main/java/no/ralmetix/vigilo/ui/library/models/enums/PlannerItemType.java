/*
 * Eight planner item kinds, from week and event through closures and period, with no attached
 * data.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

public enum PlannerItemType {
    PLANNER_ITEM_TYPE_WEEK,
    PLANNER_ITEM_TYPE_EVENT,
    PLANNER_ITEM_TYPE_ACTIVITY,
    PLANNER_ITEM_TYPE_MEAL,
    PLANNER_ITEM_TYPE_UPDATER,
    PLANNER_ITEM_TYPE_BIRTHDAY,
    PLANNER_ITEM_TYPE_CLOSURES,
    PLANNER_ITEM_TYPE_PERIOD,
}
