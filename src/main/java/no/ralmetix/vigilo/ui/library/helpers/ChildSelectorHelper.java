/*
 * Checks reports, messages and events against the children the user has selected, and collects the
 * selected children or their ids. Each shouldDisplay overload skips unselected children and
 * returns true at the first selected child whose id is among the item's child ids. It returns
 * false if none matches or the list is empty.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.Event;
import no.ralmetix.vigilo.api.library.models.Report;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.apilibrary.models.MessageChild;

public class ChildSelectorHelper
{
	public static boolean shouldDisplay(Report report, ArrayList<Child> currentChildren)
	{
		for (Child child : currentChildren)
		{
			if (!child.isSelected())
			{
				continue;
			}

			for (Integer childIdentifier : report.getChildIDs().getIDs())
			{
				// intValue compares numbers; == between two boxed Integers would compare
				// references.
				if (childIdentifier.intValue() == child.getId())
				{
					return true;
				}
			}
		}

		return false;
	}

	public static boolean shouldDisplay(Message message, ArrayList<Child> currentChildren)
	{
		for (Child child : currentChildren)
		{
			if (!child.isSelected())
			{
				continue;
			}

			for (MessageChild messageChild : message.getChildren())
			{
				if (messageChild.getChildId().intValue() == child.getId())
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * An event names a single child, so each selected child needs only one comparison.
	 */
	public static boolean shouldDisplay(Event event, ArrayList<Child> currentChildren)
	{
		for (Child child : currentChildren)
		{
			if (child.isSelected())
			{
				if (event.getChildID() == child.getId())
				{
					return true;
				}
			}
		}

		return false;
	}

	public static ArrayList<Child> getSelectedChildren(ArrayList<Child> currentChildren)
	{
		ArrayList<Child> children = new ArrayList<Child>();
		for (Child child : currentChildren)
		{
			if (child.isSelected())
			{
				children.add(child);
			}
		}

		return children;
	}

	/**
	 * temporal reads the selection flags from the manager's temporal copy of the children, not
	 * from its current list.
	 */
	public static ArrayList<Integer> getSelectedChildrenIdentifiers(boolean temporal)
	{
		ArrayList<Integer> children = new ArrayList<Integer>();

		ArrayList<Child> currentChildren;
		if (temporal)
		{
			currentChildren = VigiloAPIManager.INSTANCE.getCurrentChildrenTemporalCopy();
		}
		else
		{
			currentChildren = VigiloAPIManager.INSTANCE.getCurrentChildren();
		}

		for (Child child : currentChildren)
		{
			if (child.isSelected())
			{
				children.add(child.getId());
			}
		}

		return children;
	}
}
