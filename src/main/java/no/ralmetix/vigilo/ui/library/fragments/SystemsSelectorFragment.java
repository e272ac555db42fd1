/*
 * Shows the systems a user can pick and passes the choice back to the host activity, in one of two
 * modes set by the SystemSelectorFragmentType argument that newInstance stores. In absence mode
 * the systems are radio buttons, and each check is sent to the host through
 * OnSystemSelectedListener. In the other modes they are check boxes filtered from the host's
 * children, and ticking one can show a warning that names the children in a different system.
 * onAttach requires the host to implement SystemsSelectorSource, and also the listener in absence
 * mode. reloadCheckboxes builds the controls once the views exist, and validateSelection and
 * getSelectedSystemIdentifiers read their checked state back.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.helpers.SystemsHelper;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.System;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.definitions.SystemsSelectorSource;
import no.ralmetix.vigilo.ui.library.helpers.ChildSelectorHelper;
import no.ralmetix.vigilo.ui.library.helpers.ViewHelper;
import no.ralmetix.vigilo.ui.library.models.enums.SystemSelectorFragmentType;

public class SystemsSelectorFragment extends Fragment
{
	/**
	 * Holds one CheckBox per system outside absence mode; each box's tag is read back as its
	 * System.
	 */
	private LinearLayout linearLayoutCheckboxes;
	private RadioGroup radioGroup;
	private TextView textViewWarning;

	/**
	 * Wraps the whole selector and is shown only when more than one system is available, so a lone
	 * system is used without the user seeing a choice.
	 */
	private LinearLayout layoutContainer;

	/**
	 * The host activity; its getChildrenSource list is what the check boxes are filtered from and
	 * what warnings are checked against.
	 */
	private SystemsSelectorSource source;
	/**
	 * Set only in absence mode and left null otherwise.
	 */
	private OnSystemSelectedListener listener;
	/**
	 * Decides radio buttons or check boxes in every method below; it is read from the arguments in
	 * both onAttach and onCreateView.
	 */
	private SystemSelectorFragmentType type;

	public interface OnSystemSelectedListener
	{
		void onSystemSelected(System system);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The cast below would fail anyway; checking first gives a message that names the host and
		// the interface it lacks.
		if (!(activity instanceof SystemsSelectorSource))
		{
			throw new ClassCastException(activity.toString() + " must implement SystemsSelectorSource");
		}
		this.source = (SystemsSelectorSource) activity;
		// getArguments returns null unless arguments were set, so the fragment must come from
		// newInstance or carry the same key some other way.
		this.type = (SystemSelectorFragmentType) getArguments().get("SystemSelectorFragmentType");
		if (this.type == SystemSelectorFragmentType.SYSTEM_SELECTOR_FRAGMENT_TYPE_ABSENCE)
		{
			if (!(activity instanceof OnSystemSelectedListener))
			{
				throw new ClassCastException(activity.toString() + " must implement SystemsSelectorFragment.OnSystemSelectedListener");
			}

			this.listener = (OnSystemSelectedListener) activity;
		}
	}

	/**
	 * Stores the type as a Serializable argument, so it is restored when the system recreates the
	 * fragment from its arguments.
	 */
	public static SystemsSelectorFragment newInstance(SystemSelectorFragmentType type)
	{
		SystemsSelectorFragment fragment = new SystemsSelectorFragment();

		Bundle args = new Bundle();
		args.putSerializable("SystemSelectorFragmentType", type);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.type = (SystemSelectorFragmentType) getArguments().get("SystemSelectorFragmentType");
		View view = inflater.inflate(R.layout.system_selector_fragment_layout, container, false);

		// Initialize content.
		linearLayoutCheckboxes = (LinearLayout) view.findViewById(R.id.linearLayoutCheckboxes);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		// Each radio button's tag holds its System, and every change to a checked button is
		// passed to the listener.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// clearCheck reports -1, which names no button and so no system.
				if (checkedId == -1)
				{
					return;
				}
				// The checked id belongs to a button that reloadCheckboxes added, so the lookup
				// inside the group finds it.
				RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
				System selectedSystem = (System) radioButton.getTag();
				listener.onSystemSelected(selectedSystem);
			}
		});
		textViewWarning = (TextView) view.findViewById(R.id.textViewWarning);
		layoutContainer = (LinearLayout) view.findViewById(R.id.layoutContainer);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// onActivityCreated runs after onCreateView, so every view field is set before the
		// controls are built.
		this.reloadCheckboxes();
	}

	/**
	 * Public so the host can rebuild the controls again; each call removes the old views before
	 * adding new ones.
	 */
	public void reloadCheckboxes()
	{
		if (type == SystemSelectorFragmentType.SYSTEM_SELECTOR_FRAGMENT_TYPE_ABSENCE)
		{
			// In absence mode every available system is offered, with no filtering by children.
			ArrayList<System> availableSystems = SystemsHelper.availableSystems();
			// The old buttons go, and their check with them, so no id of a removed button stays
			// checked.
			radioGroup.clearCheck();
			radioGroup.removeAllViews();
			for (System system : availableSystems)
			{
				RadioButton radioButton = ViewHelper.radioButton(system, this.getActivity());
				radioGroup.addView(radioButton);
			}

			// Checking the only button fires the group listener, so the host gets that system at
			// once even though the container stays hidden.
			if (availableSystems.size() == 1)
			{
				radioGroup.check(radioGroup.getChildAt(0).getId());
			}

			if (availableSystems.size() > 1)
			{
				layoutContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutContainer.setVisibility(View.GONE);
			}
		}
		else
		{
			// Only the systems filtered from the host's children are shown; an empty result leaves
			// no boxes and hides the container.
			ArrayList<System> availableSystems = SystemsHelper.filterSystems(this.source.getChildrenSource());
			linearLayoutCheckboxes.removeAllViews();

			// A single system is ticked and gets no listener, since there is nothing else to
			// choose and no mix to warn about.
			if (availableSystems.size() == 1)
			{
				CheckBox checkBox = ViewHelper.checkBox(availableSystems.get(0), getActivity());
				checkBox.setChecked(true);
				linearLayoutCheckboxes.addView(checkBox);
			}
			else
			{
				for (System system : availableSystems)
				{
					CheckBox checkBox = ViewHelper.checkBox(system, getActivity());
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							// Every tick or untick checks the ticked systems against the selected
							// children. The warning then lists the children in the system that
							// differentSystemForWarning returns.
							if (SystemsHelper.shouldWarnSelection(getSelectedSystems(), ChildSelectorHelper.getSelectedChildren(source.getChildrenSource())))
							{
								System differentSystem = SystemsHelper.differentSystemForWarning(getSelectedSystems(), ChildSelectorHelper.getSelectedChildren(source.getChildrenSource()));
								ArrayList<Child> childInDifferentSystem = SystemsHelper.childInSystem(differentSystem, ChildSelectorHelper.getSelectedChildren(source.getChildrenSource()));
								// For example, with children Anna and Ola in that system, the
								// builder holds the formatted warning, a space, then "Anna, Ola,
								// ".
								StringBuilder builder = new StringBuilder(String.format(getString(R.string.system_selector_warning), differentSystem.getName())).append(" ");

								for (Child child : childInDifferentSystem)
								{
									builder = builder.append(child.getFirstName()).append(", ");
								}

								// Cuts the trailing ", " and ends with a period, giving "... Anna,
								// Ola.".
								builder = builder.replace(builder.length() - 2, builder.length(), "").append(".");

								textViewWarning.setText(builder.toString());
								textViewWarning.setVisibility(View.VISIBLE);
							}
							else
							{
								textViewWarning.setVisibility(View.GONE);
							}
						}
					});
					linearLayoutCheckboxes.addView(checkBox);
				}
			}

			// A rebuild hides any warning left over from the boxes that were just removed.
			if (availableSystems.size() > 1)
			{
				layoutContainer.setVisibility(View.VISIBLE);
				textViewWarning.setVisibility(View.GONE);
			}
			else
			{
				layoutContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true when the given children map to no systems, since there is nothing to pick.
	 * Otherwise it returns true only if at least one radio button or check box is checked. The
	 * systems are filtered from the argument, not from the host's source.
	 */
	public boolean validateSelection(ArrayList<Child> children)
	{
		ArrayList<System> availableSystems = SystemsHelper.filterSystems(children);
		if (availableSystems.size() == 0)
		{
			return true;
		}

		if (type == SystemSelectorFragmentType.SYSTEM_SELECTOR_FRAGMENT_TYPE_ABSENCE)
		{
			boolean isAnySelected = false;

			for (int i = 0; i < radioGroup.getChildCount(); i++)
			{
				RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
				if (radioButton.isChecked())
				{
					isAnySelected = true;
					break;
				}
			}

			return isAnySelected;
		}
		else
		{
			boolean isAnySelected = false;

			for (int i = 0; i < linearLayoutCheckboxes.getChildCount(); i++)
			{
				CheckBox checkBox = (CheckBox) linearLayoutCheckboxes.getChildAt(i);
				if (checkBox.isChecked())
				{
					isAnySelected = true;
					break;
				}
			}

			return isAnySelected;
		}
	}

	/**
	 * In absence mode this returns the id of the one checked radio button, so a button must be
	 * checked first, which validateSelection tests. In messages mode it returns the ids of all
	 * ticked boxes in layout order; any other type gives an empty list.
	 */
	public ArrayList<Integer> getSelectedSystemIdentifiers()
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();

		if (this.type == SystemSelectorFragmentType.SYSTEM_SELECTOR_FRAGMENT_TYPE_ABSENCE)
		{
			RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
			System system = (System) radioButton.getTag();
			ids.add(system.getId());
		}
		else if (this.type == SystemSelectorFragmentType.SYSTEM_SELECTOR_FRAGMENT_TYPE_MESSAGES)
		{
			for (int i = 0; i < this.linearLayoutCheckboxes.getChildCount(); i++)
			{
				CheckBox checkBox = (CheckBox) this.linearLayoutCheckboxes.getChildAt(i);
				if (checkBox.isChecked())
				{
					System system = (System) checkBox.getTag();
					ids.add(system.getId());
				}
			}
		}

		return  ids;
	}

	/**
	 * Gives the checked System objects for the check box warning; a RadioGroup lets at most one
	 * button be checked, so absence mode gives zero or one.
	 */
	private ArrayList<System> getSelectedSystems()
	{
		ArrayList<System> systems = new ArrayList<System>();

		if (this.type == SystemSelectorFragmentType.SYSTEM_SELECTOR_FRAGMENT_TYPE_ABSENCE)
		{
			for (int i = 0; i < this.radioGroup.getChildCount(); i++)
			{
				RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
				if (radioButton.isChecked())
				{
					System system = (System) radioButton.getTag();
					systems.add(system);
				}
			}
		}
		else if (this.type == SystemSelectorFragmentType.SYSTEM_SELECTOR_FRAGMENT_TYPE_MESSAGES)
		{
			for (int i = 0; i < this.linearLayoutCheckboxes.getChildCount(); i++)
			{
				CheckBox checkBox = (CheckBox) this.linearLayoutCheckboxes.getChildAt(i);
				if (checkBox.isChecked())
				{
					System system = (System) checkBox.getTag();
					systems.add(system);
				}
			}
		}

		return systems;
	}
}
