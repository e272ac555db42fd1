/*
 * Shows child images in an adapter view. Each image is loaded from the server by its file id
 * through Glide, using a custom URL loader. getChildImageMetadataList returns the adapter's
 * current items as a list.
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

import java.util.ArrayList;

import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.adapters.glide.ServerImage;
import no.ralmetix.vigilo.ui.library.adapters.glide.ServerImageUrlLoader;

public class NewChildImagesAdapter extends ArrayAdapter<ChildImageMetadata> {

    private int resourceId;

    public NewChildImagesAdapter(Context context, int resource) {
        super(context, resource);

        resourceId = resource;
    }

    public ArrayList<ChildImageMetadata> getChildImageMetadataList() {
        ArrayList<ChildImageMetadata> childImages = new ArrayList<>();

        // Copies the items in adapter order into a new list. An empty adapter gives an empty list,
        // and adding to or removing from the result does not change the adapter.
        for (int i = 0; i < getCount(); i++) {
            childImages.add(getItem(i));
        }

        return childImages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(resourceId, null);

            ViewHolder holder = new ViewHolder();
            holder.imgViewChildImage = (ImageView) convertView.findViewById(R.id.imgViewChildImage);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        ChildImageMetadata childImage = getItem(position);

        // The placeholder is shown while the image loads and also if the load fails. dontAnimate
        // drops Glide's default transition, so reused cells swap images directly.
        Glide.with(getContext())
                .using(new ServerImageUrlLoader(getContext()))
                .load(new ServerImage(childImage.getServerFileId()))
                .placeholder(R.drawable.place_holder)
                .error(R.drawable.place_holder)
                .dontAnimate()
                .into(holder.imgViewChildImage);

        return convertView;
    }

    static class ViewHolder {
        ImageView imgViewChildImage;
    }
}
