/*
 * Five planner row kinds, week, row, updater, birthday and warning, each with a fixed integer from
 * 0 to 4 in declaration order, returned by toInt.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

public enum PlannerItemRowType {

    PLANNER_ITEM_ROW_TYPE_WEEK(0),
    PLANNER_ITEM_ROW_TYPE_ROW(1),
    PLANNER_ITEM_ROW_TYPE_UPDATER(2),
    PLANNER_ITEM_ROW_TYPE_BIRTHDAY(3),
    PLANNER_ITEM_ROW_TYPE_WARNING(4),
    ;

    private final int integer;

    PlannerItemRowType(int integer) {
        this.integer = integer;
    }

    public int toInt() {
        return integer;
    }
}
