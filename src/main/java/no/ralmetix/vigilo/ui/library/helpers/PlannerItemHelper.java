/*
 * Flattens a WeekPlan into the ordered list of PlannerItems shown in the planner. A week header
 * comes first. Each day then adds its meals, events, periods, activities, birthdays and one
 * combined closures entry, sorted by start time within that day, while days keep the order
 * getDayPlans returns. getLocalDayPosition looks up the index of the first item that falls on a
 * given date in such a list.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import no.ralmetix.vigilo.api.library.models.ActivityPlan;
import no.ralmetix.vigilo.api.library.models.DayAbsence;
import no.ralmetix.vigilo.api.library.models.DayBirthday;
import no.ralmetix.vigilo.api.library.models.DayEarlyClosure;
import no.ralmetix.vigilo.api.library.models.DayMeal;
import no.ralmetix.vigilo.api.library.models.DayNonWorking;
import no.ralmetix.vigilo.api.library.models.DayPlan;
import no.ralmetix.vigilo.api.library.models.DayPlanPeriod;
import no.ralmetix.vigilo.api.library.models.EventPlan;
import no.ralmetix.vigilo.api.library.models.WeekPlan;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.models.PlannerItem;
import no.ralmetix.vigilo.ui.library.models.enums.PlannerItemType;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class PlannerItemHelper {

    /**
     * The week item is added before, and outside, every day's sort, so it stays at index 0.
     */
    public static ArrayList<PlannerItem> getItems(Context context, WeekPlan weekPlan) {
        ArrayList<PlannerItem> items = new ArrayList<>();

        // WEEK
        PlannerItem weekItem = new PlannerItem
                .PlannerItemBuilder(weekPlan.getDate().toDate())
                .type(PlannerItemType.PLANNER_ITEM_TYPE_WEEK)
                .details(weekPlan.getDescription())
                .title(context.getString(R.string.planner_week)+" "+weekPlan.getDate().getWeekOfWeekyear())
                .build();
        items.add(weekItem);

        // ALL DAYS
        for (DayPlan dayPlan : weekPlan.getDayPlans()) {
            // Items are gathered per day, so the sort below only reorders within that day.
            ArrayList<PlannerItem> dayItems = new ArrayList<>();

            // MEALS
            for (DayMeal dayMeal : dayPlan.getDayMeals()) {
                PlannerItem.PlannerItemBuilder plannerItemBuilder = new PlannerItem
                        .PlannerItemBuilder(dayMeal.getStartTime().toDate())
                        .type(PlannerItemType.PLANNER_ITEM_TYPE_MEAL);

                // The end time is optional; when it is absent the builder gets none.
                if(dayMeal.getEndTime() != null){
                    plannerItemBuilder = plannerItemBuilder.endTime(dayMeal.getEndTime().toDate());
                }

                // With a menu, the title is the menu name and the ingredients become details;
                // otherwise only the meal's own name is used.
                if(dayMeal.getDayMealMenu() != null){
                    plannerItemBuilder = plannerItemBuilder.title(dayMeal.getDayMealMenu().getName());
                    plannerItemBuilder = plannerItemBuilder.details(dayMeal.getDayMealMenu().getIngredients());
                }else {
                    plannerItemBuilder = plannerItemBuilder.title(dayMeal.getName());
                }

                dayItems.add(plannerItemBuilder.build());
            }

            // PERIODS
            for (int i = 0; i < dayPlan.getDayPlanPeriods().size(); i++) {
                DayPlanPeriod dayPlanPeriod = dayPlan.getDayPlanPeriods().get(i);
                for(EventPlan eventPlan : dayPlanPeriod.getEvents()){
                    PlannerItem.PlannerItemBuilder plannerItemBuilder = new PlannerItem
                            .PlannerItemBuilder(eventPlan.getStartTime())
                            .details(eventPlan.getDescription())
                            .type(PlannerItemType.PLANNER_ITEM_TYPE_EVENT)
                            .title(eventPlan.getName());
                    // Events without an end get one 30 minutes after their start, so an event
                    // starting at 10:15 ends at 10:45.
                    if(eventPlan.getEndTime() != null){
                        plannerItemBuilder = plannerItemBuilder.endTime(eventPlan.getEndTime());
                    }else {
                        LocalDateTime localDateTime = new LocalDateTime(eventPlan.getStartTime());
                        plannerItemBuilder = plannerItemBuilder.endTime(localDateTime.plusMinutes(30).toDate());
                    }
                    dayItems.add(plannerItemBuilder.build());
                }

                // Events are added for every period, but the period entry and its activities are
                // skipped for the period named NO_WEEK_PLAN_PERIOD, compared case-insensitively.
                if(!dayPlanPeriod.getName().equalsIgnoreCase(DayPlanPeriod.NO_WEEK_PLAN_PERIOD)) {

                    // PERIOD
                    if(!TextUtils.isEmpty(dayPlanPeriod.getDescription())) {
                        PlannerItem periodItem = new PlannerItem
                                .PlannerItemBuilder(dayPlanPeriod.getStartTime().toDate())
                                .details(dayPlanPeriod.getDescription())
                                .type(PlannerItemType.PLANNER_ITEM_TYPE_PERIOD)
                                .title(dayPlanPeriod.getName())
                                .build();
                        dayItems.add(periodItem);
                    }

                    // ACTIVITIES
                    for (ActivityPlan activityPlan : dayPlanPeriod.getActivities()) {
                        // Activities start when their period starts and carry the period name as
                        // additional details.
                        PlannerItem.PlannerItemBuilder plannerItemBuilder = new PlannerItem
                                .PlannerItemBuilder(dayPlanPeriod.getStartTime().toDate())
                                .details(activityPlan.getDescription())
                                .type(PlannerItemType.PLANNER_ITEM_TYPE_ACTIVITY)
                                .title(activityPlan.getName())
                                .additionalDetails(dayPlanPeriod.getName());
                        // An activity ends when the next period begins; in the last period only
                        // the hour is set to 16, so a last period starting at 13:30 ends its
                        // activities at 16:30.
                        if(i != dayPlan.getDayPlanPeriods().size() -1){
                            plannerItemBuilder.endTime(dayPlan.getDayPlanPeriods().get(i + 1).getStartTime().toDate());
                        }else {
                            plannerItemBuilder.endTime(dayPlanPeriod.getStartTime().withHourOfDay(16).toDate());
                        }

                        dayItems.add(plannerItemBuilder.build());
                    }
                }
            }

            // BIRTHDATES
            for (DayBirthday dayBirthday : dayPlan.getDayBirthdays()) {
                // Birthdays start at 23:59:59 of the day, so they sort after that day's other
                // items; the title reads child name, a dash, the age and the localized years word.
                LocalDateTime localDateTime = new LocalDateTime(dayPlan.getDate().toDateTimeAtStartOfDay());
                PlannerItem birthdayItem = new PlannerItem
                        .PlannerItemBuilder(localDateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).toDate())
                        .type(PlannerItemType.PLANNER_ITEM_TYPE_BIRTHDAY)
                        .title(dayBirthday.getChildName() + " - " + dayBirthday.getYears() + " "+context.getString(R.string.years))
                        .build();
                dayItems.add(birthdayItem);
            }

            // CLOSURES
            StringBuilder stringBuilder = new StringBuilder();
            if(!dayPlan.hasOffer()){
                stringBuilder.append(context.getString(R.string.no_offer));
                stringBuilder.append("\n");
            }

            for(DayNonWorking dayNonWorking : dayPlan.getDayNonWorkings()){
                stringBuilder.append(context.getString(R.string.holiday)).append(": ").append(dayNonWorking.getName()).append("\n");
            }

            for(DayAbsence dayAbsence : dayPlan.getDayAbsences()){
                stringBuilder.append(dayAbsence.getName()).append(": ").append(FormatHelper.formatDate(dayAbsence.getFromDate())).append(" - ").append(FormatHelper.formatDate(dayAbsence.getToDate())).append("\n");
            }

            for(DayEarlyClosure dayEarlyClosure : dayPlan.getDayEarlyClosures()){
                stringBuilder.append(dayEarlyClosure.getName()).append(": ").append(FormatHelper.formatTime(dayEarlyClosure.getOpeningTime().toDate())).append(" - ").append(FormatHelper.formatTime(dayEarlyClosure.getClosingTime().toDate())).append("\n");
            }

            // The trailing newline is cut off, and the closures item is only built when some line
            // was collected; it starts at midnight, so it sorts to the front of its day.
            if(stringBuilder.length() != 0) {
                stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
                String closures = stringBuilder.toString();
                LocalDateTime localDateTime = new LocalDateTime(dayPlan.getDate().toDateTimeAtStartOfDay());
                PlannerItem closuresItem = new PlannerItem
                        .PlannerItemBuilder(localDateTime.toDate())
                        .type(PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES)
                        .details(closures)
                        .build();
                dayItems.add(closuresItem);
            }

            // Collections.sort is stable, so items with equal start times keep the order they were
            // added in, and any item starting exactly at midnight stays ahead of the closures
            // item.
            Collections.sort(dayItems, new Comparator<PlannerItem>() {
                public int compare(PlannerItem lhs, PlannerItem rhs) {
                    return lhs.getStartTime().compareTo(rhs.getStartTime());
                }
            });

            items.addAll(dayItems);
        }

        return items;
    }

    /**
     * Checks items in list order, the week item included, and returns the first index whose start
     * time falls on localDate; with no match it returns 0, the same as a match on the first item.
     */
    public static int getLocalDayPosition(LocalDate localDate, ArrayList<PlannerItem> plannerItems){

        for(int i = 0; i < plannerItems.size(); i++){
            PlannerItem plannerItem = plannerItems.get(i);
            LocalDateTime localDateTime = new LocalDateTime(plannerItem.getStartTime());

            // Both sides are reduced to the start of the day in the default time zone before
            // equals compares them, so the time of day is ignored.
            boolean isToday = localDateTime.toDateTime().withTimeAtStartOfDay().equals(localDate.toDateTimeAtStartOfDay());
            if(isToday){
                return i;
            }
        }

        return 0;
    }
}
