/*
 * Feeds a sticky-header list of planner entries: getView picks one of five row layouts from the
 * item's PlannerItemType and binds its text, visibility and colours, while getHeaderId and
 * getHeaderView group rows under day headers keyed by the hashCode of a formatted date string. The
 * caller-set weekHeaderId marks the one day header that is drawn merged with the week number, and
 * the updating flag switches the updater row between a progress bar and a text label.
 * getItemViewType mirrors the layout choice in getView, so a recycled view is only handed back for
 * a row of the same layout and its cached ItemViewHolder fields fit. isPositionAfterHeader lets
 * callers ask whether a row opens a new day.
 */
package no.ralmetix.vigilo.ui.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.TimeZone;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.helpers.FormatHelper;
import no.ralmetix.vigilo.ui.library.models.PlannerItem;
import no.ralmetix.vigilo.ui.library.models.enums.PlannerItemRowType;
import no.ralmetix.vigilo.ui.library.models.enums.PlannerItemType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PlannerItemAdapter extends ArrayAdapter<PlannerItem> implements StickyListHeadersAdapter {

    /**
     * Read only when an updater row is bound; the setter does not notify the list, so a change
     * shows once that row is redrawn.
     */
    private boolean updating;

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * Holds a hashCode of a formatted weekday date; getHeaderView draws the merged week-and-day
     * header for the day whose formatWeekdayDate(...).hashCode() equals this value.
     */
    private long weekHeaderId;

    public long getWeekHeaderId() {
        return weekHeaderId;
    }

    public void setWeekHeaderId(long weekHeaderId) {
        // Only a different id triggers notifyDataSetChanged, so setting the same value again
        // causes no redraw.
        if(this.weekHeaderId != weekHeaderId) {
            notifyDataSetChanged();
            this.weekHeaderId = weekHeaderId;
        }
    }

    /**
     * The context must be an Activity, because getView and getHeaderView cast it to obtain a
     * LayoutInflater.
     */
    public PlannerItemAdapter(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlannerItem item = getItem(position);

        ItemViewHolder viewHolder;
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
        // A row is inflated only when no recycled view is offered. The type split here must match
        // getItemViewType, or a recycled view could carry a holder whose fields belong to another
        // layout.
        if(convertView == null) {
            viewHolder = new ItemViewHolder();

            if(item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_WEEK) {
                convertView = inflater.inflate(R.layout.planner_item_week_row_layout, parent, false);

                viewHolder.txtViewDetails = (TextView) convertView.findViewById(R.id.txtViewDetails);
                viewHolder.imgViewShowMore = (ImageView) convertView.findViewById(R.id.imgViewShowMore);
            }
            else if(item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_UPDATER) {
                // The updater layout has no show-more icon, so imgViewShowMore stays null in this
                // holder; the null checks near the end of getView depend on that.
                convertView = inflater.inflate(R.layout.planner_item_updater_row_layout, parent, false);

                viewHolder.progressBarUpdater = (ProgressBar) convertView.findViewById(R.id.progressBarUpdater);
                viewHolder.txtViewDetails = (TextView) convertView.findViewById(R.id.txtViewDetails);
            }
            else if(item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_BIRTHDAY){
                // Birthday rows only cache the title; every other holder field stays null.
                convertView = inflater.inflate(R.layout.planner_item_birthday_row_layout, parent, false);

                viewHolder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
            }
            else if(item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES){
                convertView = inflater.inflate(R.layout.planner_item_closures_row_layout, parent, false);

                viewHolder.txtViewDetails = (TextView) convertView.findViewById(R.id.txtViewDetails);
                viewHolder.imgViewShowMore = (ImageView) convertView.findViewById(R.id.imgViewShowMore);
            }
            else {
                // The fallback layout serves every remaining type (activity, event, period, meal
                // and any other), and it is the only one with an hour column and a separator.
                convertView = inflater.inflate(R.layout.planner_item_row_layout, parent, false);

                viewHolder.txtViewHour = (TextView) convertView.findViewById(R.id.txtViewHour);
                viewHolder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
                viewHolder.vwSeparator = convertView.findViewById(R.id.vwSeparator);
                viewHolder.txtViewDetails = (TextView) convertView.findViewById(R.id.txtViewDetails);
                viewHolder.imgViewShowMore = (ImageView) convertView.findViewById(R.id.imgViewShowMore);
            }

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ItemViewHolder) convertView.getTag();

        // Binding runs for fresh and recycled views alike, so the branches below set visibility
        // explicitly rather than relying on layout defaults.
        if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_WEEK) {
            // Empty or null details hide both the text and the show-more arrow of the week row.
            if (TextUtils.isEmpty(item.getDetails())) {
                viewHolder.txtViewDetails.setVisibility(View.GONE);
                viewHolder.imgViewShowMore.setVisibility(View.GONE);
            }
            else {
                viewHolder.txtViewDetails.setVisibility(View.VISIBLE);
                viewHolder.imgViewShowMore.setVisibility(View.VISIBLE);
                viewHolder.txtViewDetails.setText(item.getDetails());
            }
        } else if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_UPDATER) {
            if (isUpdating()) {
                viewHolder.progressBarUpdater.setVisibility(View.VISIBLE);
                viewHolder.txtViewDetails.setVisibility(View.GONE);
            } else {
                viewHolder.progressBarUpdater.setVisibility(View.GONE);
                viewHolder.txtViewDetails.setVisibility(View.VISIBLE);
                // The label uses the start time of the item two positions further down, so an
                // updater row needs at least two items after it; for example, an updater at
                // position 5 shows the month-and-day date of item 7 after the display_before text.
                viewHolder.txtViewDetails.setText(getContext().getString(R.string.display_before) + " " + FormatHelper.formatMonthDayDate(getItem(position + 2).getStartTime()));
            }
        } else if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_BIRTHDAY) {
            viewHolder.txtViewTitle.setText(item.getTitle());
        } else if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES) {
            viewHolder.txtViewDetails.setText(item.getDetails());
        } else {
            // Meal rows get their own background and separator colours, and all other
            // fallback-layout types get the default pair. Both branches set colours because
            // recycled fallback views move between meal and non-meal items.
            if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_MEAL) {
                convertView.setBackgroundColor(Color.parseColor("#F5FDEE"));
                viewHolder.vwSeparator.setBackgroundColor(Color.parseColor("#A6EF71"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                viewHolder.vwSeparator.setBackgroundColor(Color.parseColor("#D6D6D6"));
            }

            if (TextUtils.isEmpty(item.getDetails())) {
                viewHolder.txtViewDetails.setVisibility(View.GONE);
                // Without details the title is centred in the row. addRule with 0 removes the
                // opposite rule, which matters because these LayoutParams may still carry
                // ALIGN_PARENT_TOP from the view's earlier binding.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.txtViewTitle.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                viewHolder.txtViewTitle.setLayoutParams(layoutParams);
            } else {
                viewHolder.txtViewDetails.setVisibility(View.VISIBLE);
                viewHolder.txtViewDetails.setText(item.getDetails());
                // With details the title is pinned to the top and CENTER_IN_PARENT is cleared, the
                // reverse of the branch above.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.txtViewTitle.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                viewHolder.txtViewTitle.setLayoutParams(layoutParams);
            }
            // Period items never use the title view, because their title goes to the hour column
            // below. When no title is shown, details get three lines instead of two to fill the
            // space.
            if (!TextUtils.isEmpty(item.getTitle()) && item.getType() != PlannerItemType.PLANNER_ITEM_TYPE_PERIOD) {
                viewHolder.txtViewTitle.setVisibility(View.VISIBLE);
                viewHolder.txtViewTitle.setText(item.getTitle());
                viewHolder.txtViewDetails.setLines(2);
            } else {
                viewHolder.txtViewTitle.setVisibility(View.GONE);
                viewHolder.txtViewDetails.setLines(3);
            }

            // Hour column: a period shows its title, an activity shows its additional details, and
            // every other fallback-layout type shows its formatted start time.
            if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_PERIOD) {
                viewHolder.txtViewHour.setText(item.getTitle());
            } else if (item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_ACTIVITY) {
                viewHolder.txtViewHour.setText(item.getAdditionalDetails());
            } else {
                viewHolder.txtViewHour.setText(FormatHelper.formatTime(item.getStartTime()));
            }
        }


        // These six types keep the show-more arrow and have it tinted; the rest hide it with
        // INVISIBLE, which keeps its space in the layout. The null checks cover holders without
        // the icon, such as updater and birthday rows.
        if(item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_ACTIVITY ||
                item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_EVENT ||
                item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_PERIOD ||
                item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_MEAL ||
                item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES ||
                item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_WEEK){
            if (viewHolder.imgViewShowMore != null) {
                // MULTIPLY blends the icon's pixels with the fixed ARGB colour, so the arrow is
                // drawn darkened by that tint.
                viewHolder.imgViewShowMore.setColorFilter(0xffd6d6d6, PorterDuff.Mode.MULTIPLY);
            }
        }else{
            if (viewHolder.imgViewShowMore != null)
                viewHolder.imgViewShowMore.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views. Only the fields found in the inflated layout are set; the others
     * stay null.
     */
    static class ItemViewHolder {
        TextView txtViewTitle;
        TextView txtViewHour;
        View vwSeparator;
        TextView txtViewDetails;
        ImageView imgViewShowMore;
        ProgressBar progressBarUpdater;
    }

    /**
     * True only when the last laid-out line ends in an ellipsis. It returns false when the
     * TextView has no Layout yet (before measurement) or when the layout has zero lines.
     */
    private static boolean isEllipsized(TextView tv){
        boolean ellipsized = false;
        Layout layout = tv.getLayout();
        if ( layout != null ) {
            int lines = layout.getLineCount();
            if ( lines > 0 )
                if ( layout.getEllipsisCount(lines - 1) > 0 )
                    ellipsized = true;
        }

        return ellipsized;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderViewHolder viewHolder;

        // A header view is inflated once and then reused with its HeaderViewHolder from the tag.
        if(view == null) {
            LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
            view = inflater.inflate(R.layout.planner_item_header_layout, viewGroup, false);

            viewHolder = new HeaderViewHolder();
            viewHolder.txtViewWeek = (TextView) view.findViewById(R.id.txtViewWeek);
            viewHolder.txtViewMerged = (TextView) view.findViewById(R.id.txtViewMerged);
            viewHolder.txtViewDay = (TextView) view.findViewById(R.id.txtViewDay);

            view.setTag(viewHolder);
        }
        else
            viewHolder = (HeaderViewHolder) view.getTag();

        PlannerItem item = getItem(i);
        // The start time is placed in a fixed-offset zone built from the default time zone's
        // offset at that exact instant, so the header shows the wall-clock date the device zone
        // had then, including any daylight-saving shift.
        LocalDateTime headerLocalDateTime = new LocalDateTime(item.getStartTime(), DateTimeZone.forOffsetMillis(TimeZone.getDefault().getOffset(item.getStartTime().getTime())));
        DateTime currentTime = new DateTime();
        // Both sides are cut to start of day, so only the calendar date counts; for example, 09:00
        // and 23:30 on the current date both give true.
        boolean isToday = headerLocalDateTime.toDateTime().withTimeAtStartOfDay().equals(currentTime.withTimeAtStartOfDay());
        // Compares the week-of-weekyear numbers alone, without the year.
        boolean isThisWeek = headerLocalDateTime.getWeekOfWeekyear() == currentTime.getWeekOfWeekyear();
        int week = headerLocalDateTime.getWeekOfWeekyear();

        // Week and updater items get a header showing only the week number, with the day texts
        // hidden.
        if(item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_WEEK || item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_UPDATER) {
            viewHolder.txtViewWeek.setText(getContext().getString(R.string.planner_week_header) + " " + week);
            if(isThisWeek)
                viewHolder.txtViewWeek.setTextColor(getContext().getResources().getColor(R.color.highlight_blue));
            else
                viewHolder.txtViewWeek.setTextColor(Color.parseColor("#000000"));

            viewHolder.txtViewWeek.setVisibility(View.VISIBLE);
            viewHolder.txtViewMerged.setVisibility(View.GONE);
            viewHolder.txtViewDay.setVisibility(View.GONE);
        }
        else {
            String dayPart = FormatHelper.formatWeekdayDate(item.getStartTime());
            // This is the same hash getHeaderId returns for non-week items, so it can be compared
            // with weekHeaderId to pick the merged layout.
            int dayHeaderId = dayPart.hashCode();
            // The first day of the week shows the week and the day merged in one header
            if(dayHeaderId == weekHeaderId) {
                viewHolder.txtViewWeek.setText(getContext().getString(R.string.planner_week_header) + " " + week);
                viewHolder.txtViewMerged.setText(dayPart);

                if(isThisWeek)
                    viewHolder.txtViewWeek.setTextColor(getContext().getResources().getColor(R.color.highlight_blue));
                else
                    viewHolder.txtViewWeek.setTextColor(Color.parseColor("#000000"));

                if(isToday)
                    viewHolder.txtViewMerged.setTextColor(getContext().getResources().getColor(R.color.highlight_blue));
                else
                    viewHolder.txtViewMerged.setTextColor(Color.parseColor("#000000"));

                viewHolder.txtViewWeek.setVisibility(View.VISIBLE);
                viewHolder.txtViewMerged.setVisibility(View.VISIBLE);
                viewHolder.txtViewDay.setVisibility(View.GONE);
            }
            else {
                // A plain day header, highlighted only when the date is today.
                viewHolder.txtViewDay.setText(dayPart);

                if (isToday)
                    viewHolder.txtViewDay.setTextColor(getContext().getResources().getColor(R.color.highlight_blue));
                else
                    viewHolder.txtViewDay.setTextColor(Color.parseColor("#000000"));

                viewHolder.txtViewDay.setVisibility(View.VISIBLE);
                viewHolder.txtViewMerged.setVisibility(View.GONE);
                viewHolder.txtViewWeek.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // Items sharing one formatWeekdayDate string share a sticky header. Week rows use
        // formatWeekdayDateTime instead, so their key comes from a different format than the day
        // rows of the same date.
        PlannerItem item = getItem(i);

        if(item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_WEEK){
            return FormatHelper.formatWeekdayDateTime(item.getStartTime()).hashCode();
        }else
           return FormatHelper.formatWeekdayDate(item.getStartTime()).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        PlannerItem item = getItem(position);
        // Closures items map to the WARNING row type. Any type not named here falls to the generic
        // ROW type, matching the fallback layout in getView.
        return item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_WEEK ?
                PlannerItemRowType.PLANNER_ITEM_ROW_TYPE_WEEK.toInt() :
                item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_UPDATER ?
                        PlannerItemRowType.PLANNER_ITEM_ROW_TYPE_UPDATER.toInt() :
                        item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_BIRTHDAY ?
                                PlannerItemRowType.PLANNER_ITEM_ROW_TYPE_BIRTHDAY.toInt() :
                                item.getType() == PlannerItemType.PLANNER_ITEM_TYPE_CLOSURES ?
                                        PlannerItemRowType.PLANNER_ITEM_ROW_TYPE_WARNING.toInt() :
                                        PlannerItemRowType.PLANNER_ITEM_ROW_TYPE_ROW.toInt();
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType result to lie between 0 and this count minus one,
        // so the toInt values of PlannerItemRowType must fit within its number of constants.
        return PlannerItemRowType.values().length;
    }

    static class HeaderViewHolder {
        TextView txtViewWeek;
        TextView txtViewMerged;
        TextView txtViewDay;
    }

    /**
     * True when the row is the first of its day, meaning the previous row is a week row or falls
     * on a different day of the week. Week and updater rows give false. For any other row,
     * position must be at least 1, since the previous item is read. Example: previous Monday and
     * current Monday gives false; previous Sunday and current Monday gives true.
     */
    public boolean isPositionAfterHeader(int position) {
        PlannerItem item = getItem(position);
        boolean isPositionAfterHeader = true;
        if(item.getType() != PlannerItemType.PLANNER_ITEM_TYPE_WEEK && item.getType() != PlannerItemType.PLANNER_ITEM_TYPE_UPDATER) {
            PlannerItem previousItem = getItem(position - 1);
            if(previousItem.getType() != PlannerItemType.PLANNER_ITEM_TYPE_WEEK) {
                // Built without an explicit zone, so the day of week comes from the default zone
                // rather than from the offset-based conversion used in getHeaderView.
                LocalDateTime itemLocalDateTime = new LocalDateTime(item.getStartTime());
                LocalDateTime previousItemLocalDateTime = new LocalDateTime(previousItem.getStartTime());

                if(itemLocalDateTime.getDayOfWeek() == previousItemLocalDateTime.getDayOfWeek())
                    isPositionAfterHeader = false;
            }
        }
        else
            isPositionAfterHeader = false;
        return isPositionAfterHeader;
    }


}
