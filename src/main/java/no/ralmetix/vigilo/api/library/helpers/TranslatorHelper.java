/*
 * Converts API JSON payloads, mostly read from their "result" member, into model objects, bitmaps
 * and week plans. Simple lists go straight through the shared Gson instance and its custom
 * adapters. Push settings and counters are instead built per PushSettingType by reading the member
 * named after each type. Week plans take the longest path: translateDays hands the days array to
 * parseDays, which uses the private helpers to build each day's periods, meals, birthdays,
 * non-working days, early closures and absences into one DayPlan. Times that arrive without a date
 * are prefixed with the day's date string before the Joda formatters parse them.
 */
package no.ralmetix.vigilo.api.library.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import no.ralmetix.vigilo.api.library.extensions.exceptions.PushQueueException;
import no.ralmetix.vigilo.api.library.extensions.serialization.BooleanSerializer;
import no.ralmetix.vigilo.api.library.extensions.serialization.CommentOwnedDeserializer;
import no.ralmetix.vigilo.api.library.extensions.serialization.EventTypeDeserializer;
import no.ralmetix.vigilo.api.library.extensions.serialization.MessageChildrenIdentifiersDeserializer;
import no.ralmetix.vigilo.api.library.extensions.serialization.MessageOwnedDeserializer;
import no.ralmetix.vigilo.api.library.extensions.serialization.MessageSenderDeserializer;
import no.ralmetix.vigilo.api.library.extensions.serialization.ReportChildrenIdentifiersDeserializer;
import no.ralmetix.vigilo.api.library.extensions.serialization.ReportMainImageDeserializer;
import no.ralmetix.vigilo.api.library.models.AbsenceReason;
import no.ralmetix.vigilo.api.library.models.ActivityPlan;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.ChildImage;
import no.ralmetix.vigilo.api.library.models.Comment;
import no.ralmetix.vigilo.api.library.models.DayAbsence;
import no.ralmetix.vigilo.api.library.models.DayBirthday;
import no.ralmetix.vigilo.api.library.models.DayEarlyClosure;
import no.ralmetix.vigilo.api.library.models.DayMeal;
import no.ralmetix.vigilo.api.library.models.DayMealMenu;
import no.ralmetix.vigilo.api.library.models.DayNonWorking;
import no.ralmetix.vigilo.api.library.models.DayPlan;
import no.ralmetix.vigilo.api.library.models.DayPlanPeriod;
import no.ralmetix.vigilo.api.library.models.Event;
import no.ralmetix.vigilo.api.library.models.EventPlan;
import no.ralmetix.vigilo.api.library.models.Message;
import no.ralmetix.vigilo.api.library.models.PushCounter;
import no.ralmetix.vigilo.api.library.models.PushSetting;
import no.ralmetix.vigilo.api.library.models.Report;
import no.ralmetix.vigilo.api.library.models.ReportImage;
import no.ralmetix.vigilo.api.library.models.WeekPlan;
import no.ralmetix.vigilo.api.library.models.enums.EventType;
import no.ralmetix.vigilo.api.library.models.enums.PushSettingType;
import no.ralmetix.vigilo.api.library.models.serialized.CommentOwned;
import no.ralmetix.vigilo.api.library.models.serialized.MessageChildrenIdentifiers;
import no.ralmetix.vigilo.api.library.models.serialized.MessageOwned;
import no.ralmetix.vigilo.api.library.models.serialized.MessageSender;
import no.ralmetix.vigilo.api.library.models.serialized.ReportChildrenIdentifiers;
import no.ralmetix.vigilo.api.library.models.serialized.ReportMainImage;
import no.ralmetix.vigilo.api.library.utils.StringUtil;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TranslatorHelper {

    /**
     * Used by most translators: the registered adapters handle the wrapper types under
     * models.serialized, Boolean values and EventType, and the date format makes Gson expect
     * java.util.Date fields as "yyyy-MM-dd HH:mm:ss" strings.
     */
    private Gson gson = new GsonBuilder()
            .registerTypeAdapter(ReportChildrenIdentifiers.class, new ReportChildrenIdentifiersDeserializer())
            .registerTypeAdapter(CommentOwned.class, new CommentOwnedDeserializer())
            .registerTypeAdapter(MessageChildrenIdentifiers.class, new MessageChildrenIdentifiersDeserializer())
            .registerTypeAdapter(MessageOwned.class, new MessageOwnedDeserializer())
            .registerTypeAdapter(MessageSender.class, new MessageSenderDeserializer())
            .registerTypeAdapter(Boolean.class, new BooleanSerializer())
            .registerTypeAdapter(ReportMainImage.class, new ReportMainImageDeserializer())
            .registerTypeAdapter(EventType.class, new EventTypeDeserializer())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    /**
     * Date-only pattern used both to parse day dates from payloads and to format LocalDate values
     * back to text, so both directions share one text form.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
    /**
     * Full timestamp pattern; a lone time such as "08:30:00" must first be prefixed with a date
     * string and a space, since this pattern needs both parts.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Reads payload.result.children; a missing result or children member throws, while an empty
     * array yields an empty Child array.
     */
    public Child[] translateChildren(JsonObject payload) throws Exception {
        JsonArray children = payload.getAsJsonObject("result").getAsJsonArray("children");
        return gson.fromJson(children, Child[].class);
    }

    /**
     * Expects result.base64 to hold the image as Base64 text; Base64.decode throws
     * IllegalArgumentException on malformed text, and BitmapFactory returns null rather than
     * throwing when the bytes are not a supported image.
     */
    public Bitmap translateChildPhoto(JsonObject payload) throws Exception {
        String base64 = payload.getAsJsonObject("result").get("base64").getAsString();
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Takes an already extracted array rather than the full payload, so the caller decides which
     * elements are reports.
     */
    public Report[] translateReports(JsonArray filteredPayload) throws Exception {
        return gson.fromJson(filteredPayload, Report[].class);
    }

    public ReportImage translateImages(JsonObject payload) throws Exception {
        JsonObject result = payload.getAsJsonObject("result");

        // Uses a fresh default Gson, so none of the registered adapters or the date format apply
        // to ReportImage fields.
        return new Gson().fromJson(result, ReportImage.class);
    }

    public Message[] translateMessages(JsonObject payload) throws Exception {
        Message[] messages;
        // A string, number or boolean result means no messages, so an empty array is returned
        // instead of failing on getAsJsonArray.
        if(payload.get("result").isJsonPrimitive()) {
            messages = new Message[] {};
        } else{
            JsonArray result = payload.getAsJsonArray("result");
            messages = gson.fromJson(result, Message[].class);
        }

        return messages;
    }

    public Comment translateComment(JsonObject payload) throws Exception {
        Comment comment = null;
        // Returns null when result is a string, number or boolean, so callers must handle a null
        // comment.
        if(!payload.get("result").isJsonPrimitive()) {
            JsonObject result = payload.getAsJsonObject("result");
            comment = gson.fromJson(result, Comment.class);
        }
        return comment;
    }

    public PushSetting[] translatePushSettings(JsonObject payload) throws Exception {
        JsonObject result = payload.getAsJsonObject("result");
        ArrayList<PushSetting> settings = new ArrayList<>();
        // One setting per PushSettingType, in enum declaration order; each is read from the member
        // named by the type's toString, so a missing member throws NullPointerException.
        for (PushSettingType type : PushSettingType.values()) {
            // The flag is true only for the integer 1; 0 or any other number gives false.
            PushSetting setting = new PushSetting.PushSettingBuilder(type)
                    .value(result.get(type.toString()).getAsInt() == 1)
                    .build();

            settings.add(setting);
        }
        return settings.toArray(new PushSetting[settings.size()]);
    }

    public PushCounter[] translatePushCounter(JsonObject payload) throws Exception {
        // The error member must be present; any non-null error aborts with PushQueueException
        // before result is read.
        if (!payload.get("error").isJsonNull()) {
            throw new PushQueueException("Unable to get push queue");
        }
        JsonArray result = payload.getAsJsonArray("result");
        ArrayList<PushCounter> pushCounters = new ArrayList<>();
        // Only the first element of result holds counters and later elements are ignored; an empty
        // result yields an empty array rather than zero counts.
        if (result.size() > 0) {
            JsonObject counters = result.get(0).getAsJsonObject();
            // Same per-type lookup as the push settings: one counter per PushSettingType, read as
            // an int from the member named by the type's toString.
            for (PushSettingType type : PushSettingType.values()) {
                PushCounter counter = new PushCounter.PushCounterBuilder(type)
                        .count(counters.get(type.toString()).getAsInt())
                        .build();

                pushCounters.add(counter);
            }
        }

        return pushCounters.toArray(new PushCounter[pushCounters.size()]);
    }

    /**
     * Reads result as an array of reasons through the shared Gson, so a result that is not an
     * array throws ClassCastException.
     */
    public AbsenceReason[] translateAbsenceReason(JsonObject payload) throws Exception {
        JsonArray result = payload.getAsJsonArray("result");
        return gson.fromJson(result, AbsenceReason[].class);
    }

    /**
     * Produces the same yyyy-MM-dd text that dateFormatter parses, zero-padded, so month 3 and day
     * 4 become "03" and "04".
     */
    public String translateLocalDateToString(LocalDate date) {
        return date.toString(dateFormatter);
    }

    /**
     * Maps result as an array through the shared Gson, so EventType values go through the
     * registered EventTypeDeserializer.
     */
    public Event[] translateEvents(JsonObject payload) {
        JsonArray result = payload.getAsJsonArray("result");
        return gson.fromJson(result, Event[].class);
    }

    /**
     * Maps result as an array of child images through the shared Gson; a non-array result throws
     * ClassCastException.
     */
    public ChildImage[] translateChildImages(JsonObject payload) {
        JsonArray result = payload.getAsJsonArray("result");
        return gson.fromJson(result, ChildImage[].class);
    }

    /**
     * Builds one DayMeal per element; start_time and end_time are required and joined to the day's
     * date, so date D and start_time "08:30:00" become "D 08:30:00" before parsing.
     */
    private ArrayList<DayMeal> translateMeals(JsonArray jsonMeals, String dateComponent) {
        ArrayList<DayMeal> meals = new ArrayList<>();

        for (JsonElement mealElement : jsonMeals) {
            JsonObject meal = mealElement.getAsJsonObject();

            String startTimeParseable = dateComponent + " " + meal.get("start_time").getAsString();
            String endTimeParseable = dateComponent + " " + meal.get("end_time").getAsString();

            DayMeal.DayMealBuilder dayMealBuilder = new DayMeal.DayMealBuilder(dateTimeFormatter.parseLocalDateTime(startTimeParseable), dateTimeFormatter.parseLocalDateTime(endTimeParseable));

            // Meal type is optional; when present it is run through StringUtil.capitalizeEveryWord
            // and used as the meal name.
            if (!meal.get("meal_type").isJsonNull()) {
                dayMealBuilder.name(StringUtil.capitalizeEveryWord(meal.get("meal_type").getAsString()));
            }

            // The menu is nested under meal and is only mapped when both levels are non-null;
            // otherwise the meal is built without a menu.
            if (!meal.get("meal").isJsonNull()) {
                JsonObject mealObject = meal.getAsJsonObject("meal");

                if (!mealObject.get("menu").isJsonNull()) {
                    dayMealBuilder.dayMealMenu(gson.fromJson(mealObject.get("menu"), DayMealMenu.class));
                }
            }

            meals.add(dayMealBuilder.build());
        }

        return meals;
    }

    /**
     * Entries lacking a first or last name are dropped entirely, so the result can be shorter than
     * the input array.
     */
    private ArrayList<DayBirthday> translateBirthdays(JsonArray jsonBirthdays, String dateComponent) {
        ArrayList<DayBirthday> dayBirthdays = new ArrayList<>();

        for (JsonElement birthdayElement : jsonBirthdays) {
            JsonObject birthday = birthdayElement.getAsJsonObject();

            if (!birthday.get("firstname").isJsonNull() && !birthday.get("lastname").isJsonNull()) {
                String name = birthday.get("firstname").getAsString() + " " + birthday.get("lastname").getAsString();

                DayBirthday.DayBirthdayBuilder builder = new DayBirthday.DayBirthdayBuilder(name);

                // years is only set when a birth date is given; Years.yearsBetween counts whole
                // years up to the plan day, so the day before the anniversary gives one year less
                // than the anniversary itself.
                if (!birthday.get("birthday").isJsonNull()) {
                    LocalDate localDateBirthday = dateFormatter.parseLocalDate(birthday.get("birthday").getAsString());
                    LocalDate localDateDay = dateFormatter.parseLocalDate(dateComponent);

                    builder.years(Years.yearsBetween(localDateBirthday, localDateDay).getYears());
                }

                DayBirthday dayBirthday = builder.build();
                dayBirthdays.add(dayBirthday);
            }
        }

        return dayBirthdays;
    }

    /**
     * Every entry needs a description; getAsString on a JSON null description throws.
     */
    private ArrayList<DayEarlyClosure> translateEarlyClosures(JsonArray partTimeDays) {
        ArrayList<DayEarlyClosure> dayEarlyClosures = new ArrayList<>();

        for (JsonElement partTimeDay : partTimeDays) {
            JsonObject partTimeDayObject = partTimeDay.getAsJsonObject();

            DayEarlyClosure.DayEarlyClosureBuilder builder = new DayEarlyClosure.DayEarlyClosureBuilder(partTimeDayObject.get("description").getAsString());

            // Opening and closing times are read only when part_time_day supplies a date to join
            // them to; without it the closure carries just its description.
            if (!partTimeDayObject.get("part_time_day").isJsonNull()) {

                String parseableDay = partTimeDayObject.get("part_time_day").getAsString();

                if (!partTimeDayObject.get("opening_time").isJsonNull()) {
                    String parseableOpeningTime = parseableDay + " " + partTimeDayObject.get("opening_time").getAsString();
                    builder.openingTime(dateTimeFormatter.parseLocalDateTime(parseableOpeningTime));
                }

                if (!partTimeDayObject.get("closing_time").isJsonNull()) {
                    String parseableClosingTime = parseableDay + " " + partTimeDayObject.get("closing_time").getAsString();
                    builder.closingTime(dateTimeFormatter.parseLocalDateTime(parseableClosingTime));
                }
            }

            dayEarlyClosures.add(builder.build());
        }

        return dayEarlyClosures;
    }

    /**
     * Keys of the nonWorkingDays object are only used to fetch values; each value is mapped to a
     * DayNonWorking in the object's entry order.
     */
    private ArrayList<DayNonWorking> translateNonWorkingDays(JsonObject closures) {
        ArrayList<DayNonWorking> dayNonWorkings = new ArrayList<>();

        try {
            // getAsJsonObject casts, so a null, array or primitive value throws
            // ClassCastException, which is caught below and leaves the list empty; an absent
            // member returns null and is handled by the check that follows.
            JsonObject nonWorkingDays = closures.getAsJsonObject("nonWorkingDays");

            if (nonWorkingDays != null) {
                for (Map.Entry<String, JsonElement> entry : nonWorkingDays.entrySet()) {
                    // A value that is not an object also throws ClassCastException here, which
                    // ends the loop early but keeps the entries already added.
                    JsonObject nonWorkingDay = nonWorkingDays.getAsJsonObject(entry.getKey());

                    dayNonWorkings.add(gson.fromJson(nonWorkingDay, DayNonWorking.class));
                }
            }
        } catch (ClassCastException e) {
            // Not an object: skip parsing the non-working days
        }

        return dayNonWorkings;
    }

    /**
     * absences holds a single object, so the list has zero or one element; the member itself must
     * be present in closures.
     */
    private ArrayList<DayAbsence> translateAbsences(JsonObject closures) {
        ArrayList<DayAbsence> dayAbsences = new ArrayList<>();

        if (!closures.get("absences").isJsonNull()) {
            dayAbsences.add(gson.fromJson(closures.get("absences").getAsJsonObject(), DayAbsence.class));
        }
        
        return dayAbsences;
    }

    /**
     * hasPlanningWeek selects how periods are built: with a planning week each weekDayPeriods
     * entry becomes a period, otherwise the day gets one period holding its events.
     */
    private ArrayList<DayPlan> parseDays(JsonArray days, boolean hasPlanningWeek) {
        ArrayList<DayPlan> dayPlans = new ArrayList<>();
        for (JsonElement dayElement : days) {
            JsonObject day = dayElement.getAsJsonObject();

            // The date string is required and reused for meals, birthdays and the DayPlan date
            // itself.
            String dateComponent = day.get("date").getAsString();

            ArrayList<DayPlanPeriod> dayPlanPeriods = new ArrayList<>();
            if (hasPlanningWeek) {
                JsonArray weekDayPeriods = day.getAsJsonArray("weekDayPeriods");
                for (JsonElement weekDayPeriodElement : weekDayPeriods) {
                    JsonObject weekDayPeriod = weekDayPeriodElement.getAsJsonObject();

                    // Must include a date component for the parser to be happy, even with just startTime
                    String startDateParseable = weekDayPeriod.get("day").getAsString() + " " + weekDayPeriod.get("start_time").getAsString();

                    ArrayList<ActivityPlan> dayPlanActivities = new ArrayList<>();
                    JsonArray activities = weekDayPeriod.getAsJsonArray("activities");
                    // The activities and events arrays are mapped whole through the shared Gson
                    // and copied into lists for the builder.
                    ActivityPlan[] activityPlans = gson.fromJson(activities, ActivityPlan[].class);
                    dayPlanActivities.addAll(Arrays.asList(activityPlans));

                    ArrayList<EventPlan> dayPlanEvents = new ArrayList<>();
                    JsonArray events = weekDayPeriod.getAsJsonArray("events");
                    EventPlan[] eventPlans = gson.fromJson(events, EventPlan[].class);
                    dayPlanEvents.addAll(Arrays.asList(eventPlans));

                    // The period start comes from the period's own day field plus start_time, not
                    // from the enclosing day's date; period_name is required, while a JSON null
                    // activity_txt becomes an empty description.
                    DayPlanPeriod dayPlanPeriod = new DayPlanPeriod.DayPlanPeriodBuilder(dateTimeFormatter.parseLocalDateTime(startDateParseable))
                            .name(weekDayPeriod.get("period_name").getAsString())
                            .description(getString(weekDayPeriod.get("activity_txt")))
                            .activities(dayPlanActivities)
                            .events(dayPlanEvents)
                            .build();
                    dayPlanPeriods.add(dayPlanPeriod);
                }
            } else {
                JsonArray events = day.getAsJsonArray("events");
                ArrayList<EventPlan> dayPlanEvents = new ArrayList<>();
                EventPlan[] eventPlans = gson.fromJson(events, EventPlan[].class);
                dayPlanEvents.addAll(Arrays.asList(eventPlans));

                // Without a week plan the single period starts at midnight, so date D becomes "D
                // 00:00:00", and it takes the NO_WEEK_PLAN_PERIOD name.
                String dateParseable = day.get("date").getAsString() + " 00:00:00";

                DayPlanPeriod dayPlanPeriod = new DayPlanPeriod.DayPlanPeriodBuilder(dateTimeFormatter.parseLocalDateTime(dateParseable))
                        .name(DayPlanPeriod.NO_WEEK_PLAN_PERIOD)
                        .events(dayPlanEvents)
                        .build();
                dayPlanPeriods.add(dayPlanPeriod);
            }

            ArrayList<DayMeal> dayPlanMeals = new ArrayList<>();
            JsonArray meals = day.getAsJsonArray("meals");

            dayPlanMeals.addAll(translateMeals(meals, dateComponent));

            ArrayList<DayBirthday> dayBirthdays = new ArrayList<>();
            JsonArray birthdays = day.getAsJsonArray("birthdays");
            dayBirthdays.addAll(translateBirthdays(birthdays, dateComponent));

            // closures is required and must contain hasOffer, partTimeDays and absences; only
            // nonWorkingDays may be missing or of another type.
            JsonObject closures = day.getAsJsonObject("closures");

            boolean hasOffer = closures.get("hasOffer").getAsBoolean();

            ArrayList<DayNonWorking> dayNonWorkings = new ArrayList<>();

            dayNonWorkings.addAll(translateNonWorkingDays(closures));

            ArrayList<DayEarlyClosure> dayEarlyClosures = new ArrayList<>();

            dayEarlyClosures.addAll(translateEarlyClosures(closures.getAsJsonArray("partTimeDays")));

            ArrayList<DayAbsence> dayAbsences = new ArrayList<>();

            dayAbsences.addAll(translateAbsences(closures));

            // Each day yields exactly one DayPlan, in the order of the days array.
            DayPlan dayPlan = new DayPlan.DayPlanBuilder(dateFormatter.parseLocalDate(dateComponent))
                    .dayPlanPeriods(dayPlanPeriods)
                    .dayMeals(dayPlanMeals)
                    .dayBirthdays(dayBirthdays)
                    .hasOffer(hasOffer)
                    .dayNonWorkings(dayNonWorkings)
                    .dayEarlyClosures(dayEarlyClosures)
                    .dayAbsences(dayAbsences)
                    .build();

            dayPlans.add(dayPlan);
        }

        return dayPlans;
    }

    /**
     * result must hold planning_week, possibly JSON null, and days; the branch decides both how
     * the week's Monday is found and whether days are parsed with periods.
     */
    public WeekPlan translateDays(JsonObject payload) {
        JsonObject result = payload.getAsJsonObject("result");

        WeekPlan weekPlan;
        if (result.get("planning_week").isJsonNull()) {
            ArrayList<DayPlan> dayPlans = new ArrayList<>();

            JsonArray days = result.getAsJsonArray("days");
            dayPlans.addAll(parseDays(days, false));

            // Assume the first day we parse is monday
            DayPlan monday = dayPlans.get(0);
            // If days is empty, the get(0) above throws IndexOutOfBoundsException; this branch
            // sets no description.
            weekPlan = new WeekPlan.WeekPlanBuilder(monday.getDate())
                    .dayPlans(dayPlans)
                    .build();

        } else {
            // planning_week supplies year and week_nr, used as ISO week-year and week number, and
            // about_this_week as the description.
            JsonObject planningWeek = result.getAsJsonObject("planning_week");


            ArrayList<DayPlan> dayPlans = new ArrayList<>();
            JsonArray days = result.getAsJsonArray("days");
            // Days here are parsed with periods, and the week start is computed from planning_week
            // instead of taken from the first day.
            dayPlans.addAll(parseDays(days, true));

            // Monday of the given planning week
            LocalDate localDate = new LocalDate()
                    .withWeekyear(planningWeek.get("year").getAsInt())
                    .withWeekOfWeekyear(planningWeek.get("week_nr").getAsInt())
                    .withDayOfWeek(DateTimeConstants.MONDAY);

            // localDate starts from today's date, then replaces the ISO week year, the ISO week
            // number and the weekday in that order. For example, year 2024 with week_nr 10 gives
            // Monday 2024-03-04.
            weekPlan = new WeekPlan.WeekPlanBuilder(localDate)
                    .description(getString(planningWeek.get("about_this_week")))
                    .dayPlans(dayPlans)
                    .build();
        }

        return weekPlan;
    }

    /**
     * Turns JSON null into an empty string; a missing member arrives as Java null and throws
     * NullPointerException, so the key must still be present.
     */
    private String getString(JsonElement jsonElement) {
        return !jsonElement.isJsonNull() ? jsonElement.getAsString() : "";
    }
}
