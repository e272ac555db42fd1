/*
 * Shows a dialog listing children from its arguments, where each tap changes selection flags on
 * those Child objects and reports the tapped child to the host activity. The list and the
 * single-choice mode travel in the arguments Bundle and are read back when the dialog is built.
 * Selecting in single-choice mode clears the other selections. Deselecting is refused when the
 * tapped child is the only one selected, so at least one stays chosen.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.adapters.ChildrenAdapter;

public class ChildrenSelectorFragment extends DialogFragment {
    private static final String TAG = ChildrenSelectorFragment.class.getSimpleName();
    private ArrayList<Child> children;
    private ChildrenAdapter adapter;
    private OnChildSelectedListener listener;
    /**
     * Reset from the arguments in onCreateDialog, replacing any value given to the setter earlier.
     */
    private boolean singleChoiceEnabled;


    public interface OnChildSelectedListener {
        void onChildSelected(Child child);
    }

    public boolean isSingleChoiceEnabled() {
        return singleChoiceEnabled;
    }

    public void setSingleChoiceEnabled(boolean singleChoiceEnabled) {
        this.singleChoiceEnabled = singleChoiceEnabled;
    }

    /**
     * List and mode go into the arguments Bundle so they are available when the dialog is created
     * or recreated.
     */
    public static ChildrenSelectorFragment newInstance(ArrayList<Child> children, boolean singleChoiceEnabled) {
        ChildrenSelectorFragment fragment = new ChildrenSelectorFragment();
        Bundle args = new Bundle();
        args.putSerializable("Children", children);
        args.putBoolean("SingleChoiceEnabled", singleChoiceEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement the listener; any other activity gets a
        // ClassCastException at attach time.
        if (!(activity instanceof OnChildSelectedListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChildrenSelectorFragment.OnChildSelectedListener");
        }
        listener = (OnChildSelectedListener) activity;
    }

    /**
     * Returns true when zero or one child is selected.
     */
    private boolean hasOneOrLessChildSelected() {
        boolean hasOneOrLessChild = true;
        int count = 0;
        for (Child child : children) {
            if (child.isSelected()) {
                count++;
            }
        }
        if (count > 1) {
            hasOneOrLessChild = false;
        }
        return hasOneOrLessChild;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        children = (ArrayList<Child>) getArguments().getSerializable("Children");
        singleChoiceEnabled = getArguments().getBoolean("SingleChoiceEnabled");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.children_selector_fragment_layout, null);
        final ListView listView = (ListView) view.findViewById(R.id.lv_children);
        adapter = new ChildrenAdapter(getActivity(), R.layout.child_row_layout);
        adapter.addAll(children);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Child child = children.get(position);
                LogUtils.info(getContext(), TAG, "the child selected is " + child.getFullName());
                // A selected child is cleared only if two or more are selected: with A and B
                // selected, tapping A clears it, and then tapping B leaves it selected because it
                // is the last one.
                if (child.isSelected()) {
                    if (!hasOneOrLessChildSelected()) {
                        child.setSelected(false);
                    }
                } else {
                    if (isSingleChoiceEnabled()) {
                        for (Child eachChild : children) {
                            // Other children are matched by full name, case-insensitively, so one
                            // sharing the tapped child's name keeps its selection.
                            if (!eachChild.getFullName().equalsIgnoreCase(child.getFullName())) {
                                eachChild.setSelected(false);
                            }
                        }
                    }
                    child.setSelected(true);
                }
                adapter.notifyDataSetChanged();
                // The listener is called on every tap, including taps that changed nothing.
                listener.onChildSelected(child);
            }
        });

        return builder.setView(view).create();
    }
}
