/*
 * Keeps the events that match one filter type, in input order. Each filter maps to one event type,
 * except sleep, which keeps both sleep start and sleep end events; a filter type not handled here
 * keeps nothing.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.models.Event;
import no.ralmetix.vigilo.api.library.models.enums.EventType;
import no.ralmetix.vigilo.ui.library.models.enums.EventsFilterType;

public class EventsHelper
{
	public static ArrayList<Event> filterEvents(Event[] events, EventsFilterType type)
	{
		ArrayList<Event> filteredEvents = new ArrayList<Event>();
		for (Event event : events)
		{
			// For example, the bathroom filter over meal, potty training and diaper change events
			// keeps only the potty training event.
			if (type == EventsFilterType.EVENTS_FILTER_TYPE_GENERAL && event.getType() == EventType.EVENT_TYPE_OTHER)
			{
				filteredEvents.add(event);
			}
			else if (type == EventsFilterType.EVENTS_FILTER_TYPE_BATHROOM && event.getType() == EventType.EVENT_TYPE_POTTY_TRAINING)
			{
				filteredEvents.add(event);
			}
			else if (type == EventsFilterType.EVENTS_FILTER_TYPE_DIAPER && event.getType() == EventType.EVENT_TYPE_DIAPER_CHANGE)
			{
				filteredEvents.add(event);
			}
			else if (type == EventsFilterType.EVENTS_FILTER_TYPE_MEAL && event.getType() == EventType.EVENT_TYPE_MEAL)
			{
				filteredEvents.add(event);
			}
			else if (type == EventsFilterType.EVENTS_FILTER_TYPE_SLEEP && (event.getType() == EventType.EVENT_TYPE_SLEEP_START || event.getType() == EventType.EVENT_TYPE_SLEEP_END))
			{
				filteredEvents.add(event);
			}
		}

		return filteredEvents;
	}
}
