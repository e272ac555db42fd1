/*
 * Feeds a RecyclerView of event cards. Each card shows the child's picture, the event's time and
 * date, an icon for the event type and the title. Events whose description has text can be tapped
 * to expand or collapse a detail section. The set of expanded events is kept in expandedEvents, so
 * the state survives view recycling and rebinding. Events are appended with addItems and removed
 * only all at once with clear.
 */
package no.ralmetix.vigilo.ui.library.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.Event;
import no.ralmetix.vigilo.api.library.models.enums.EventType;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.helpers.FormatHelper;
import no.ralmetix.vigilo.ui.library.managers.AssetsManager;
import no.ralmetix.vigilo.ui.library.models.ChildAssetKey;
import no.ralmetix.vigilo.ui.library.models.enums.ChildAssetType;

public class EventsRecyclerAdapter extends RecyclerView.Adapter<EventsRecyclerAdapter.EventViewHolder> {

    /**
     * Backing list in display order; the positions passed to onBindViewHolder index into it.
     */
    private List<Event> events = new ArrayList<>();

    /**
     * Events currently shown expanded; lookups use contains and remove, so they rely on Event
     * equality.
     */
    private List<Event> expandedEvents = new ArrayList<>();

    private OnEventSelectedListener onEventSelectedListener;

