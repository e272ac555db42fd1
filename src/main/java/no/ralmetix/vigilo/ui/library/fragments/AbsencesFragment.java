/*
 * Collects an absence request (children, a reason and a date range) and submits it through
 * VigiloAPIManager. The form starts hidden behind a progress bar until the first reason list loads
 * for every available system identifier. When systems exist, the nested SystemsSelectorFragment
 * and the children selector drive onUpdate, and each step reveals the next field while clearing
 * the ones after it: system, then child, then reason, then dates. Without systems, the reason and
 * date rows show at once and children come from the API manager's copy. onSave validates the
 * input, builds one Absence per selected child and creates them asynchronously while the host
 * activity, cast to ChildSelectorActivity and LoadingIndicatorActivity, shows loading.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Calendar;

import no.ralmetix.vigilo.api.library.extensions.exceptions.CreateChildAbsenceException;
import no.ralmetix.vigilo.api.library.helpers.SystemsHelper;
import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Absence;
import no.ralmetix.vigilo.api.library.models.AbsenceReason;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.enums.AbsenceExceptionType;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.definitions.AbsenceFieldUpdateEnabledFragment;
import no.ralmetix.vigilo.ui.library.definitions.ActionSaveEnabledFragment;
import no.ralmetix.vigilo.ui.library.extensions.ChildSelectorActivity;
import no.ralmetix.vigilo.ui.library.extensions.LoadingIndicatorActivity;
import no.ralmetix.vigilo.ui.library.helpers.ChildSelectorHelper;
import no.ralmetix.vigilo.ui.library.helpers.ErrorNotificationHelper;
import no.ralmetix.vigilo.ui.library.helpers.FormatHelper;
import no.ralmetix.vigilo.ui.library.helpers.SnackBarHelper;
import no.ralmetix.vigilo.ui.library.models.enums.AbsenceFieldType;
import no.ralmetix.vigilo.ui.library.models.enums.SystemSelectorFragmentType;

import org.joda.time.LocalDate;

public class AbsencesFragment extends Fragment implements ActionSaveEnabledFragment, AbsenceFieldUpdateEnabledFragment, View.OnClickListener {

    private static final String TAG = AbsencesFragment.class.getSimpleName();
    /**
     * System identifier that resetCopyToSFOSelection looks for among a child's systems, and that
     * onSave appends to the system ids when the copy checkbox is checked for a reason named
     * ABSENCE_REASON_SYK.
     */
    private static final int SYSTEM_SFO_IDENTIFIER = 2;
    /**
     * Matched against reason names ignoring case, both to lock the copy checkbox and to decide
     * whether onSave adds SYSTEM_SFO_IDENTIFIER.
     */
    private static final String ABSENCE_REASON_SYK = "Syk";

    /**
     * Sentinel for absenceSelection when no reason is picked; passed to setSingleChoiceItems, it
     * leaves every row unchecked.
     */
    private static final int NO_ABSENCE_SELECTION = -1;

    /**
     * Latest loaded reason list, replaced by each successful load; absenceSelection is an index
     * into it.
     */
    private AbsenceReason[] reasons;
    /**
     * Index into reasons of the picked reason; resetAbsenceReasonSelection and
     * reloadAbsenceReasons put it back to NO_ABSENCE_SELECTION.
     */
    private int absenceSelection = NO_ABSENCE_SELECTION;
    private LinearLayout llChild;
    private LinearLayout llReason;
    private TextView tvChild;
    private TextView tvReason;
    private LocalDate startDate;
    private TextView tvInitial;
    private LinearLayout llInitial;
    private TextView tvEnd;
    private LinearLayout llEnd;
    private LocalDate endDate;
    /**
     * Children of the first selected system, rebuilt by onUpdate and handed to the children
     * selector; their selected flags mark who the absence is for.
     */
    private ArrayList<Child> availableChildrenForSelection = new ArrayList<>();
    private CheckBox copyToSfoCheckBox;
    private LinearLayout linearLayoutDates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.absences_fragment_layout, container, false);

        getActivity().setTitle(R.string.absent_title);

        // The tag given here is the one onSave, onUpdate and resetCopyToSFOSelection use to look
        // this child fragment up again, so all four must stay equal.
        Fragment systemsSelectorFragment = SystemsSelectorFragment.newInstance(SystemSelectorFragmentType.SYSTEM_SELECTOR_FRAGMENT_TYPE_ABSENCE);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.systemsSelectorFrame,
                        systemsSelectorFragment, "SystemsSelectorFragment").commit();

        copyToSfoCheckBox = (CheckBox) view.findViewById(R.id.chkBoxCopy);

        linearLayoutDates = (LinearLayout) view.findViewById(R.id.linearLayoutDates);

        llChild = (LinearLayout) view.findViewById(R.id.ll_child);
        tvChild = (TextView) view.findViewById(R.id.tv_child);


        llInitial = (LinearLayout) view.findViewById(R.id.ll_initial_date);
        tvInitial = (TextView) view.findViewById(R.id.tv_initial_date);

        llEnd = (LinearLayout) view.findViewById(R.id.ll_end_date);
        tvEnd = (TextView) view.findViewById(R.id.tv_end_date);

        llReason = (LinearLayout) view.findViewById(R.id.ll_reason);
        tvReason = (TextView) view.findViewById(R.id.tv_reason);

        llChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The host activity must implement ChildSelectorActivity; its
                // isSingleChoiceEnabled decides whether the selector allows one child or many.
                ChildSelectorActivity currentActivity = (ChildSelectorActivity) getActivity();

                ChildrenSelectorFragment newFragment = ChildrenSelectorFragment.newInstance(availableChildrenForSelection,
                        currentActivity.isSingleChoiceEnabled());

                newFragment.show(getChildFragmentManager(), "ChildrenSelectorFragment");

            }
        });

        llReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This row sits inside the container that stays hidden until the reason load
                // succeeds, so reasons is set when the titles are built; titles share their index
                // with reasons.
                ListAdapter adapter = new ArrayAdapter<>(getActivity(),
                        R.layout.select_dialog_singlechoice_row, android.R.id.text1, getAbsenceTitles());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setSingleChoiceItems(adapter, absenceSelection,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                AbsenceReason absenceType = reasons[which];
                                tvReason.setText(absenceType.getName());
                                absenceSelection = which;

                                dialog.dismiss();

                                // With systems, picking a reason moves the cascade on (copy
                                // checkbox, then dates). Without systems the dates are already
                                // visible, so nothing more is needed.
                                if (SystemsHelper.availableSystems().size() > 0) {
                                    onUpdate(AbsenceFieldType.ABSENCE_FIELD_TYPE_REASON);
                                }
                            }
                        }
                );

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Both date rows go to this fragment's onClick, which tells them apart by view id.
        llInitial.setOnClickListener(this);
        llEnd.setOnClickListener(this);

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.absent_layout_container);
        layout.setVisibility(View.GONE);


        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar1);
        progress.setVisibility(View.VISIBLE);

        // The first load covers every available system; onUpdate later narrows it through
        // reloadAbsenceReasons.
        VigiloAPIManager.INSTANCE.getAbsenceReasons(SystemsHelper.availableSystemIdentifiers(),false).continueWith(new Continuation<AbsenceReason[], Void>() {
            @Override
            public Void then(Task<AbsenceReason[]> task) throws Exception {

                // Hidden on both outcomes; on failure the form container stays GONE and only the
                // error notification shows.
                progress.setVisibility(View.GONE);

                if (task.isFaulted()) {
                    ErrorNotificationHelper.notifyRequestError(task.getError(), getActivity(), true);
                } else {
                    reasons = task.getResult();
                    layout.setVisibility(View.VISIBLE);

                    // With no systems there is no selector cascade, so the reason and date rows
                    // are shown here; otherwise they stay hidden until onUpdate reveals them.
                    if(SystemsHelper.availableSystems().size() == 0)
                    {
                        llReason.setVisibility(View.VISIBLE);
                        linearLayoutDates.setVisibility(View.VISIBLE);
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        return view;
    }

    @Override
    public void onClick(View v) {

        // Defaults to today, so the picker opens on the already chosen date for that row, or on
        // today if none is set.
        LocalDate date = new LocalDate();
        if (v.getId() == R.id.ll_initial_date) {

            if (startDate != null) {
                date = startDate;
            }

        } else if (v.getId() == R.id.ll_end_date) {
            if (endDate != null) {
                date = endDate;
            }

        }

        openDatepickerDialog(v, date);

    }

    private void openDatepickerDialog(final View viewClicked, LocalDate date) {


        int mYear = date.getYear();
        // Joda months run 1 to 12 but DatePickerDialog expects 0 to 11; for example, March is 3
        // here and 2 in the dialog.
        int mMonth = date.getMonthOfYear() - 1;
        int mDay = date.getDayOfMonth();

        DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar c = Calendar.getInstance();
                // Clearing first drops the current time fields, so the Date built below is
                // midnight of the picked day.
                c.clear();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                if (viewClicked.getId() == R.id.ll_initial_date) {

                    startDate = new LocalDate(c.getTime());
                    tvInitial.setText(FormatHelper.formatLocalDate(startDate));

                    // Keeps start before or equal to end: with end on the 10th, picking start on
                    // the 12th also moves end to the 12th.
                    if (endDate != null) {
                        if (!startDate.isBefore(endDate)) {
                            endDate = new LocalDate(c.getTime());
                            tvEnd.setText(FormatHelper.formatLocalDate(endDate));
                        }
                    } else {
                        // The first date picked fills both ends, giving a one-day range.
                        endDate = new LocalDate(c.getTime());
                        tvEnd.setText(FormatHelper.formatLocalDate(endDate));
                    }

                } else if (viewClicked.getId() == R.id.ll_end_date) {
                    endDate = new LocalDate(c.getTime());
                    tvEnd.setText(FormatHelper.formatLocalDate(endDate));

                    if (startDate != null) {
                        // Mirror of the start case: picking an end on or before the start moves
                        // the start to the same day.
                        if (!startDate.isBefore(endDate)) {
                            startDate = new LocalDate(c.getTime());
                            tvInitial.setText(FormatHelper.formatLocalDate(startDate));
                        }

                    } else {
                        startDate = new LocalDate(c.getTime());
                        tvInitial.setText(FormatHelper.formatLocalDate(startDate));
                    }
                }

            }
        }, mYear, mMonth, mDay);
        dpd.show();
    }


    /**
     * Names come out in the order of reasons, so the dialog's which argument indexes reasons
     * directly.
     */
    private String[] getAbsenceTitles() {
        String[] titles = new String[reasons.length];
        for (int i = 0; i < reasons.length; ++i) {
            AbsenceReason reason = reasons[i];
            titles[i] = reason.getName();
        }
        return titles;
    }

    /**
     * Reads the list matching the mode: the system-filtered copies when systems exist, otherwise
     * the manager's children. Returns true if at least one is selected, false on an empty list.
     */
    private boolean validateChildSelection() {

        ArrayList<Child> children;

        if (SystemsHelper.availableSystems().size() > 0) {
            children = availableChildrenForSelection;
        } else {
            children = VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy();
        }

        boolean childSelected = false;
        for (Child child : children) {
            if (child.isSelected()) {
                childSelected = true;
            }
        }

        return childSelected;
    }


    /**
     * Checks start, end and reason in that order, and the toast names only the first empty field,
     * by its hint text.
     */
    private boolean verifyEmptyFields() {

        if (tvInitial.getText().equals("")) {
            showEmptyFieldError(tvInitial.getHint().toString());
            return false;
        } else if (tvEnd.getText().equals("")) {
            showEmptyFieldError(tvEnd.getHint().toString());
            return false;
        } else if (tvReason.getText().equals("")) {
            showEmptyFieldError(tvReason.getHint().toString());
            return false;
        } else {
            return true;
        }
    }

    void showEmptyFieldError(String fieldName) {
        // The string resource is a format taking the field's hint as its one argument.
        String message = String.format(getString(R.string.absent_fill_field), fieldName);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onSave() {

        // Checks run in this order: a child is selected, the fields are filled, the dates are not
        // in the past, and the system selection is valid; the first failure shows a message and
        // stops the save.
        if (!validateChildSelection()) {
            Toast.makeText(getActivity(), getString(R.string.absent_error_no_child), Toast.LENGTH_LONG).show();
            return;
        }

        if (!verifyEmptyFields()) {
            return;
        }


        LocalDate date = new LocalDate();

        // The date texts are only filled together with startDate and endDate and cleared together
        // with them, so passing verifyEmptyFields means neither date is null here. Today itself is
        // accepted, because only dates before today fail.
        if (startDate.isBefore(date) || endDate.isBefore(date)) {
            SnackBarHelper.showValidationErrorMessage(tvEnd, getContext(), R.string.messages_date_before_today);
            return;
        }

        SystemsSelectorFragment fragment = (SystemsSelectorFragment) getChildFragmentManager().findFragmentByTag("SystemsSelectorFragment");

        ArrayList<Child> children;

        ChildSelectorActivity currentActivity = (ChildSelectorActivity) getActivity();

        if (SystemsHelper.availableSystems().size() > 0) {
            children = availableChildrenForSelection;
        } else {
            children = currentActivity.getChildren();
        }

        // SystemsSelectorFragment decides whether the chosen systems suit these children; it gets
        // the activity's children in no-system mode.
        if (!fragment.validateSelection(children)) {
            Toast.makeText(getActivity(), getString(R.string.absence_error_no_system), Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<Absence> absences = new ArrayList<>();

        if (SystemsHelper.availableSystems().size() > 0) {
            for (Child child : availableChildrenForSelection) {
                if (child.isSelected()) {
                    // absenceSelection was set by the reason dialog and kept valid by
                    // reloadAbsenceReasons, and verifyEmptyFields has confirmed a reason name is
                    // shown.
                    AbsenceReason reason = reasons[absenceSelection];
                    Absence.AbsenceBuilder absenceBuilder = new Absence.AbsenceBuilder(child, reason)
                            .startDate(startDate)
                            .endDate(endDate);

                    // Sick absences are also registered in the SFO system when copying is requested
                    if (copyToSfoCheckBox.isChecked() && reason.getName().equalsIgnoreCase(ABSENCE_REASON_SYK)) {
                        // Copied into a new list before adding, so the selector's own list stays
                        // as it was; for example, selected [1] becomes [1, 2].
                        ArrayList<Integer> selectedIdentifiers = new ArrayList<>(fragment.getSelectedSystemIdentifiers());
                        selectedIdentifiers.add(SYSTEM_SFO_IDENTIFIER);
                        absenceBuilder = absenceBuilder.systemIds(selectedIdentifiers);
                    } else {
                        absenceBuilder = absenceBuilder.systemIds(fragment.getSelectedSystemIdentifiers());
                    }

                    absences.add(absenceBuilder.build());

                }
            }
        } else {
            // In no-system mode each selected child gets an absence with an empty system id list.
            ArrayList<Child> selectedChildren = VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy();
            for (Child child : selectedChildren) {
                if (child.isSelected()) {
                    Absence absence = new Absence.AbsenceBuilder(child, reasons[absenceSelection])
                            .startDate(startDate)
                            .endDate(endDate)
                            .systemIds(new ArrayList<Integer>())
                            .build();
                    absences.add(absence);
                }
            }
        }

        // The host must implement LoadingIndicatorActivity; invalidateOptionsMenu makes the menu
        // redraw for the loading state, and the callback below undoes both.
        final LoadingIndicatorActivity loadingIndicatorActivity = (LoadingIndicatorActivity) getActivity();
        loadingIndicatorActivity.setLoading(true);
        loadingIndicatorActivity.invalidateOptionsMenu();
        VigiloAPIManager.INSTANCE.createChildrenAbsence(absences).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {

                // The activity is fetched again when the callback runs, and loading is switched
                // off whether the request failed or not.
                final LoadingIndicatorActivity loadingIndicatorActivity = (LoadingIndicatorActivity) getActivity();
                loadingIndicatorActivity.setLoading(false);
                loadingIndicatorActivity.invalidateOptionsMenu();

                // Of the CreateChildAbsenceExceptions only an outside-vacation-period one is
                // logged. Any other failure is reported to the user; success gets no further
                // handling here.
                if (task.isFaulted() && task.getError() instanceof CreateChildAbsenceException)
                {
                    CreateChildAbsenceException exception = (CreateChildAbsenceException) task.getError();
                    if(exception.getType() == AbsenceExceptionType.ABSENCE_EXCEPTION_TYPE_OUTSIDE_VACATION_PERIOD)
                    {
                        LogUtils.error(getContext(), TAG, "error en holiday");
                    }

                }
                else if (task.isFaulted())
                {
                    ErrorNotificationHelper.notifyRequestError(task.getError(), getActivity(), true);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    @Override
    public void onUpdate(AbsenceFieldType fieldType) {

        // Only the first selected system identifier filters the children, both here and in
        // resetCopyToSFOSelection.
        if (fieldType == AbsenceFieldType.ABSENCE_FIELD_TYPE_SYSTEM) {
            SystemsSelectorFragment fragment = (SystemsSelectorFragment) getChildFragmentManager().findFragmentByTag("SystemsSelectorFragment");

            ArrayList<Child> children = SystemsHelper.availableChildrenForSystemIdentifier(fragment.getSelectedSystemIdentifiers().get(0));

            // Rebuilt from clone() of each child, then every flag is cleared, so no earlier
            // selection carries over to the new system.
            availableChildrenForSelection.clear();

            for (Child child : children) {
                availableChildrenForSelection.add(child.clone());
            }

            for (Child child : availableChildrenForSelection) {
                child.setSelected(false);
            }

            if (llChild.getVisibility() == View.GONE) {
                llChild.setVisibility(View.VISIBLE);
            }

            // A lone child is selected automatically and the reason row opens at once; with
            // several children the reason row stays hidden until onUpdate is called again with
            // ABSENCE_FIELD_TYPE_CHILD.
            if (availableChildrenForSelection.size() == 1) {
                Child child = availableChildrenForSelection.get(0);
                child.setSelected(true);

                tvChild.setText(child.getFirstName());

                resetAbsenceReasonSelection(View.VISIBLE);
            } else {
                tvChild.setText("");

                resetAbsenceReasonSelection(View.GONE);
            }

            // Runs asynchronously, and resetCopyToSFOSelection next sees absenceSelection already
            // reset, so it hides and unchecks the copy box.
            reloadAbsenceReasons(fragment.getSelectedSystemIdentifiers());
            resetCopyToSFOSelection();
            resetDateSelection(View.GONE);

        } else if (fieldType == AbsenceFieldType.ABSENCE_FIELD_TYPE_CHILD) {

            ArrayList<Child> selectedChildren = ChildSelectorHelper.getSelectedChildren(availableChildrenForSelection);

            if (selectedChildren.size() > 0) {

                StringBuilder builder = new StringBuilder();

                for (Child child : selectedChildren) {
                    builder.append(child.getFirstName()).append(", ");
                }

                // Strips the trailing separator: "Ana, Bo, " becomes "Ana, Bo". The size check
                // above guarantees at least two characters to remove.
                builder.replace(builder.length() - 2, builder.length(), "");

                tvChild.setText(builder.toString());

                resetAbsenceReasonSelection(View.VISIBLE);
                resetCopyToSFOSelection();
                resetDateSelection(View.GONE);

            } else {
                tvChild.setText("");

                resetAbsenceReasonSelection(View.GONE);
                resetCopyToSFOSelection();
                resetDateSelection(View.GONE);
            }

        } else if (fieldType == AbsenceFieldType.ABSENCE_FIELD_TYPE_REASON) {
            // absenceSelection is already set by the dialog, so the checkbox is decided for the
            // new reason, and the dates are shown empty.
            resetCopyToSFOSelection();
            resetDateSelection(View.VISIBLE);
        }
    }

    private void reloadAbsenceReasons(ArrayList<Integer> selectedIdentifiers) {

        // A failed reload keeps the previous list and selection.
        VigiloAPIManager.INSTANCE.getAbsenceReasons(selectedIdentifiers,false).continueWith(new Continuation<AbsenceReason[], Void>() {
            @Override
            public Void then(Task<AbsenceReason[]> task) throws Exception {

                if (!task.isFaulted()) {
                    // A reason picked while this load ran indexes the previous list. It takes its
                    // index in the new list, or is cleared, as a child change clears it, when the
                    // new list lacks it.
                    AbsenceReason picked = absenceSelection != NO_ABSENCE_SELECTION ? reasons[absenceSelection] : null;
                    reasons = task.getResult();
                    if (picked != null) {
                        absenceSelection = NO_ABSENCE_SELECTION;
                        for (int i = 0; i < reasons.length; i++) {
                            // Matched by id; if ids repeat, the last matching index wins.
                            if (reasons[i].getId() == picked.getId()) {
                                absenceSelection = i;
                            }
                        }
                        if (absenceSelection == NO_ABSENCE_SELECTION) {
                            resetAbsenceReasonSelection(View.VISIBLE);
                            resetCopyToSFOSelection();
                            resetDateSelection(View.GONE);
                        }
                    }
                }

                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Clears the shown name and the index together, so verifyEmptyFields and the dialog's
     * preselection agree.
     */
    private void resetAbsenceReasonSelection(int visibility) {
        llReason.setVisibility(visibility);
        tvReason.setText("");
        absenceSelection = NO_ABSENCE_SELECTION;
    }

    private void resetCopyToSFOSelection() {

        // With a reason picked, the box shows checked when the first selected system is not
        // SYSTEM_SFO_IDENTIFIER and the first selected child has that system. For
        // ABSENCE_REASON_SYK it is disabled, so it stays checked. In every other case it is hidden
        // and unchecked, which onSave reads as no copy.
        if (absenceSelection != NO_ABSENCE_SELECTION) {

            ArrayList<Child> selectedChildren = ChildSelectorHelper.getSelectedChildren(availableChildrenForSelection);

            SystemsSelectorFragment fragment = (SystemsSelectorFragment) getChildFragmentManager().findFragmentByTag("SystemsSelectorFragment");
            int systemSelected = fragment.getSelectedSystemIdentifiers().get(0);
            AbsenceReason absenceReason = reasons[absenceSelection];
            boolean showSFOCopyCheckbox = false;
            // Needs at least one selected child; every caller with a reason picked runs after a
            // child selection exists. Only the first child's systems are inspected.
            for (no.ralmetix.vigilo.api.library.models.System childSystem : selectedChildren.get(0).getSystems()) {
                if (childSystem.getId() == SYSTEM_SFO_IDENTIFIER) {
                    showSFOCopyCheckbox = true;
                    break;
                }
            }

            if (systemSelected != SYSTEM_SFO_IDENTIFIER && showSFOCopyCheckbox) {
                copyToSfoCheckBox.setVisibility(View.VISIBLE);
                copyToSfoCheckBox.setChecked(true);
                if (absenceReason.getName().equalsIgnoreCase(ABSENCE_REASON_SYK)) {
                    copyToSfoCheckBox.setEnabled(false);
                }
                else {
                    copyToSfoCheckBox.setEnabled(true);
                }
            } else {
                copyToSfoCheckBox.setVisibility(View.GONE);
                copyToSfoCheckBox.setChecked(false);
            }
        }

        else {
            copyToSfoCheckBox.setVisibility(View.GONE);
            copyToSfoCheckBox.setChecked(false);
        }
    }

    /**
     * Dates are nulled and their texts blanked together, which is what lets onSave rely on the
     * texts to know the dates are set.
     */
    private void resetDateSelection(int visibility) {
        linearLayoutDates.setVisibility(visibility);
        startDate = null;
        endDate = null;
        tvInitial.setText("");
        tvEnd.setText("");
    }
}
