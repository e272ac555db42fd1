/*
 * Keeps a loading flag that changes the options menu. While loading, it inflates the refresh menu
 * and skips the superclass menu. Otherwise the superclass builds the menu.
 */
package no.ralmetix.vigilo.ui.library.extensions;

import android.view.Menu;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.extensions.broadcast.BroadcastReceiverActivity;

public abstract class LoadingIndicatorActivity extends BroadcastReceiverActivity {
    /**
     * Changing the flag affects the menu only the next time onCreateOptionsMenu runs.
     */
    protected boolean loading;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean response;

        if (isLoading()) {
            getMenuInflater().inflate(R.menu.refresh_menu, menu);
            response = true;
        } else {
            response = super.onCreateOptionsMenu(menu);
        }

        return response;
    }
}
