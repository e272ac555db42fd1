/*
 * Binds report summaries to rows showing a title, a formatted creation date, a main image and the
 * children the report concerns. Each row's views are inflated once and cached in a ViewHolder tag.
 * The creation date arrives as text in DATE_FORMAT and is parsed before being formatted for
 * display.
 */
package no.ralmetix.vigilo.ui.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetReportListAsyncTask;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.adapters.glide.ServerImage;
import no.ralmetix.vigilo.ui.library.adapters.glide.ServerImageUrlLoader;
import no.ralmetix.vigilo.ui.library.helpers.FormatHelper;
import no.ralmetix.vigilo.ui.library.helpers.ViewHelper;

public class NewReportsAdapter extends ArrayAdapter<GetReportListAsyncTask.Report> {

    private int resourceId;
    /**
     * Year-month-day followed by 24-hour time to the second, the format in which report creation
     * dates arrive.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public NewReportsAdapter(Context context, int resource) {
        super(context, resource);

        this.resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(resourceId, null);

            ViewHolder holder = new ViewHolder();
            holder.ivBackground = (ImageView) convertView.findViewById(R.id.iv_main_bkg);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.viewChildren = (LinearLayout) convertView.findViewById(R.id.ll_children);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        GetReportListAsyncTask.Report report = getItem(position);
        holder.tvDescription.setText(report.getTitle());

        // A new formatter is made on each bind. If parsing fails, the stack trace is printed and
        // the date view keeps whatever text it already had.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        try {
            holder.tvDate.setText(FormatHelper.formatDate(simpleDateFormat.parse(report.getCreationDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Without a main image file id, the placeholder is set directly and no Glide load is
        // started.
        if (report.getMainImageFileId() != null) {
            Glide.with(getContext())
                    .using(new ServerImageUrlLoader(getContext()))
                    .load(new ServerImage(report.getMainImageFileId()))
                    .placeholder(R.drawable.news_cell_placeholder)
                    .error(R.drawable.news_cell_placeholder)
                    .into(holder.ivBackground);
        } else {
            holder.ivBackground.setImageDrawable(getContext().getResources().getDrawable(R.drawable.news_cell_placeholder));
        }

        // Child ids arrive as strings and are converted to Integers for ViewHelper; a non-numeric
        // id throws NumberFormatException.
        ArrayList<Integer> childIds = new ArrayList<>();
        for (String childId : report.getChildIds()) {
            childIds.add(Integer.valueOf(childId));
        }

        ViewHelper.showChildren(getContext(), holder.viewChildren, childIds);

        return convertView;
    }

    static class ViewHolder {
        ImageView ivBackground;
        TextView tvDate;
        TextView tvDescription;
        LinearLayout viewChildren;
    }
}
