/*
 * Binds each Child to a row that shows the child's picture and full name, styled by whether the
 * child is selected. Rows are inflated from the layout resource given to the constructor and are
 * reused whenever the list supplies a convertView.
 */
package no.ralmetix.vigilo.ui.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.managers.AssetsManager;
import no.ralmetix.vigilo.ui.library.models.ChildAssetKey;
import no.ralmetix.vigilo.ui.library.models.enums.ChildAssetType;

public class ChildrenAdapter extends ArrayAdapter<Child> {

    private int resourceId;

    public ChildrenAdapter(Context context, int resource) {
        super(context, resource);

        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, because it is cast to one to reach its LayoutInflater.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(resourceId, null);
        }

        Child child = getItem(position);

        ImageView ivPictureChild = (ImageView) convertView.findViewById(R.id.iv_child_picture);
        TextView tvNameChild = (TextView) convertView.findViewById(R.id.tv_child_name);

        // The picture comes from AssetsManager, keyed by the child's id, its selection state and
        // the selector asset type, so selected and unselected children get different assets.
        ChildAssetKey childAssetKey =
                new ChildAssetKey.ChildAssetKeyBuilder(child.getId())
                        .isSelected(child.isSelected())
                        .type(ChildAssetType.CHILD_ASSET_TYPE_SELECTOR)
                        .build();

        ivPictureChild.setImageDrawable(AssetsManager.INSTANCE.getAsset(childAssetKey));
        tvNameChild.setText(child.getFullName());
        // Text colour and background are set on every call in both cases, so a recycled row never
        // keeps the styling of the child it showed before.
        tvNameChild.setTextColor(getContext().getResources().getColor(child.isSelected() ? R.color.light_text_color : R.color.child_row_txt_gray));

        convertView.setBackgroundResource(child.isSelected() ? R.drawable.bkg_cell_child_enabled : R.drawable.bkg_cell_child_disabled);

        return convertView;
    }
}
