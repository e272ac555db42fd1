/*
 * Dialog that lets the user pick how long before an event a reminder fires, as a two-digit count
 * plus a unit from a spinner, and hands the total in minutes to the host activity. onAttach
 * requires the activity to implement OnReminderTimeSelectedListener and keeps it; onCreateView
 * sets up the pickers and spinner; the OK button converts the choice, reports it, then dismisses.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.extensions.CustomNumberPicker;
import no.ralmetix.vigilo.ui.library.models.enums.PlannerItemReminderTimeType;

public class PlannerItemReminderDialogFragment extends DialogFragment {

    /**
     * Tens digit of the count; together with the ones digit below it, the count spans 0 to 99.
     */
    private CustomNumberPicker firstDigitNumberPickerTime;
    private CustomNumberPicker secondDigitNumberPickerTime;
    private Spinner spinnerTimeType;
    public interface OnReminderTimeSelectedListener {
        //reminder time value in minutes
        void onReminderTimeSelected(int reminderTime);
    }

    /**
     * Set in onAttach to the host activity; the OK handler calls it, so the dialog must be
     * attached to an activity that implements the interface.
     */
    private OnReminderTimeSelectedListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof OnReminderTimeSelectedListener)) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement PlannerItemReminderDialogFragment.OnReminderTimeSelectedListener");
        }
        // Keep the listener so we can send events to the host
        listener = (OnReminderTimeSelectedListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.planner_item_reminder_dialog_layout, container, false);

        firstDigitNumberPickerTime = (CustomNumberPicker) view.findViewById(R.id.firstDigitNumberPickerTime);
        firstDigitNumberPickerTime.setMaxValue(9);
        firstDigitNumberPickerTime.setMinValue(0);
        // The default digits 1 and 5 preset the count to 15.
        firstDigitNumberPickerTime.setValue(1);

        secondDigitNumberPickerTime = (CustomNumberPicker) view.findViewById(R.id.secondDigitNumberPickerTime);
        secondDigitNumberPickerTime.setMaxValue(9);
        secondDigitNumberPickerTime.setMinValue(0);
        secondDigitNumberPickerTime.setValue(5);

        spinnerTimeType = (Spinner) view.findViewById(R.id.spinnerTimeType);

        // Spinner rows come from PlannerItemReminderTimeType.stringValues(); the OK handler maps
        // the selected position back through values(), so both lists must share one order.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, PlannerItemReminderTimeType.stringValues());
        spinnerTimeType.setAdapter(spinnerAdapter);

        getDialog().setTitle(R.string.time_before_event);

        Button btnOk = (Button) view.findViewById(R.id.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Combines the digits: tens 1 and ones 5 give 15.
                int timeEntered = firstDigitNumberPickerTime.getValue() * 10;
                timeEntered += secondDigitNumberPickerTime.getValue();

                // Converts the count to minutes: with 15, hours gives 15*60 = 900 and days gives
                // 15*60*24 = 21600; any other type leaves 15 unchanged.
                switch (PlannerItemReminderTimeType.values()[spinnerTimeType.getSelectedItemPosition()]) {
                    case PLANNER_ITEM_REMINDER_TIME_TYPE_HOURS:
                        timeEntered *= 60;
                        break;
                    case PLANNER_ITEM_REMINDER_TIME_TYPE_DAYS:
                        //hours to minutes
                        timeEntered *= 60;
                        //days to hours
                        timeEntered *= 24;
                        break;
                }

                listener.onReminderTimeSelected(timeEntered);

                // Closes the dialog only after the listener has received the value.
                PlannerItemReminderDialogFragment.this.dismiss();
            }
        });

        return view;
    }
}
