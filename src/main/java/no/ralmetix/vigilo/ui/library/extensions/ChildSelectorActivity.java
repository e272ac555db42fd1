/*
 * Adds a child selector to the options menu of subclass activities. If there is exactly one child,
 * its asset icon appears as a disabled menu item. With more children, one item titled with the
 * children string opens a ChildrenSelectorFragment dialog. Subclasses supply the children list and
 * the refresh logic. Two flags control hiding the selector while loading and single-choice
 * selection in the dialog.
 */
package no.ralmetix.vigilo.ui.library.extensions;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.fragments.ChildrenSelectorFragment;
import no.ralmetix.vigilo.ui.library.managers.AssetsManager;
import no.ralmetix.vigilo.ui.library.models.ChildAssetKey;
import no.ralmetix.vigilo.ui.library.models.ChildrenAssetKey;
import no.ralmetix.vigilo.ui.library.models.enums.ChildAssetType;

public abstract class ChildSelectorActivity extends RestoredStateActivity {

    /**
     * Children are shown one by one only up to this count; with 1, two or more children collapse
     * into the single children item.
     */
    private static final int MAX_MENU_PICTURES = 1;

    private boolean singleChoiceEnabled = false;
    private boolean shouldHideChildren = true;

    abstract public ArrayList<Child> getChildren();
    abstract protected void refreshContents();

    public boolean shouldHideChildren() {
        return shouldHideChildren;
    }

    public void setShouldHideChildren(boolean shouldHideChildren) {
        this.shouldHideChildren = shouldHideChildren;
    }

    public boolean isSingleChoiceEnabled() {
        return singleChoiceEnabled;
    }

    public void setSingleChoiceEnabled(boolean singleChoiceEnabled) {
        this.singleChoiceEnabled = singleChoiceEnabled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When hiding is on and a load is in progress, no selector item is added, but the super
        // call below still runs.
        if (shouldHideChildren() && isLoading()) {
            // Do nothing
        } else {
            // Display systems selector
            int childrenCount = getChildren().size();

            // An empty list adds nothing.
            if (childrenCount > 0) {
                // Display alone
                if (childrenCount <= MAX_MENU_PICTURES) {
                    // Create local variables
                    MenuItem menuItem;

                    // Each item is disabled, so tapping it does nothing; its icon comes from a
                    // menu-type asset that reflects whether the child is selected.
                    for (Child child : getChildren()) {
                        // Create child asset
                        ChildAssetKey childAssetKey = new ChildAssetKey.ChildAssetKeyBuilder(child.getId())
                                .isSelected(child.isSelected())
                                .type(ChildAssetType.CHILD_ASSET_TYPE_MENU)
                                .build();

                        menuItem = menu.add(child.getFullName()).setEnabled(false).setIcon(AssetsManager.INSTANCE.getAsset(childAssetKey)).setChecked(true);
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                }
                // Display tree icon
                else {
                    // This item's title is the children string, which is the only way
                    // onOptionsItemSelected recognizes it.
                    MenuItem menuItem = menu.add(getString(R.string.children)).setIcon(AssetsManager.INSTANCE.getAsset(new ChildrenAssetKey())).setChecked(true);
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches by title, ignoring case, against the same string resource used when the item was
        // added.
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.children))) {
            // Passes the current children list and the single-choice flag to the dialog.
            ChildrenSelectorFragment childrenSelectorFragment = ChildrenSelectorFragment.newInstance(getChildren(), isSingleChoiceEnabled());
            childrenSelectorFragment.show(getSupportFragmentManager(), "ChildrenSelectorFragment");
        }

        return super.onOptionsItemSelected(item);
    }
}
