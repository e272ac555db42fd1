/*
 * Forwards each day the user taps to the listener as a Joda LocalDate, and onToday moves the
 * calendar to the current time. The listener must be set before the first tap, since it is called
 * without a null check.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.definitions.ActionTodayEnabledFragment;

import org.joda.time.LocalDate;

/**
 * Month calendar of the planner. A tapped day goes to the listener, which shows the agenda around
 * that day.
 */
public class PlannerTypeCalendarFragment extends Fragment implements ActionTodayEnabledFragment {

    public interface OnDateSelectedListener {
        void onDateSelected(LocalDate selectedDate);
    }

    private OnDateSelectedListener listener;
    private CalendarView calendarView;

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.planner_type_calendar_fragment_layout, container, false);

        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        // A tap on a day in March arrives as month 2 and becomes LocalDate month 3; the year and
        // day pass through unchanged.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months run 0–11 and Joda months 1–12.
                listener.onDateSelected(new LocalDate(year, month + 1, dayOfMonth));
            }
        });

        return view;
    }

    /**
     * calendarView is set only in onCreateView, so calling onToday before the view exists throws
     * NullPointerException.
     */
    @Override
    public void onToday() {
        // Moves the calendar back to today without opening the agenda.
        calendarView.setDate(System.currentTimeMillis());
    }
}
