/*
 * The lifecycle hooks call package-private static helpers, which
 * DetailAnimatedChildSelectorActivity also calls because it extends a different base class.
 */
package no.ralmetix.vigilo.ui.library.extensions.animations;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.extensions.RestoredStateActivity;

/**
 * Detail screen that slides in from the right while the screen that opened it fades, and slides
 * out again when closed with back, up or finishAnimated.
 */
public abstract class DetailAnimatedActivity extends RestoredStateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside the subclass's super.onCreate, before the rest of its body. An action
        // bar the subclass sets later in its onCreate is therefore not seen here and gets no up
        // button.
        startAnimated(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up item is consumed here and never reaches super; every other item goes on to super.
        return finishedByUp(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back always finishes the screen without popping
        // any fragment back stack first.
        finishAnimated();
    }

    /**
     * Closes the screen, sliding it out to the right.
     */
    public void finishAnimated() {
        finishAnimated(this);
    }

    /**
     * Plays the enter animation and shows the up button when the theme gives an action bar.
     */
    static void startAnimated(AppCompatActivity activity) {
        activity.overridePendingTransition(R.anim.detail_slide_in, android.R.anim.fade_out);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The up button closes the screen like back does.
     */
    static boolean finishedByUp(AppCompatActivity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishAnimated(activity);
            return true;
        }
        return false;
    }

    static void finishAnimated(AppCompatActivity activity) {
        // overridePendingTransition is called right after finish, so it replaces the default
        // animation of this closing.
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, R.anim.detail_slide_out);
    }
}
