/*
 * Three planner modes, agenda, calendar and none, with integer codes 0, 1 and 2 returned by toInt.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

public enum PlannerType {
    PLANNER_TYPE_AGENDA(0),
    PLANNER_TYPE_CALENDAR(1),
    PLANNER_TYPE_NONE(2),
    ;

    private final int integer;

    PlannerType(int integer) {
        this.integer = integer;
    }

    public int toInt() {
        return integer;
    }


}
