/*
 * Formats dates and times into fixed-pattern display strings and maps a menu selection to its
 * localized title. Each format method hands its value to one static formatter that is created once
 * when the class loads and reused by every call. The java.util formatters pick up the default
 * locale at that moment, so weekday and month names follow it. getTitle reads a string resource
 * through the given Context.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.models.enums.MenuSelectionType;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FormatHelper {

    static private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * HH is the 24-hour clock and both fields are zero-padded, so 9:05 in the evening gives
     * "21:05" and 9:05 in the morning gives "09:05".
     */
    static private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    static private SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * EEE gives the abbreviated weekday and the dot after it is a literal, while MMMM spells the
     * month name out in full.
     */
    static private SimpleDateFormat weekdayDateTimeFormatter = new SimpleDateFormat("EEE. dd. MMMM HH:mm");
    static private SimpleDateFormat weekdayDateFormatter = new SimpleDateFormat("EEE dd. MMMM");
    /**
     * EEEE spells the weekday out in full, unlike the abbreviated EEE patterns above.
     */
    static private SimpleDateFormat weekdayDateLongFormatter = new SimpleDateFormat("EEEE dd. MMMM yyyy");
    static private SimpleDateFormat monthDayDateFormatter = new SimpleDateFormat("dd. MMMM");
    /**
     * Joda counterpart of dateFormatter's pattern, needed because a LocalDate is not a
     * java.util.Date and cannot be passed to SimpleDateFormat.
     */
    static private DateTimeFormatter jodaFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");

    public static String formatDate(Date date) {
        return dateFormatter.format(date);
    }

    public static String formatLocalDate(LocalDate date) {
        return date.toString(jodaFormatter);
    }

    public static String formatTime(Date date) {
        return timeFormatter.format(date);
    }

    public static String formatDateTime(Date date) {
        return dateTimeFormatter.format(date);
    }

    public static String formatWeekdayDateTime(Date date) {
        return weekdayDateTimeFormatter.format(date);
    }

    public static String formatWeekdayDate(Date date) {
            return weekdayDateFormatter.format(date);
        }

    public static String formatMonthDayDate(Date date) {
        return monthDayDateFormatter.format(date);
    }

    public static String formatWeekdayLongDate(Date date) { return weekdayDateLongFormatter.format(date);   }

    /**
     * Each listed selection type reads its menu string resource; any other type falls to the
     * default and returns null, so callers must cope with a null title.
     */
    public static String getTitle(Context context, MenuSelectionType selectionType){
        String title;
        switch (selectionType) {
            case MENU_SELECTION_TYPE_REPORTS:
                title = context.getResources().getString(R.string.menu_reports);
                break;
            case MENU_SELECTION_TYPE_EVENTS:
                title = context.getResources().getString(R.string.menu_events);
                break;
            case MENU_SELECTION_TYPE_SETTINGS:
                title = context.getResources().getString(R.string.menu_settings);
                break;
            case MENU_SELECTION_TYPE_ABSENCES:
                title = context.getResources().getString(R.string.menu_absences);
                break;
            case MENU_SELECTION_TYPE_MESSAGES:
                title = context.getResources().getString(R.string.menu_messages);
                break;
            case MENU_SELECTION_TYPE_IMAGES:
                title = context.getResources().getString(R.string.menu_images);
                break;
            case MENU_SELECTION_TYPE_PLANNER:
                title = context.getResources().getString(R.string.menu_planner);
                break;
            default:
                title = null;
        }
        return title;
    }
}
