/*
 * Shows one planner item passed in the intent with its child, and lets the user copy it into a
 * device calendar and add a reminder to it. Setup fills the views, decides from the start time
 * whether the add-to-calendar entry may appear, and loads the owned calendars asynchronously. The
 * calendar map, the show flag and the last inserted event id are shared between the callbacks. The
 * flow runs in a fixed order: menu entry, calendar picker dialog, event creation, reminder
 * question, reminder dialog fragment and reminder creation. A reminder is always attached to the
 * event created just before it.
 */
package no.ralmetix.vigilo.ui.library.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Hashtable;

import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.extensions.animations.DetailAnimatedActivity;
import no.ralmetix.vigilo.ui.library.fragments.PlannerItemReminderDialogFragment;
import no.ralmetix.vigilo.ui.library.helpers.CalendarHelper;
import no.ralmetix.vigilo.ui.library.helpers.FormatHelper;
import no.ralmetix.vigilo.ui.library.managers.AssetsManager;
import no.ralmetix.vigilo.ui.library.models.ChildAssetKey;
import no.ralmetix.vigilo.ui.library.models.PlannerItem;
import no.ralmetix.vigilo.ui.library.models.enums.ChildAssetType;
import no.ralmetix.vigilo.ui.library.models.enums.PlannerItemType;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class PlannerItemDetailsActivity extends DetailAnimatedActivity
        implements PlannerItemReminderDialogFragment.OnReminderTimeSelectedListener,
        DialogInterface.OnClickListener {

    /**
     * Sentinel for "no event created yet in the current add flow".
     */
    private static final long NO_LAST_INSERTED_EVENT = -1;

    private PlannerItem item;
    private Child child;
    /**
     * Maps each calendar display name to its calendar id. It stays null until the asynchronous
     * load succeeds, and the picker looks ids up by name.
     */
    private Hashtable<String, Integer> calendars;
    /**
     * Holds the id returned by the latest successful event registration. The reminder is
     * registered against this id.
     */
    private long lastInsertedEvent = NO_LAST_INSERTED_EVENT;

    /**
     * Starts true and only ever turns false, when the item already lies in the past or no
     * calendars exist. onCreateOptionsMenu reads it.
     */
    private boolean shouldShowAddToCalendar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planner_item_details_activity_layout);

        LogUtils.info(getApplicationContext(), "PlannerItemDetailsActivity", "I'm in PlannerItemDetailsActivity");

        // Both extras are cast and used without null checks, so the caller must supply a
        // PlannerItem and a Child.
        item = (PlannerItem) getIntent().getSerializableExtra("PlannerItem");
        child = (Child) getIntent().getSerializableExtra("Child");

        TextView txtPlannerItemTitle = (TextView) findViewById(R.id.txtPlannerItemTitle);

        if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES) {
            txtPlannerItemTitle.setText(R.string.closures);
        } else {
            txtPlannerItemTitle.setText(item.getTitle());
        }

        TextView txtPlannerItemDate = (TextView) findViewById(R.id.txtPlannerItemDate);
        StringBuilder builder = new StringBuilder();
        // The date line is built by type. An activity gives "date - additional details". A closure
        // gives the date, plus " - end" if there is an end time. Any other type gives "date -
        // <clock label>start", plus " - end" when the end time is not null.
        builder.append(FormatHelper.formatWeekdayLongDate(item.getStartTime()).toLowerCase());
        if (item.getType() != PlannerItemType.PLANNER_ITEM_TYPE_ACTIVITY) {
            if (item.getType() != PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES) {
                builder = builder.append(" - ").append(getString(R.string.clock))
                        .append(FormatHelper.formatTime(item.getStartTime()));
            }

            if (item.getEndTime() != null) {
                builder = builder.append(" - ").append(FormatHelper.formatTime(item.getEndTime()));
            }
        } else {
            builder = builder.append(" - ").append(item.getAdditionalDetails());
        }

        txtPlannerItemDate.setText(builder.toString());

        TextView txtPlannerItemDetails = (TextView) findViewById(R.id.txtPlannerItemDetails);

        if (item.getDetails() != null) {
            txtPlannerItemDetails.setText(item.getDetails());
        }

        ImageView imgViewPlannerItemChild = (ImageView) findViewById(R.id.imgViewPlannerItemChild);

        // The child's picture is the selected variant of its selector asset, fetched from
        // AssetsManager by this key.
        ChildAssetKey childAssetKey = new ChildAssetKey.ChildAssetKeyBuilder(child.getId())
                .isSelected(true)
                .type(ChildAssetType.CHILD_ASSET_TYPE_SELECTOR)
                .build();

        imgViewPlannerItemChild.setImageDrawable(AssetsManager.INSTANCE.getAsset(childAssetKey));

        // Timed items are compared against the current moment, closures against the date only. A
        // closure starting today keeps the entry until the day is over, while an item starting
        // today at 09:00 hides it from 09:00 on, because isAfter is strict.
        if (item.getType() != PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES) {
            LocalDateTime today =  new LocalDateTime();
            if (today.isAfter(new LocalDateTime(item.getStartTime()))) {
                shouldShowAddToCalendar = false;
            }
        } else {
            LocalDate today = new LocalDate();
            if (today.isAfter(new LocalDate(item.getStartTime()))) {
                shouldShowAddToCalendar = false;
            }
        }

        // The continuation runs on the UI thread because it shows toasts and rebuilds the menu. On
        // failure only a toast appears, calendars stays null and the flag is left as it was.
        CalendarHelper.getOwnedCalendar(this).continueWith(new Continuation<Hashtable<String, Integer>, Void>() {
            @Override
            public Void then(Task<Hashtable<String, Integer>> task) throws Exception {
                if (task.isFaulted()) {
                    Toast.makeText(PlannerItemDetailsActivity.this, getString(R.string.calendar_default_error), Toast.LENGTH_SHORT).show();
                } else {
                    calendars = task.getResult();

                    if (calendars.isEmpty()) {
                        shouldShowAddToCalendar = false;
                    }

                    // Rebuilds the menu so onCreateOptionsMenu sees the updated flag. The first
                    // menu may have been built before the calendars arrived.
                    invalidateOptionsMenu();
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (shouldShowAddToCalendar) {
            getMenuInflater().inflate(R.menu.planner_item_details_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the calendars have been read, or when they cannot be read, the entry does nothing.
        if (item.getItemId() == R.id.action_planner_item_details_add_calendar && calendars != null) {
            // Cleared at the start of each add flow, so a reminder can only target an event
            // created in this flow.
            lastInsertedEvent = NO_LAST_INSERTED_EVENT;

            ArrayList<String> displayNames = CalendarHelper.getCalendarDisplayNames(calendars);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.select_calendar);
            // The activity itself is the click listener, so onClick receives the tapped row's
            // position in these sorted names, and looks up that calendar's id by its name.
            dialogBuilder.setItems(displayNames.toArray(new String[displayNames.size()]), this);
            dialogBuilder.show();
        }

        // The base class still receives the selection and decides the return value, even for the
        // handled entry.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // The names list is recomputed from the same map, so position maps to the right name only
        // if getCalendarDisplayNames returns the same order as when the dialog was built.
        Integer calendarId = calendars.get(CalendarHelper.getCalendarDisplayNames(calendars).get(position));
        // On success the new event id is stored before the reminder question opens, because
        // onReminderTimeSelected reads that id later.
        CalendarHelper.registerCalendarEvent(this, this.item, child, calendarId).continueWith(new Continuation<Long, Void>() {
            @Override
            public Void then(Task<Long> task) throws Exception {
                if (task.isFaulted()) {
                    Toast.makeText(PlannerItemDetailsActivity.this, getString(R.string.event_error), Toast.LENGTH_SHORT).show();
                } else {
                    lastInsertedEvent = task.getResult();

                    Toast.makeText(PlannerItemDetailsActivity.this, R.string.event_created, Toast.LENGTH_SHORT).show();

                    openPlannerItemReminder();
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Asks whether to add a reminder. Only the positive button opens the reminder fragment, which
     * reports back through onReminderTimeSelected on this activity; cancel just dismisses.
     */
    private void openPlannerItemReminder() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        PlannerItemReminderDialogFragment fragment = new PlannerItemReminderDialogFragment();
                        fragment.show(getSupportFragmentManager(), "PlannerItemReminderDialogFragment");
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.reminder_question);
        builder.setPositiveButton(android.R.string.ok, dialogClickListener);
        builder.setNegativeButton(android.R.string.cancel, dialogClickListener);
        builder.show();
    }

    @Override
    public void onReminderTimeSelected(int timeInMinutes) {
        CalendarHelper.registerCalendarReminder(this, item, lastInsertedEvent, timeInMinutes).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (task.isFaulted()) {
                    Toast.makeText(PlannerItemDetailsActivity.this, getString(R.string.reminder_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PlannerItemDetailsActivity.this, R.string.reminder_created, Toast.LENGTH_SHORT).show();
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
