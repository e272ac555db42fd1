/*
 * Shows an agenda list of planner items for the first selected child, built from week plans loaded
 * around a center day. On creation it loads three weeks (the previous, center and next week) and
 * puts an updater row at the top. Scrolling near the end appends the following week, and tapping
 * the updater row prepends four earlier weeks. centerWeek, minWeek and maxWeek track the loaded
 * range, and taskLock stops scrolling from starting another load while one runs. onToday and
 * onFilter reload through loadWeeks using the "CenterDay" argument, which loadWeeks and onToday
 * keep current.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.WeekPlan;
import no.ralmetix.vigilo.api.library.models.keys.WeekPlanKey;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.PlannerItemDetailsActivity;
import no.ralmetix.vigilo.ui.library.activities.PlannerItemWeekDetailsActivity;
import no.ralmetix.vigilo.ui.library.adapters.PlannerItemAdapter;
import no.ralmetix.vigilo.ui.library.definitions.ActionTodayEnabledFragment;
import no.ralmetix.vigilo.ui.library.definitions.ChildFilterableFragment;
import no.ralmetix.vigilo.ui.library.helpers.ChildSelectorHelper;
import no.ralmetix.vigilo.ui.library.helpers.ErrorNotificationHelper;
import no.ralmetix.vigilo.ui.library.helpers.PlannerItemHelper;
import no.ralmetix.vigilo.ui.library.models.PlannerItem;
import no.ralmetix.vigilo.ui.library.models.enums.PlannerItemType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PlannerTypeAgendaFragment extends Fragment implements ActionTodayEnabledFragment, ChildFilterableFragment {

    private StickyListHeadersListView listView;
    private PlannerItemAdapter adapter;
    /**
     * Holds a day inside the center week. Only its weekyear and week number reach the API keys, so
     * any day of that week gives the same key.
     */
    private LocalDate centerWeek;
    /**
     * Any day in the oldest loaded week. loadPreviousWeek moves it back one week per request, and
     * undoes that if the load fails.
     */
    private LocalDate minWeek;
    /**
     * Any day in the newest loaded week. loadNextWeek moves it forward before its request and
     * steps it back if the request fails.
     */
    private LocalDate maxWeek;
    /**
     * Set by loadNextWeek and loadPreviousWeek, and cleared by their UI continuations. Only the
     * scroll listener checks it, so a tap on the updater row can still start a load.
     */
    private boolean taskLock = false;
    /**
     * Kept so loadWeeks and onFilter can find the progress bar after onCreateView has returned.
     */
    private View view;

    /**
     * Uses the ISO weekyear, not the calendar year, so days near the turn of the year still pair
     * with the right week number.
     */
    public WeekPlanKey getWeekPlanKeyForCenterWeek(int childId) {
        return new WeekPlanKey.WeekPlanKeyBuilder(childId).year(centerWeek.getWeekyear()).week(centerWeek.getWeekOfWeekyear()).build();
    }

    public WeekPlanKey getWeekPlanKeyForMinWeek(int childId) {
        return new WeekPlanKey.WeekPlanKeyBuilder(childId).year(minWeek.getWeekyear()).week(minWeek.getWeekOfWeekyear()).build();
    }

    public WeekPlanKey getWeekPlanKeyForMaxWeek(int childId) {
        return new WeekPlanKey.WeekPlanKeyBuilder(childId).year(maxWeek.getWeekyear()).week(maxWeek.getWeekOfWeekyear()).build();
    }

    /**
     * onCreateView reads the center day back from the arguments. loadWeeks and onToday overwrite
     * it, so onFilter reloads around the most recently centered day.
     */
    public static PlannerTypeAgendaFragment newInstance(LocalDate centerDay) {
        PlannerTypeAgendaFragment fragment = new PlannerTypeAgendaFragment();
        Bundle args = new Bundle();
        args.putSerializable("CenterDay", centerDay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.planner_type_agenda_fragment_layout, container, false);
        listView = (StickyListHeadersListView)view.findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Returns early when no rows are visible, for example before the first load fills
                // the adapter.
                if (visibleItemCount == 0) {
                    return;
                }

                // Keeps the adapter's current week header in step with the top row. At the top it
                // is reset to 0. If the first visible row follows a header, that row's header id
                // is used; otherwise the id of the row above it is used.
                if (firstVisibleItem == 0 && adapter.getWeekHeaderId() != 0) {
                    adapter.setWeekHeaderId(0);
                }
                else if (adapter.isPositionAfterHeader(firstVisibleItem)) {
                    adapter.setWeekHeaderId(adapter.getHeaderId(firstVisibleItem));
                }
                else if (firstVisibleItem != 0) {
                    adapter.setWeekHeaderId(adapter.getHeaderId(firstVisibleItem - 1));
                }
                // Fires when the rows below the visible ones fit within one screenful, since total
                // - (first + visible) <= visible. For example, with 10 rows visible, first row 25
                // and 45 rows in total, 20 + 25 = 45, so the next week loads.
                if ((visibleItemCount * 2) + firstVisibleItem >= totalItemCount) {
                    if (!taskLock) {
                        loadNextWeek();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows of any type not checked below do nothing when tapped.
                PlannerItem item = adapter.getItem(position);

                // Show the updater row as busy before the older weeks arrive; loadPreviousWeek
                // clears the flag when the load ends.
                if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_UPDATER) {
                    adapter.setUpdating(true);
                    adapter.notifyDataSetChanged();
                    loadPreviousWeek();
                }
                else if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_ACTIVITY ||
                        item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_EVENT ||
                                item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_PERIOD ||
                                    item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_MEAL ||
                                        item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES) {
                    Intent intent = new Intent(getActivity(), PlannerItemDetailsActivity.class);
                    intent.putExtra("PlannerItem", item);
                    // Sends the first selected child along with the item, which assumes at least
                    // one child is selected.
                    intent.putExtra("Child", ChildSelectorHelper.getSelectedChildren(VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy()).get(0));
                    startActivity(intent);
                }
                else if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_WEEK) {
                    Intent intent = new Intent(getActivity(), PlannerItemWeekDetailsActivity.class);
                    intent.putExtra("PlannerItem", item);
                    startActivity(intent);
                }
            }
        });

        // The adapter must exist before loadWeeks runs, because its UI continuation and the scroll
        // listener both use it.
        adapter = new PlannerItemAdapter(getActivity(), 0);
        listView.setAdapter(adapter);

        LocalDate centerDay = (LocalDate) getArguments().getSerializable("CenterDay");
        loadWeeks(centerDay);
        return view;
    }

    /**
     * With no selected child, hides the progress bar and empties the list, leaving the week range
     * unchanged. Otherwise it resets the range to one week on each side of centerDate and requests
     * three week plans, all for the first selected child only.
     */
    private void loadWeeks(LocalDate centerDate) {
        ArrayList<Integer> selectedChildrenIdentifier = ChildSelectorHelper.getSelectedChildrenIdentifiers(true);
        if (selectedChildrenIdentifier.size() == 0) {
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);

            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        else {
            centerWeek = centerDate;
            getArguments().putSerializable("CenterDay", centerDate);
            minWeek = centerWeek.minusWeeks(1);
            maxWeek = centerWeek.plusWeeks(1);
            Task<WeekPlan> currentWeekPlanTask = VigiloAPIManager.INSTANCE.getWeekPlanForChild(getWeekPlanKeyForCenterWeek(selectedChildrenIdentifier.get(0)), true);
            Task<WeekPlan> previousWeekPlanTask = VigiloAPIManager.INSTANCE.getWeekPlanForChild(getWeekPlanKeyForMinWeek(selectedChildrenIdentifier.get(0)), true);
            Task<WeekPlan> nextWeekPlanTask = VigiloAPIManager.INSTANCE.getWeekPlanForChild(getWeekPlanKeyForMaxWeek(selectedChildrenIdentifier.get(0)), true);

            // The order matters: tasks.get(0) dates the updater row, and the items are appended in
            // task order, so the list runs from oldest to newest.
            final ArrayList<Task<WeekPlan>> tasks = new ArrayList<Task<WeekPlan>>();
            tasks.add(previousWeekPlanTask);
            tasks.add(currentWeekPlanTask);
            tasks.add(nextWeekPlanTask);

            Task.whenAll(tasks).continueWith(new Continuation<Void, ArrayList<PlannerItem>>() {
                @Override
                public ArrayList<PlannerItem> then(Task<Void> task) throws Exception {
                    if (task.isFaulted()) {
                        throw task.getError();
                    }

                    ArrayList<PlannerItem> plannerItems = new ArrayList<PlannerItem>();
                    // Dates the updater row one week before the previous week's plan date and
                    // places it first, so tapping it loads earlier weeks.
                    PlannerItem updatePreviousWeek = new PlannerItem.PlannerItemBuilder(tasks.get(0).getResult().getDate().minusWeeks(1).toDate()).type(PlannerItemType.PLANNER_ITEM_TYPE_UPDATER).build();
                    plannerItems.add(updatePreviousWeek);

                    for (Task<WeekPlan> weekPlanTask : tasks) {
                        if (weekPlanTask.isFaulted()) {
                            throw task.getError();
                        }

                        plannerItems.addAll(PlannerItemHelper.getItems(getActivity(), weekPlanTask.getResult()));
                    }

                    return plannerItems;
                }
            }).continueWith(new Continuation<ArrayList<PlannerItem>, Void>() {
                @Override
                public Void then(Task<ArrayList<PlannerItem>> task) throws Exception {
                    // Runs on the UI thread. The progress bar is hidden and the list shown whether
                    // or not the load failed.
                    ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    if (task.isFaulted()) {
                        ErrorNotificationHelper.notifyRequestError(task.getError(), getActivity(), true);
                    }
                    else {
                        adapter.clear();
                        adapter.addAll(task.getResult());
                        adapter.notifyDataSetChanged();
                        // Scrolls to the position PlannerItemHelper computes for the center day
                        // among the loaded items.
                        listView.setSelection(PlannerItemHelper.getLocalDayPosition(centerWeek, task.getResult()));
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void loadNextWeek() {
        taskLock = true;
        // Advances the range before the request, so the key built from maxWeek names the week
        // after the last loaded one.
        maxWeek = maxWeek.plusWeeks(1);

        ArrayList<Integer> selectedChildrenIdentifier = ChildSelectorHelper.getSelectedChildrenIdentifiers(true);
        VigiloAPIManager.INSTANCE.getWeekPlanForChild(getWeekPlanKeyForMaxWeek(selectedChildrenIdentifier.get(0)), true).continueWith(new Continuation<WeekPlan, ArrayList<PlannerItem>>() {
            @Override
            public ArrayList<PlannerItem> then(Task<WeekPlan> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }

                return PlannerItemHelper.getItems(getActivity(), task.getResult());
            }
        }).continueWith(new Continuation<ArrayList<PlannerItem>, Void>() {
            @Override
            public Void then(Task<ArrayList<PlannerItem>> task) throws Exception {
                if (task.isFaulted()) {
                    ErrorNotificationHelper.notifyRequestError(task.getError(), getActivity(), true);
                    // The week was not loaded, so a later scroll asks for it again.
                    maxWeek = maxWeek.minusWeeks(1);
                    taskLock = false;
                }
                else {
                    // New items go at the end; the updater row and earlier rows stay where they
                    // are.
                    adapter.addAll(task.getResult());
                    adapter.notifyDataSetChanged();
                    taskLock = false;
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Builds one request per week, stepping minWeek back four times. The tasks therefore run from
     * newest to oldest: if minWeek is in week 10, they cover weeks 9, 8, 7 and 6.
     */
    private void loadPreviousWeek() {
        taskLock = true;
        ArrayList<Integer> selectedChildrenIdentifier = ChildSelectorHelper.getSelectedChildrenIdentifiers(true);
        final ArrayList<Task<WeekPlan>> tasks = new ArrayList<Task<WeekPlan>>();
        for (int i = 0;i < 4;i++) {
            minWeek = minWeek.minusWeeks(1);
            tasks.add(VigiloAPIManager.INSTANCE.getWeekPlanForChild(getWeekPlanKeyForMinWeek(selectedChildrenIdentifier.get(0)), true));
        }

        Task.whenAll(tasks).continueWith(new Continuation<Void, ArrayList<PlannerItem>>() {
            @Override
            public ArrayList<PlannerItem> then(Task<Void> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }

                ArrayList<PlannerItem> plannerItems = new ArrayList<PlannerItem>();
                // Walks the tasks backwards so the items run oldest to newest. In the week-10
                // example that gives weeks 6, 7, 8 and 9.
                for (int i = tasks.size();i > 0;i--) {
                    Task<WeekPlan> taskWeekPlan = tasks.get(i - 1);
                    plannerItems.addAll(PlannerItemHelper.getItems(getActivity(), taskWeekPlan.getResult()));
                }

                return plannerItems;
            }
        }).continueWith(new Continuation<ArrayList<PlannerItem>, Void>() {
            @Override
            public Void then(Task<ArrayList<PlannerItem>> task) throws Exception {
                if (task.isFaulted()) {
                    ErrorNotificationHelper.notifyRequestError(task.getError(), getActivity(), true);
                    // The weeks were not loaded, so a later tap on the updater row asks for the
                    // same weeks again.
                    minWeek = minWeek.plusWeeks(tasks.size());
                    adapter.setUpdating(false);
                    adapter.notifyDataSetChanged();
                    taskLock = false;
                }
                else {
                    ArrayList<PlannerItem> plannerItems = task.getResult();
                    int visiblePosition = listView.getFirstVisiblePosition();
                    // Removing the old updater, inserting n items and then a new updater moves
                    // every former row p (for p ≥ 1) to p + n. Selecting that position keeps the
                    // view on the same row. If the updater itself was at the top, the view lands
                    // on the newest loaded item.
                    int positionAfterUpdate = visiblePosition + plannerItems.size();
                    // Assumes row 0 is the current updater row, which loadWeeks and this method
                    // always place first.
                    adapter.remove(adapter.getItem(0));

                    for (int i = 0;i < plannerItems.size();i++) {
                        adapter.insert(plannerItems.get(i), i);
                    }

                    Date plannerStartTime = plannerItems.get(0).getStartTime();
                    // Converts the oldest item's start time to a local date using the device
                    // zone's offset at that instant. The new updater row is dated one week
                    // earlier.
                    LocalDate oldestDate = new LocalDate(plannerStartTime, DateTimeZone.forOffsetMillis(TimeZone.getDefault().getOffset(plannerStartTime.getTime())));
                    PlannerItem updatePreviousWeek = new PlannerItem.PlannerItemBuilder(oldestDate.minusWeeks(1).toDate()).type(PlannerItemType.PLANNER_ITEM_TYPE_UPDATER).build();
                    adapter.insert(updatePreviousWeek, 0);

                    adapter.setUpdating(false);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(positionAfterUpdate);
                    taskLock = false;
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onToday() {
        // Scroll to the first loaded item that starts today;
        // reload around today if none is loaded
        DateTime today = new DateTime();
        boolean found = false;

        for (int i = 0; i < adapter.getCount(); i++) {
            PlannerItem plannerItem = adapter.getItem(i);
            LocalDateTime localDateTime = new LocalDateTime(plannerItem.getStartTime());

            // Compares the start of day in the default zone for both times, so any item that
            // starts on today's date matches.
            boolean isToday = localDateTime.toDateTime().withTimeAtStartOfDay().equals(today.withTimeAtStartOfDay());
            if (isToday) {
                // Stores today's date as the center, so a later onFilter reloads around today.
                getArguments().putSerializable("CenterDay", new LocalDate());

                listView.setSelection(i);
                found = true;
                break;
            }
        }

        if (!found) {
            // loadWeeks replaces the whole list with the three weeks around today and scrolls to
            // today's position.
            loadWeeks(new LocalDate());
        }
    }

    @Override
    public void onFilter() {
        // Shows the progress bar and hides the list until loadWeeks' UI continuation swaps them
        // back.
        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        LocalDate localDate = (LocalDate)getArguments().getSerializable("CenterDay");
        loadWeeks(localDate);
    }
}
