/*
 * Builds the settings screen. It shows the installed app version, or the unknown label when the
 * version lookup fails. It also wires two buttons: one records a logout with the API manager and
 * then logs out through the helper, and the other opens the push notification settings.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.utils.DeviceUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.PushSettingsActivity;
import no.ralmetix.vigilo.ui.library.helpers.LogoutHelper;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without a parent, so the root's layout attributes get no parent
        // layout params. The fragment manager attaches it afterwards.
        View rootView = inflater.inflate(R.layout.settings_fragment_layout, null);

        TextView tvAppVersion = (TextView) rootView.findViewById(R.id.tv_app_version);

        try {
            // The version lookup throws NameNotFoundException when the package is not found, and
            // the catch shows the unknown label instead.
            tvAppVersion.setText(DeviceUtils.getAppVersion(getActivity()));
        }
        catch (PackageManager.NameNotFoundException e) {
            // App version unknown, will set placeholder for unknown value.
            tvAppVersion.setText(getActivity().getString(R.string.unknown));
        }

        rootView.findViewById(R.id.btn_reinstall_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager records the logout before LogoutHelper runs the logout itself.
                VigiloAPIManager.INSTANCE.registerLogout();
                LogoutHelper.logout(getActivity(), false);
            }
        });

        rootView.findViewById(R.id.btn_push_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pushIntent = new Intent(getActivity(), PushSettingsActivity.class);
                getActivity().startActivity(pushIntent);
            }
        });

        return rootView;
    }
}
