/*
 * Lists push-notification settings as rows with a title and a switch, and writes each switch
 * change straight back into the bound PushSetting, so the adapter's items hold the edited values.
 * getTitle maps the setting type to a localized label.
 */
package no.ralmetix.vigilo.ui.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import no.ralmetix.vigilo.api.library.models.PushSetting;
import no.ralmetix.vigilo.api.library.models.enums.PushSettingType;
import no.ralmetix.vigilo.ui.library.R;

public class PushSettingsAdapter extends ArrayAdapter<PushSetting> {

    /**
     * Kept because getView inflates this layout itself for each new row.
     */
    private int resourceId;
    public PushSettingsAdapter(Context context, int resourceId) {
        super(context, resourceId);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
            // Inflated with no parent, so the list supplies layout params when it attaches the
            // row.
            convertView = inflater.inflate(resourceId, null);
        }

        PushSetting pushSetting = getItem(position);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        final SwitchCompat tbValue = (SwitchCompat) convertView.findViewById(R.id.tb_value);
        // The tag is replaced before the listener and setChecked run. A callback fired by
        // setChecked on a recycled switch therefore writes to this row's setting, with the value
        // it already holds, and not to the previously bound one.
        tbValue.setTag(pushSetting);
        tbValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushSetting pushSetting = (PushSetting) buttonView.getTag();
                pushSetting.setValue(isChecked);
            }
        });
        tbValue.setChecked(pushSetting.getValue());
        tvTitle.setText(getTitle(pushSetting.getType()));

        return convertView;
    }

    /**
     * Returns null for any type without a case, leaving the label without a title string.
     */
    private String getTitle(PushSettingType type) {
        String title = null;

        switch (type) {
            case PUSH_SETTING_TYPE_FILES:
                title = getContext().getString(R.string.settings_push_images);
                break;

            case PUSH_SETTING_TYPE_INCIDENTS:
                title = getContext().getString(R.string.settings_push_events);
                break;

            case PUSH_SETTING_TYPE_MESSAGES:
                title = getContext().getString(R.string.settings_push_messages);
                break;

            case PUSH_SETTING_TYPE_REPORTS:
                title = getContext().getString(R.string.settings_push_reports);
                break;

            default:break;
        }

        return title;
    }
}
