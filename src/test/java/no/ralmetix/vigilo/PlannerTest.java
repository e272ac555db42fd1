/*
 * Robolectric tests that drive the planner section from login through the agenda list and the item
 * details screen, and into the device calendar. The device calendar is a small content provider
 * that records every inserted event and reminder. Each test pins the Joda clock through
 * openPlanner, so the agenda centres on that day's week, and the After method restores the system
 * clock afterwards. Other tests check week-year keys at the turn of the year and a zone's seasonal
 * offsets. The last one checks that weeks which failed to load while the server was stopped are
 * asked for again once it runs on the same port.
 */
package no.ralmetix.vigilo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bolts.Task;
import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.WeekPlan;
import no.ralmetix.vigilo.api.library.models.keys.WeekPlanKey;
import no.ralmetix.vigilo.stub.VigiloStubServer;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.MainMaterialActivity;
import no.ralmetix.vigilo.ui.library.activities.PlannerItemDetailsActivity;
import no.ralmetix.vigilo.ui.library.adapters.PlannerItemAdapter;
import no.ralmetix.vigilo.ui.library.fragments.PlannerTypeAgendaFragment;
import no.ralmetix.vigilo.ui.library.models.PlannerItem;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI library's planner section, turned on by the app, on the Monday of the stand-in's week
 * plan for Ola (2025, week 10).
 */
@Config(application = JobTestBase.AllSectionsApplication.class)
public class PlannerTest extends JobTestBase {
    /**
     * Set by openPlanner and used by the tests afterwards for navigation and lookups, so it is
     * null until openPlanner has run.
     */
    private MainMaterialActivity main;

