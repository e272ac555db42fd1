/*
 * Hosts one planner view at a time, either an agenda or a calendar child fragment, inside
 * R.id.frameLayout and routes action calls to it. The planner type comes from the arguments bundle
 * built by newInstance and is applied in onCreateView through onSwap, which replaces the child
 * only when the type changes. currentPlannerType is the shared state: onToday and onFilter read it
 * to find the child by tag, so each replace must use the tag string those lookups expect. Picking
 * a date in the calendar child calls back onDateSelected, which switches to an agenda for that
 * date.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.definitions.ActionSwapEnabledFragment;
import no.ralmetix.vigilo.ui.library.definitions.ActionTodayEnabledFragment;
import no.ralmetix.vigilo.ui.library.definitions.ChildFilterableFragment;
import no.ralmetix.vigilo.ui.library.models.enums.PlannerType;

import org.joda.time.LocalDate;

public class PlannerFragment extends Fragment implements
    ActionSwapEnabledFragment,
    ActionTodayEnabledFragment,
    ChildFilterableFragment,
        PlannerTypeCalendarFragment.OnDateSelectedListener {

  /**
   * Starts as PLANNER_TYPE_NONE so the first onSwap with agenda or calendar builds a child; a NONE
   * argument equals this start value and leaves the frame empty.
   */
  private PlannerType currentPlannerType = PlannerType.PLANNER_TYPE_NONE;

  public PlannerType getCurrentPlannerType() {
    return currentPlannerType;
  }

  public void setCurrentPlannerType(PlannerType currentPlannerType) {
    this.currentPlannerType = currentPlannerType;
  }

  /**
   * Stores the type under the key "PlannerType", the same key onCreateView reads back.
   */
  public static PlannerFragment newInstance(PlannerType plannerType) {

    PlannerFragment fragment = new PlannerFragment();
    Bundle args = new Bundle();
    args.putSerializable("PlannerType", plannerType);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.planner_fragment_layout, container, false);

    PlannerType plannerType = (PlannerType)getArguments().getSerializable("PlannerType");

    onSwap(plannerType);

    return view;
  }

  @Override
  public void onSwap(PlannerType plannerType) {

    // Swapping to the type already shown is ignored, so the existing child and its state stay in
    // place.
    if (currentPlannerType != plannerType) {

      currentPlannerType = plannerType;

      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        switch (currentPlannerType) {
            // NONE falls through to the agenda, opened on today's date.
            case PLANNER_TYPE_NONE:
            case PLANNER_TYPE_AGENDA:
              PlannerTypeAgendaFragment agendaFragment =
                      PlannerTypeAgendaFragment.newInstance(new LocalDate());

              transaction.replace(R.id.frameLayout, agendaFragment, "PlannerTypeAgendaFragment");

              break;
            case PLANNER_TYPE_CALENDAR:
              PlannerTypeCalendarFragment calendarFragment = new PlannerTypeCalendarFragment();
              // The calendar reports picks back through onDateSelected on this fragment.
              calendarFragment.setListener(this);

              transaction.replace(R.id.frameLayout, calendarFragment, "PlannerTypeCalendarFragment");

              break;
        }

      transaction.commit();
    }
  }

  @Override
  public void onToday() {

    // With PLANNER_TYPE_NONE no case matches, so the call does nothing.
    switch (currentPlannerType) {
      case PLANNER_TYPE_AGENDA:
        ActionTodayEnabledFragment todayEnabledFragment =
            (ActionTodayEnabledFragment)
                getChildFragmentManager().findFragmentByTag("PlannerTypeAgendaFragment");

        todayEnabledFragment.onToday();

        break;
      case PLANNER_TYPE_CALENDAR:
        ActionTodayEnabledFragment calendarTodayEnabledFragment =
                (ActionTodayEnabledFragment)
                        getChildFragmentManager().findFragmentByTag("PlannerTypeCalendarFragment");

        calendarTodayEnabledFragment.onToday();

        break;
    }
  }

  @Override
  public void onFilter() {

    // Only the agenda child takes filter requests; in calendar mode the call is ignored.
    if (currentPlannerType == PlannerType.PLANNER_TYPE_AGENDA) {
        ChildFilterableFragment childFilterableFragment =
            (ChildFilterableFragment)
                getChildFragmentManager().findFragmentByTag("PlannerTypeAgendaFragment");

        childFilterableFragment.onFilter();
    }
  }

  @Override
  public void onDateSelected(LocalDate selectedDate) {

    // Set by hand instead of through onSwap, because onSwap would open the agenda on today's date
    // rather than the selected one.
    currentPlannerType = PlannerType.PLANNER_TYPE_AGENDA;

    PlannerTypeAgendaFragment agendaFragment =
            PlannerTypeAgendaFragment.newInstance(selectedDate);

    getChildFragmentManager().beginTransaction()
            .replace(R.id.frameLayout, agendaFragment, "PlannerTypeAgendaFragment")
            .commit();
  }
}
