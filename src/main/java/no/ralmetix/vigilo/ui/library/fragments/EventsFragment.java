/*
 * Lists events for the selected children in a RecyclerView with pull-to-refresh. Every load goes
 * through refresh, which empties the list, shows progress, and asks VigiloAPIManager for incidents
 * with or without its cache. A continuation on the UI thread then keeps only the events
 * ChildSelectorHelper.shouldDisplay accepts against the current children and fills the adapter, or
 * shows a warning. onResume, the swipe gesture and onFilter all start loads this way.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Event;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.adapters.EventsRecyclerAdapter;
import no.ralmetix.vigilo.ui.library.definitions.ChildFilterableFragment;
import no.ralmetix.vigilo.ui.library.helpers.ChildSelectorHelper;

public class EventsFragment extends Fragment implements ChildFilterableFragment {
    private static final String TAG = "EventsFragment";
    private RecyclerView rvEvents;
    private SwipeRefreshLayout swpRefreshEvents;
    private ProgressBar pgLoadEvents;
    private EventsRecyclerAdapter eventAdapter;
    private ScrollView llWarningMessage;
    /**
     * When true, the next onResume loads once without the cache and then clears the flag.
     */
    public boolean shouldRefresh = false;

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    /**
     * The flag is set as a plain field, not through the arguments Bundle.
     */
    public static EventsFragment newInstance(boolean shouldRefresh) {
        EventsFragment eventsFragment = new EventsFragment();
        eventsFragment.setShouldRefresh(shouldRefresh);
        return eventsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.events_fragment_layout, container, false);
        initComponents(view);
        LogUtils.info(getContext(), TAG, "I'm in EventsFragment");
        eventAdapter = new EventsRecyclerAdapter();
        rvEvents.setAdapter(eventAdapter);
        swpRefreshEvents.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always bypasses the cache.
                refresh(false);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A forced refresh skips the cache once; every other resume loads with the cache.
        if (shouldRefresh) {
            shouldRefresh = false;
            refresh(false);
        } else {
            refresh(true);
        }
    }

    private void initComponents(View view) {
        swpRefreshEvents = (SwipeRefreshLayout) view.findViewById(R.id.swp_refresh_events);
        swpRefreshEvents.setColorSchemeResources(R.color.refresh_indicator_light, R.color.refresh_indicator_dark,
                R.color.refresh_indicator_light, R.color.refresh_indicator_dark);

        rvEvents = (RecyclerView) view.findViewById(R.id.lv_events);
        rvEvents.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvEvents.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Top edge of the first attached row, or 0 with no rows; the refresh gesture is
                // enabled whenever that edge is not scrolled above the top.
                int position = (rvEvents == null || rvEvents.getChildCount() == 0) ?
                        0 : rvEvents.getChildAt(0).getTop();
                swpRefreshEvents.setEnabled(position >= 0);
            }
        });
        llWarningMessage = (ScrollView) view.findViewById(R.id.ll_warning_message);
        llWarningMessage.setVisibility(View.GONE);

        pgLoadEvents = (ProgressBar) view.findViewById(R.id.pg_load_events);
        pgLoadEvents.setVisibility(View.GONE);
    }

    @Override
    public void onFilter() {
        // refresh(true) does not start the swipe spinner itself, so it is started here.
        swpRefreshEvents.setRefreshing(true);
        refresh(true);
    }

    @Override
    public void onPause() {
        if (swpRefreshEvents != null) {
            swpRefreshEvents.setRefreshing(false);
            swpRefreshEvents.destroyDrawingCache();
            swpRefreshEvents.clearAnimation();
        }

        super.onPause();
    }

    /**
     * shouldUseCache is passed to the API; false also shows the swipe spinner. The adapter is
     * cleared and the list hidden before the request, so nothing is shown until the continuation
     * runs.
     */
    private void refresh(boolean shouldUseCache) {
        pgLoadEvents.setVisibility(View.VISIBLE);
        if (!shouldUseCache) {
            swpRefreshEvents.setRefreshing(true);
        }
        eventAdapter.clear();
        rvEvents.setVisibility(View.GONE);
        llWarningMessage.setVisibility(View.GONE);

        VigiloAPIManager.INSTANCE.getIncidentsForChildren(
                ChildSelectorHelper.getSelectedChildrenIdentifiers(false),
                shouldUseCache)
                                 .continueWith(new Continuation<Event[], Void>() {
                                     @Override
                                     public Void then(Task<Event[]> task)
                                             throws Exception {
                                         // The continuation runs on Task.UI_THREAD_EXECUTOR, so
                                         // these view calls happen on the main thread.
                                         swpRefreshEvents.setRefreshing(false);

                                         // A faulted task and a null result both end with the
                                         // warning shown and the list hidden.
                                         if(task.isFaulted()) {
                                             llWarningMessage.setVisibility(View.VISIBLE);
                                         } else {
                                             Event[] events = task.getResult();
                                             if (events != null) {
                                                 rvEvents.setVisibility(View.VISIBLE);
                                                 List<Event> eventsToShow = new ArrayList<>();
                                                 for (Event event : events) {
                                                     if (ChildSelectorHelper.shouldDisplay(event, VigiloAPIManager.INSTANCE.getCurrentChildren())) {
                                                         eventsToShow.add(event);
                                                     }
                                                 }
                                                 eventAdapter.addItems(eventsToShow);
                                             } else {
                                                 llWarningMessage.setVisibility(View.VISIBLE);
                                             }
                                         }
                                         // The progress bar is hidden on every path.
                                         pgLoadEvents.setVisibility(View.GONE);
                                         return null;
                                     }
                                 }, Task.UI_THREAD_EXECUTOR);
    }
}
