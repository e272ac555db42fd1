/*
 * Lists the user's push notification settings and saves them back to the server. One fetched
 * result is filtered twice: one filter output becomes the rows shown in the adapter, the other is
 * kept in syncPushSettings as the list that is sent on save. The inherited loading flag controls
 * the save menu entry while a save request is in flight.
 */
package no.ralmetix.vigilo.ui.library.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.PushSetting;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.adapters.PushSettingsAdapter;
import no.ralmetix.vigilo.ui.library.extensions.animations.DetailAnimatedActivity;
import no.ralmetix.vigilo.ui.library.helpers.ErrorNotificationHelper;
import no.ralmetix.vigilo.ui.library.helpers.PushSettingsHelper;

public class PushSettingsActivity extends DetailAnimatedActivity {

    private ListView lstViewPushSettings;
    /**
     * Filled once from the fetch and sent as the whole payload when the user saves.
     */
    private ArrayList<PushSetting> syncPushSettings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_settings_activity_layout);

        lstViewPushSettings = (ListView) findViewById(R.id.lstViewPushSettings);
        PushSettingsAdapter adapter = new PushSettingsAdapter(this, R.layout.push_setting_row_layout);
        lstViewPushSettings.setAdapter(adapter);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        VigiloAPIManager.INSTANCE.getNotificationPreferences().continueWith(new Continuation<PushSetting[], Void>() {
            @Override
            public Void then(Task<PushSetting[]> task) throws Exception {
                // The progress bar is hidden before the fault check, so it disappears on both
                // success and failure.
                progressBar.setVisibility(View.GONE);

                if (task.isFaulted()) {
                    ErrorNotificationHelper.notifyRequestError(task.getError(), PushSettingsActivity.this, true);
                } else {
                    PushSettingsAdapter adapter = (PushSettingsAdapter) lstViewPushSettings.getAdapter();

                    // The same fetched array is filtered with true for the saved list and with
                    // false for the displayed rows.
                    syncPushSettings.addAll(PushSettingsHelper.filterAvailablePushSettings(task.getResult(), true));
                    adapter.addAll(PushSettingsHelper.filterAvailablePushSettings(task.getResult(), false));
                    adapter.notifyDataSetChanged();
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save entry is hidden while the loading flag is set. Each invalidateOptionsMenu call
        // around a save re-evaluates this check.
        if (!isLoading()) {
            getMenuInflater().inflate(R.menu.push_settings_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;

        // Home closes the screen with the base class's animated finish and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            finishAnimated();
            value = true;
        } else if (item.getItemId() == R.id.action_settings_save) {
            PushSettingsAdapter adapter = (PushSettingsAdapter)lstViewPushSettings.getAdapter();

            // The loading flag is set and the menu rebuilt before the request starts, so the save
            // entry disappears until the callback resets it.
            setLoading(true);
            invalidateOptionsMenu();

            VigiloAPIManager.INSTANCE.registerNotificationPreferences(syncPushSettings.toArray(new PushSetting[adapter.getCount()]), true).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // Reset on both success and failure; a failed save is told as a failed load is.
                    setLoading(false);
                    invalidateOptionsMenu();
                    if (task.isFaulted()) {
                        ErrorNotificationHelper.notifyRequestError(task.getError(), PushSettingsActivity.this, true);
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

            // The save request runs asynchronously, and the base class still handles the selection
            // right away.
            value = super.onOptionsItemSelected(item);
        } else {
            value = super.onOptionsItemSelected(item);
        }

        return value;
    }
}