    @Override
    public EventsRecyclerAdapter.EventViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new EventViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final EventsRecyclerAdapter.EventViewHolder holder, final int position) {
        final Event event = events.get(position);
        // The child is looked up by the event's child id. The picture key always marks the child
        // as selected, so every card shows the selected variant of its asset.
        Child child = VigiloAPIManager.INSTANCE.getChild(event.getChildID());

	    ChildAssetKey childAssetKey =
		    new ChildAssetKey.ChildAssetKeyBuilder(child.getId())
			    .isSelected(true)
			    .type(ChildAssetType.CHILD_ASSET_TYPE_SELECTOR)
			    .build();

	    holder.childPicture.setImageDrawable(AssetsManager.INSTANCE.getAsset(childAssetKey));
        holder.eventHour.setText(FormatHelper.formatTime(event.getDate()));
        holder.eventDate.setText(FormatHelper.formatDate(event.getDate()));

        // Check-in, check-out and other events share the general icon. Any type not listed hides
        // the icon with INVISIBLE, which keeps its space in the layout.
        if(event.getType() == EventType.EVENT_TYPE_CHECK_IN) {
            holder.eventType.setImageResource(R.drawable.ic_event_general);
            holder.eventType.setVisibility(View.VISIBLE);
        } else if(event.getType() == EventType.EVENT_TYPE_CHECK_OUT) {
            holder.eventType.setImageResource(R.drawable.ic_event_general);
            holder.eventType.setVisibility(View.VISIBLE);
        }
        else if(event.getType() == EventType.EVENT_TYPE_OTHER) {
            holder. eventType.setImageResource(R.drawable.ic_event_general);
            holder.eventType.setVisibility(View.VISIBLE);
        } else if(event.getType() == EventType.EVENT_TYPE_SLEEP_START) {
            holder.eventType.setImageResource(R.drawable.ic_event_sleep);
            holder.eventType.setVisibility(View.VISIBLE);
        } else if(event.getType() == EventType.EVENT_TYPE_SLEEP_END) {
            holder.eventType.setImageResource(R.drawable.ic_event_wakeup);
            holder.eventType.setVisibility(View.VISIBLE);
        } else if(event.getType() == EventType.EVENT_TYPE_DIAPER_CHANGE) {
            holder.eventType.setImageResource(R.drawable.ic_event_change);
            holder.eventType.setVisibility(View.VISIBLE);
        } else if(event.getType() == EventType.EVENT_TYPE_SUNSCREEN_APPLIED) {
            holder.eventType.setImageResource(R.drawable.ic_event_sunblock);
            holder.eventType.setVisibility(View.VISIBLE);
        }  else if (event.getType() == EventType.EVENT_TYPE_POTTY_TRAINING) {
            holder.eventType.setImageResource(R.drawable.ic_event_toilet);
            holder.eventType.setVisibility(View.VISIBLE);
        } else if (event.getType() == EventType.EVENT_TYPE_MEAL) {
            holder.eventType.setImageResource(R.drawable.ic_event_food);
            holder.eventType.setVisibility(View.VISIBLE);
        }

        else {
            holder.eventType.setVisibility(View.INVISIBLE);
        }

        holder.eventTitle.setText(event.getTitle());

        // A description that is null, empty or only whitespace counts as no detail; comparing the
        // trimmed text with the empty string is just an emptiness test.
        if(event.getDescription() != null && !event.getDescription().trim().equalsIgnoreCase("")) {
            holder.eventMoreDetailIndicator.setVisibility(View.VISIBLE);
            holder.eventDetail.setText(event.getDescription());

            holder.hasDetail = true;

            // Expansion is read from expandedEvents rather than from the holder, because a
            // recycled holder may still carry the state of a different event.
            holder.isExpanded = expandedEvents.contains(event);

            showDetail(holder.isExpanded, holder);

            // Marks the card as activated while it is expanded, in step with the detail visibility
            // just set.
            holder.itemView.setActivated(holder.isExpanded);

            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A tap flips the stored state and the visible detail together, then
                    // notifyItemChanged rebinds the row, which reads isExpanded again from
                    // expandedEvents.
                    if(holder.isExpanded) {
                        expandedEvents.remove(event);
                        showDetail(false, holder);
                    } else {
                        expandedEvents.add(event);
                        showDetail(true, holder);
                    }
                    notifyItemChanged(position);
                }
            });
        } else {
            // Every field the detail branch sets is reset here and the click listener is removed,
            // so a recycled card that was expanded comes back collapsed and not clickable.
            holder.eventMoreDetailIndicator.setVisibility(View.INVISIBLE);
            showDetail(false, holder);
            holder.hasDetail = false;
            holder.isExpanded = false;
            holder.itemView.setActivated(false);
            holder.itemView.setOnClickListener(null);
        }

    }

    /**
     * The detail text and the section around it are always shown or hidden together; hiding uses
     * GONE, so the card shrinks.
     */
    private void showDetail(boolean show, EventViewHolder holder) {
        holder.eventDetail.setVisibility(show ? View.VISIBLE : View.GONE);
        holder.eventDetailSection.setVisibility(!show ? View.GONE: View.VISIBLE);
    }



    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Appends to the current list rather than replacing it, then redraws the whole list.
     */
    public void addItems(List<Event> events) {
        this.events.addAll(events);
        notifyDataSetChanged();
    }

    public Event getItem(int i) {
        return this.events.get(i);
    }

    /**
     * Empties the event list and redraws the whole list.
     */
    public void clear() {
        events.clear();
        notifyDataSetChanged();
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {
        /**
         * These field initializers run after the super constructor has set itemView, so
         * findViewById searches the inflated card_event_item layout.
         */
        ImageView childPicture = (ImageView)this.itemView.findViewById(R.id.iv_child);
        TextView eventHour = (TextView)this.itemView.findViewById(R.id.txt_event_hour);
        TextView eventDate = (TextView)this.itemView.findViewById(R.id.txt_event_date);
        ImageView eventType = (ImageView)this.itemView.findViewById(R.id.iv_event_type);
        TextView eventTitle = (TextView)this.itemView.findViewById(R.id.txt_event_title);
        View eventMoreDetailIndicator = this.itemView.findViewById(R.id.iv_disclosure);
        View eventDetailSection = this.itemView.findViewById(R.id.event_detail);
        TextView eventDetail = (TextView)this.itemView.findViewById(R.id.txtNewsDescription);

        /**
         * Both flags are set on every bind; the click listener reads isExpanded to decide whether
         * to collapse or expand.
         */
        boolean hasDetail;
        boolean isExpanded;

        public EventViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_event_item, parent, false));

        }
    }

    public interface OnEventSelectedListener {
        void onEventSelected(Event event, int position);
    }

    public OnEventSelectedListener getOnEventSelectedListener() {
        return onEventSelectedListener;
    }

    public void setOnEventSelectedListener(OnEventSelectedListener onEventSelectedListener) {
        this.onEventSelectedListener = onEventSelectedListener;
    }

}
