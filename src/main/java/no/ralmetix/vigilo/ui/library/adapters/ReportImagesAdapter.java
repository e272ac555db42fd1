/*
 * ArrayAdapter of a report's image metadata, with items added through the ArrayAdapter add
 * methods. getView shows each item by loading its server image with Glide into a reused row view.
 */
package no.ralmetix.vigilo.ui.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetReportListAsyncTask;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.adapters.glide.ServerImage;
import no.ralmetix.vigilo.ui.library.adapters.glide.ServerImageUrlLoader;

/**
 * Strip of a report's images loaded from the server by id.
 */
public class ReportImagesAdapter extends ArrayAdapter<GetReportListAsyncTask.Report.ImageMetadata> {

    private int resourceId;

    public ReportImagesAdapter(Context context, int resource) {
        super(context, resource);

        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast requires an Activity context; any other Context fails here with
            // ClassCastException. Inflating with a null parent drops the layout params set on the
            // row's root.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(resourceId, null);

            ViewHolder holder = new ViewHolder();
            holder.imgViewReportImage = (ImageView) convertView.findViewById(R.id.imgViewReportImage);
            convertView.setTag(holder);
        }

        // The holder is set on first inflation, so rows the list reuses skip findViewById.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        GetReportListAsyncTask.Report.ImageMetadata image = getItem(position);

        // The placeholder shows while loading and also on failure.
        Glide.with(getContext())
                .using(new ServerImageUrlLoader(getContext()))
                .load(new ServerImage(image.getServerId()))
                .placeholder(R.drawable.place_holder)
                .error(R.drawable.place_holder)
                .dontAnimate()
                .into(holder.imgViewReportImage);

        return convertView;
    }

    static class ViewHolder {
        ImageView imgViewReportImage;
    }
}