    /** The device's calendars: Familie (id 1, owned) and Helligdager (id 2, read only); keeps what is written. */
    public static class DeviceCalendars extends ContentProvider {
        /**
         * Filled by insert in call order, so index 0 is always the first event written; the tests
         * read these lists directly.
         */
        final List<ContentValues> events = new ArrayList<>();
        final List<ContentValues> reminders = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor calendars = new MatrixCursor(projection);
            calendars.newRow().add(CalendarContract.Calendars._ID, 1).add(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Familie")
                    .add(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            calendars.newRow().add(CalendarContract.Calendars._ID, 2).add(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Helligdager")
                    .add(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
            return calendars;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // Routes on the last path segment: only "events" goes to events, and every other
            // table, such as reminders, goes to reminders.
            List<ContentValues> rows = uri.getLastPathSegment().equals("events") ? events : reminders;
            rows.add(values);
            // The id is 40 plus the list size after adding, so the first event written gets id 41,
            // and the reminder assertion expects exactly that.
            return ContentUris.withAppendedId(uri, 40 + rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Nothing is ever removed or changed, and zero rows are reported.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void systemClock() {
        // Runs after every test so the fixed time set by openPlanner does not leak into later
        // tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Builds "TYPE title" by stripping the enum prefix; a null title becomes the text "null"
     * through string concatenation, as in "UPDATER null".
     */
    private static List<String> titles(PlannerItemAdapter agenda) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < agenda.getCount(); i++) {
            titles.add(agenda.getItem(i).getType().name().replace("PLANNER_ITEM_TYPE_", "") + " " + agenda.getItem(i).getTitle());
        }
        return titles;
    }

    /** Logs in on this day and time, with the device's calendars allowed, and opens the planner's agenda. */
    private StickyListHeadersListView openPlanner(LocalDateTime now) throws Exception {
        // Fixed before login, so the app's notion of now, and with it the centre week, is this
        // moment, read in the default zone.
        DateTimeUtils.setCurrentMillisFixed(now.toDate().getTime());
        // Granted before login so the app is allowed to read and write the device's calendars.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        main = loginToMain("anne", "anne123");
        openSection(main, R.id.drawer_planner);
        StickyListHeadersListView list = shown(main, R.id.listView);
        // Weeks load asynchronously, so the wait lasts until the adapter exists and holds at least
        // one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void agendaShowsTheWeekPlanAndAnItemGoesIntoTheChosenCalendarWithAReminder() throws Exception {
        // Registered under the calendar authority before the planner opens, so the details
        // screen's calendar read finds it.
        DeviceCalendars device = Robolectric.setupContentProvider(DeviceCalendars.class, CalendarContract.AUTHORITY);
        // Today is that Monday, before the first lesson
        StickyListHeadersListView list = openPlanner(new LocalDateTime(2025, 3, 3, 7, 0));
        PlannerItemAdapter agenda = (PlannerItemAdapter) list.getAdapter();
        // The weeks before and after the current one, which alone has a plan on the server
        assertEquals(Arrays.asList("UPDATER null", "WEEK Week 9", "WEEK Week 10", "EVENT Prøve", "PERIOD 1. time", "ACTIVITY Brøk",
                "MEAL Lunsj", "BIRTHDAY Kari Hansen - 14 years", "CLOSURES null", "WEEK Week 11"), titles(agenda));

        // Positions in titles match adapter positions, so this index is the row to click on the
        // wrapped list.
        int test = titles(agenda).indexOf("EVENT Prøve");
        list.getWrappedList().performItemClick(null, test, 0);
        PlannerItemDetailsActivity details = next(main, PlannerItemDetailsActivity.class);
        assertEquals("Prøve", text(details, R.id.txtPlannerItemTitle));
        assertEquals("Kapittel 3", text(details, R.id.txtPlannerItemDetails));

        // The action bar's item opens the calendars once the device's calendars are read
        Menu actions = ((Toolbar) details.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        // Kept so the loop below can tell when a new dialog appears.
        Dialog before = ShadowDialog.getLatestDialog();
        // The menu action does nothing until the calendars have been read, so it is retried until
        // a dialog shows.
        waitFor(() -> {
            actions.performIdentifierAction(R.id.action_planner_item_details_add_calendar, 0);
            return ShadowDialog.getLatestDialog() != before;
        });
        AlertDialog calendars = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the owner calendar is offered, and the read-only one is filtered out.
        assertEquals(Arrays.asList("Familie"), Arrays.asList(shadowOf(calendars).getItems()));
        shadowOf(calendars).clickOnItem(0);
        waitFor(() -> ShadowDialog.getLatestDialog() != calendars);
        ContentValues event = device.events.get(0);
        assertEquals(1, (int) event.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        // The event title is prefixed with the child's name and a colon.
        assertEquals("Ola: Prøve", event.getAsString(CalendarContract.Events.TITLE));

        // The reminder, 15 minutes before, for the event just written
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button of the follow-up dialog leads to this reminder fragment, which is
        // added asynchronously.
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("PlannerItemReminderDialogFragment") != null);
        DialogFragment reminder = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("PlannerItemReminderDialogFragment");
        reminder.getView().findViewById(R.id.ok).performClick();
        waitFor(() -> device.reminders.size() == 1);
        // 41 is 40 + 1, the id the provider returned for the first event, so the reminder is tied
        // to that event.
        assertEquals(41, (long) device.reminders.get(0).getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(15, (int) device.reminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));

        // Fetched on a day of late December that belongs to the next ISO week year, the plan still
        // starts on the Monday of its own week year's week
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2025, 12, 29, 7, 0).toDate().getTime());
        // Asks the API for week 10 of 2025 directly, bypassing the UI, while the clock stands in
        // another week year.
        Task<WeekPlan> plan = VigiloAPIManager.INSTANCE.getWeekPlanForChild(new WeekPlanKey.WeekPlanKeyBuilder(11).year(2025).week(10).build(), false);
        waitFor(plan::isCompleted);
        // 3 March 2025 is the Monday of ISO week 10 of 2025, whereas 29 December 2025 is the
        // Monday of week 1 of 2026.
        assertEquals(new LocalDate(2025, 3, 3), plan.getResult().getDate());
    }

    @Test
    public void aWeekAtTheTurnOfTheYearIsAskedForInItsWeekYear() throws Exception {
        // Tuesday 30 December 2025 lies in week 1 of 2026, and the week before in week 52 of 2025
        openPlanner(new LocalDateTime(2025, 12, 30, 7, 0));
        // The agenda is nested: it sits in the child fragment manager of main's "currentFragment".
        PlannerTypeAgendaFragment agenda = (PlannerTypeAgendaFragment) main.getSupportFragmentManager()
                .findFragmentByTag("currentFragment").getChildFragmentManager().findFragmentByTag("PlannerTypeAgendaFragment");
        // The key must carry the ISO week year 2026, not the calendar year 2025 of the current
        // date.
        assertEquals("2026 1", agenda.getWeekPlanKeyForCenterWeek(11).getYear() + " " + agenda.getWeekPlanKeyForCenterWeek(11).getWeek());
        // One week earlier falls back into 2025's last ISO week, which is 52.
        assertEquals("2025 52", agenda.getWeekPlanKeyForMinWeek(11).getYear() + " " + agenda.getWeekPlanKeyForMinWeek(11).getWeek());
    }

    @Test
    public void aZoneWithDaylightSavingKeepsItsIdAndEachSeasonsOffset() {
        DateTimeZone oslo = DateTimeZone.forID("Europe/Oslo");
        assertEquals("Europe/Oslo", oslo.getID());
        // 3600000 ms is one hour, the winter offset.
        assertEquals(3600000, oslo.getOffset(new DateTime(2025, 1, 15, 12, 0, DateTimeZone.UTC)));
        // 7200000 ms is two hours, the summer offset.
        assertEquals(7200000, oslo.getOffset(new DateTime(2025, 7, 15, 12, 0, DateTimeZone.UTC)));
    }

    @Test
    public void aClosureGoesIntoTheCalendarOnItsOwnDayAndTheOtherSectionsPickSeveralChildrenAgain() throws Exception {
        StickyListHeadersListView list = openPlanner(new LocalDateTime(2025, 3, 3, 7, 0));
        // Every test starts from the same Monday, so this row is present.
        int closure = titles((PlannerItemAdapter) list.getAdapter()).indexOf("CLOSURES null");

        // No calendar can be read yet: the entry, shown from the start, does nothing
        list.getWrappedList().performItemClick(null, closure, 0);
        // No provider is registered yet, so reading calendars fails and the default error toast
        // appears.
        PlannerItemDetailsActivity unread = next(main, PlannerItemDetailsActivity.class);
        waitFor(() -> unread.getString(R.string.calendar_default_error).equals(ShadowToast.getTextOfLatestToast()));
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(unread).clickMenuItem(R.id.action_planner_item_details_add_calendar);
        // The same dialog instance is still the latest, so the menu action opened nothing.
        assertSame(before, ShadowDialog.getLatestDialog());

        // The closure of Wednesday 5 March is an all-day event of that day, in UTC as all-day events are
        DeviceCalendars device = Robolectric.setupContentProvider(DeviceCalendars.class, CalendarContract.AUTHORITY);
        list.getWrappedList().performItemClick(null, closure, 0);
        PlannerItemDetailsActivity details = next(main, PlannerItemDetailsActivity.class);
        waitFor(() -> {
            shadowOf(details).clickMenuItem(R.id.action_planner_item_details_add_calendar);
            return ShadowDialog.getLatestDialog() != before;
        });
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitFor(() -> device.events.size() == 1);
        ContentValues event = device.events.get(0);
        // All-day events are stored from UTC midnight to the next UTC midnight, so the end is
        // exclusive and the event spans exactly 5 March.
        assertTrue(event.getAsBoolean(CalendarContract.Events.ALL_DAY));
        assertEquals("UTC", event.getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        assertEquals(new DateTime(2025, 3, 5, 0, 0, DateTimeZone.UTC).getMillis(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(new DateTime(2025, 3, 6, 0, 0, DateTimeZone.UTC).getMillis(), (long) event.getAsLong(CalendarContract.Events.DTEND));

        // Messages again: Kari off and on, and both children are chosen, not only the last one tapped
        openSection(main, R.id.drawer_messages);
        // Calling it twice with the same index toggles that child off and then on again;
        // afterwards every current child must still be selected.
        chooseChildren(main, 1);
        chooseChildren(main, 1);
        for (Child child : VigiloAPIManager.INSTANCE.getCurrentChildren()) {
            assertTrue(child.getFullName(), child.isSelected());
        }
    }

    @Test
    public void weeksThatFailToLoadAreAskedForAgainOnTheNextScrollOrTap() throws Exception {
        StickyListHeadersListView list = openPlanner(new LocalDateTime(2025, 3, 3, 7, 0));
        PlannerItemAdapter agenda = (PlannerItemAdapter) list.getAdapter();
        // Reporting the whole list as visible from position 0 puts the last row on screen, as the
        // end of a scroll would.
        Runnable scrollToEnd = () -> shadowOf(list.getWrappedList()).getOnScrollListener()
                .onScroll(list.getWrappedList(), 0, agenda.getCount(), agenda.getCount());

        // Offline: the week after and the four weeks before fail
        int port = server.getPort();
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd.run();
        // The failed load of the later week shows one error toast.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        // Position 0 is the updater row; tapping it asks for earlier weeks, which also fail and
        // add a second toast.
        list.getWrappedList().performItemClick(null, 0, 0);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(main.getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
        // No longer marked as updating, so later scrolls and taps may ask again.
        assertFalse(agenda.isUpdating());

        // Online again: the same weeks come
        server = VigiloStubServer.start(port, new File("stubs/server-data.json"));
        // The same scroll as before now loads the following week.
        scrollToEnd.run();
        waitFor(() -> titles(agenda).contains("WEEK Week 12"));
        list.getWrappedList().performItemClick(null, 0, 0);
        waitFor(() -> titles(agenda).contains("WEEK Week 8"));
        // The four earlier weeks, 5 to 8, are placed before week 9, below the updater row.
        assertEquals(Arrays.asList("UPDATER null", "WEEK Week 5", "WEEK Week 6", "WEEK Week 7", "WEEK Week 8", "WEEK Week 9"),
                titles(agenda).subList(0, 6));
    }
}
