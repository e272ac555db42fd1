/*
 * Writes planner items into the device calendar through the CalendarContract provider.
 * getOwnedCalendar maps the names of calendars that can take events to their ids, and
 * getCalendarDisplayNames sorts those names for display. registerCalendarEvent inserts an event
 * into the chosen calendar and returns the new event id, which registerCalendarReminder then uses,
 * so the event must be registered before its reminder. Every provider call runs on a background
 * thread inside a Bolts task.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.models.PlannerItem;
import no.ralmetix.vigilo.ui.library.models.enums.PlannerItemType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDateTime;

public class CalendarHelper
{
	/**
	 * The columns read from each calendar row: id, display name and access level.
	 */
	public static final String[] FIELDS = new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL };

	public static Task<Hashtable<String, Integer>> getOwnedCalendar(final Context context)
	{
		return Task.callInBackground(new Callable<Hashtable<String, Integer>>()
		{
			public Hashtable<String, Integer> call() throws Exception
			{
				ContentResolver cr = context.getContentResolver();
				// A null selection returns every calendar, and the access level check below
				// filters them.
				Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, CalendarHelper.FIELDS, null, null, null);

				Hashtable<String, Integer> calendars = new Hashtable<String, Integer>();

				while (cursor.moveToNext())
				{
					String displayName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
					int accessLevel = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL));
					// Access levels are ordered numbers. Contributor and every level above it allow
					// adding events.
					if (accessLevel >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)
					{
						// Two calendars with the same display name share one key, so the later row
						// replaces the earlier one.
						calendars.put(displayName, cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID)));
					}
				}
				cursor.close();

				return calendars;
			}
		});
	}

	public static ArrayList<String> getCalendarDisplayNames(Hashtable<String, Integer> calendars)
	{
		ArrayList<String> displayNames = new ArrayList<String>();
		// Hashtable keys come in no fixed order, so they are sorted ignoring case, for example
		// "home", "Kids", "Work".
		displayNames.addAll(Collections.list(calendars.keys()));

		Collections.sort(displayNames, new Comparator<String>()
		{
			@Override
			public int compare(String lhs, String rhs)
			{
				return lhs.compareToIgnoreCase(rhs);
			}
		});

		return displayNames;
	}

	/**
	 * Builds the event from the item and the child, inserts it into the given calendar and returns
	 * the id parsed from the inserted row's URI.
	 */
	public static Task<Long> registerCalendarEvent(final Context context, final PlannerItem item, final Child child, final Integer calendarIdentifier)
	{
		return Task.callInBackground(new Callable<Long>()
		{
			public Long call() throws Exception
			{
				ContentResolver cr = context.getContentResolver();
				ContentValues values = new ContentValues();

				if (item.getType() != PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES)
				{
					// getTime gives milliseconds since the epoch, the unit DTSTART and DTEND take.
					values.put(CalendarContract.Events.DTSTART, item.getStartTime().getTime());
					if (item.getEndTime() != null)
					{
						values.put(CalendarContract.Events.DTEND, item.getEndTime().getTime());
					}
					else
					{
						// Without an end time the event lasts one hour.
						LocalDateTime localDateTime = new LocalDateTime(item.getStartTime());
						// Adds one hour on the local clock, so a start at 14:00 gives an end at
						// 15:00.
						values.put(CalendarContract.Events.DTEND, localDateTime.withFieldAdded(DurationFieldType.hours(), 1).toDate().getTime());
					}
					// The time zone stored with a timed event; an all-day closure keeps UTC.
					values.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Oslo");
				}
				else
				{
					// A closure becomes an all-day event on the item's day. All-day events are kept
					// in UTC from midnight to midnight: day N gives day N 00:00 to day N+1 00:00 UTC.
					LocalDateTime startDateTime = new LocalDateTime(item.getStartTime());
					// Taking the local date first drops the time of day, so any start time on a
					// given day gives that day's UTC midnight.
					Date newStartTime = startDateTime.toLocalDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).toDate();

					values.put(CalendarContract.Events.DTSTART, newStartTime.getTime());
					DateTime endDateTime = new DateTime(newStartTime, DateTimeZone.UTC);
					values.put(CalendarContract.Events.DTEND, endDateTime.withFieldAdded(DurationFieldType.days(), 1).toDate().getTime());
					values.put(CalendarContract.Events.ALL_DAY, true);
					values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
				}

				if (item.getType() != PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES)
				{
					values.put(CalendarContract.Events.TITLE, child.getFirstName() + ": " + item.getTitle());
				}
				else
				{
					// A closure has no title of its own, so the title is the child's name followed
					// by the closures string resource.
					values.put(CalendarContract.Events.TITLE, child.getFirstName() + ": " + context.getString(R.string.closures));
				}

				if (!TextUtils.isEmpty(item.getDetails()))
				{
					values.put(CalendarContract.Events.DESCRIPTION, item.getDetails());
				}
				values.put(CalendarContract.Events.CALENDAR_ID, calendarIdentifier);

				Uri result = cr.insert(CalendarContract.Events.CONTENT_URI, values);

				// The provider returns the new row's URI, whose last segment is the event id that
				// registerCalendarReminder takes as eventIdentifier.
				return Long.parseLong(result.getLastPathSegment());
			}
		});
	}

	/**
	 * Adds one alert to an existing event; under CalendarContract, MINUTES is how long before the
	 * event's start the alert fires.
	 */
	public static Task<Void> registerCalendarReminder(final Context context, final PlannerItem item, final long eventIdentifier, final int timeInMinutes)
	{
		return Task.callInBackground(new Callable<Void>()
		{
			public Void call() throws Exception
			{
				ContentResolver cr = context.getContentResolver();
				ContentValues values = new ContentValues();

				values.put(CalendarContract.Reminders.MINUTES, timeInMinutes);
				values.put(CalendarContract.Reminders.EVENT_ID, eventIdentifier);
				values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

				cr.insert(CalendarContract.Reminders.CONTENT_URI, values);

				return null;
			}
		});
	}
}
