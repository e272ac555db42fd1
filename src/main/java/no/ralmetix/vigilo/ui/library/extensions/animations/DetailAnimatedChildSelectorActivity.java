/*
 * Repeats DetailAnimatedActivity's hooks on top of ChildSelectorActivity by calling its static
 * helpers. Both kinds of detail screen therefore enter, close by up or back, and slide out the
 * same way.
 */
package no.ralmetix.vigilo.ui.library.extensions.animations;

import android.os.Bundle;
import android.view.MenuItem;

import no.ralmetix.vigilo.ui.library.extensions.ChildSelectorActivity;

/**
 * Detail screen with the child picker in its action bar, animated like DetailAnimatedActivity.
 */
public abstract class DetailAnimatedChildSelectorActivity extends ChildSelectorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DetailAnimatedActivity.startAnimated(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return DetailAnimatedActivity.finishedByUp(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // As in DetailAnimatedActivity, back skips super and always finishes with the animation.
        finishAnimated();
    }

    /**
     * Closes the screen, sliding it out to the right.
     */
    public void finishAnimated() {
        DetailAnimatedActivity.finishAnimated(this);
    }
}
