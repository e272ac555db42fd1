/*
 * Shows reports as rows with a background image, title, date and a container that
 * ViewHelper.showChildren fills from the report's child IDs. getView caches the row's child views
 * in a ViewHolder the first time it inflates a row and rebinds every field on each call. The main
 * image is loaded through VigiloAPIManager from a medium-size URL.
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

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Report;
import no.ralmetix.vigilo.api.library.models.enums.ImageType;
import no.ralmetix.vigilo.api.library.utils.APIUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.helpers.FormatHelper;
import no.ralmetix.vigilo.ui.library.helpers.ViewHelper;

public class ReportsAdapter extends ArrayAdapter<Report> {

    /**
     * Layout used for every row; getView inflates it directly.
     */
    private int resourceId;

    public ReportsAdapter(Context context, int resource) {
        super(context, resource);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
            // Only new rows are inflated and given a holder, so every view that reaches the
            // binding code already carries a ViewHolder tag.
            convertView =  inflater.inflate(resourceId, null);

            ViewHolder holder = new ViewHolder();
            holder.ivBackground = (ImageView) convertView.findViewById(R.id.iv_main_bkg);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.viewChildren = (LinearLayout) convertView.findViewById(R.id.ll_children);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Report report = getItem(position);

        holder.tvDescription.setText(report.getTitle());
        holder.tvDate.setText(FormatHelper.formatDate(report.getDate()));

        //Encontramos a imagem principal do report
        if(report.getMainImage() != null) {
            // The URL is built from the main image's id at the medium size. The same placeholder
            // drawable is passed for both drawable arguments of loadImage.
            String imageURL = APIUtils.imageURL(report.getMainImage().getId(), ImageType.IMAGE_MEDIUM);
            VigiloAPIManager.INSTANCE.loadImage(imageURL, R.drawable.news_cell_placeholder,
                    R.drawable.news_cell_placeholder, holder.ivBackground, false, true);
        }
        else {
            // Resetting to the placeholder when there is no main image keeps a recycled row from
            // showing the previous report's picture.
            holder.ivBackground.setImageDrawable(getContext().getResources().getDrawable(R.drawable.news_cell_placeholder));
        }

        //Mostramos os children
        ViewHelper.showChildren(getContext(), holder.viewChildren, report.getChildIDs().getIDs());

        return convertView;
    }

    /**
     * Holds the four child views found once per inflated row, so later binds skip findViewById.
     */
    static class ViewHolder {
        ImageView ivBackground;
        TextView tvDescription;
        TextView tvDate;
        LinearLayout viewChildren;
    }
}
