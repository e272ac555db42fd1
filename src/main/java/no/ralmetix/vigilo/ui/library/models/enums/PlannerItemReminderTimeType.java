/*
 * Reminder time units, minutes, hours and days, each carrying a fixed display string that toString
 * returns in place of the constant name.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

public enum PlannerItemReminderTimeType {

    PLANNER_ITEM_REMINDER_TIME_TYPE_MINUTES("Minutter"),
    PLANNER_ITEM_REMINDER_TIME_TYPE_HOURS("Timer"),
    PLANNER_ITEM_REMINDER_TIME_TYPE_DAYS("Dager"),
    ;

    private final String name;

    PlannerItemReminderTimeType(String name) { this.name = name; }

    public String toString() {
        return this.name;
    }

    /**
     * Builds an array of those strings in declaration order, so index i matches values()[i]; for
     * example index 1 holds "Timer", the hours entry.
     */
    public static String[] stringValues() {
        final PlannerItemReminderTimeType[] types = values();
        final String[] strings = new String[types.length];
        for(int i = 0; i < types.length; i++) {
            PlannerItemReminderTimeType type = types[i];
            strings[i] = type.toString();
        }
        return strings;
    }

}
