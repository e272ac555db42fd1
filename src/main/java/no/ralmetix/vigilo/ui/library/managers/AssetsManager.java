/*
 * Keeps drawable icons in a small in-memory cache keyed by AssetKey, shared app-wide through the
 * single INSTANCE. On a cache miss, the loader builds the icon with ImageHelper. A ChildAssetKey
 * gives one child's menu or selector icon, selected or not, drawn from that child's photo. A
 * ChildrenAssetKey gives one shared children icon. getChildrenAssets warms the cache on a
 * background thread for every current child, and getAsset reads from it, loading on a miss. The
 * loader uses whatever context is set at load time, so setContext and the loads share that field.
 */
package no.ralmetix.vigilo.ui.library.managers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import bolts.Task;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.ui.library.extensions.NotFoundInAssetsException;
import no.ralmetix.vigilo.ui.library.helpers.ImageHelper;
import no.ralmetix.vigilo.ui.library.models.AssetKey;
import no.ralmetix.vigilo.ui.library.models.ChildAssetKey;
import no.ralmetix.vigilo.ui.library.models.ChildrenAssetKey;
import no.ralmetix.vigilo.ui.library.models.enums.ChildAssetType;

public enum AssetsManager {
    INSTANCE;

    private Context context;

    /**
     * Holds at most 15 drawables and drops any unused for 30 minutes. Preloading makes four keys
     * per child plus one shared key. Three children need 13 entries, but four need 17, so
     * preloading four or more children can evict entries it has just loaded.
     */
    private LoadingCache<AssetKey, BitmapDrawable> cache = CacheBuilder.newBuilder()
            .maximumSize(15)
            .expireAfterAccess(30, TimeUnit.MINUTES)
            .build(
                    new CacheLoader<AssetKey, BitmapDrawable>() {
                        @Override
                        public BitmapDrawable load(AssetKey key) throws Exception {
                            if (key instanceof ChildAssetKey) {
                                ChildAssetKey childKey = (ChildAssetKey) key;
                                // The child is fetched again on every load, so a drawable reflects
                                // the child's photo as it was when that entry was created or
                                // reloaded.
                                Child child = VigiloAPIManager.INSTANCE.getChild(childKey.getChildId());
                                switch (childKey.getType()) {
                                    case CHILD_ASSET_TYPE_MENU: {
                                        // A child without a photo passes a null image to
                                        // ImageHelper rather than dereferencing getPhoto().
                                        return child.getPhoto() == null ? ImageHelper
                                                .createMenuIconForChild(getContext(), null, childKey.isSelected())
                                                : ImageHelper.createMenuIconForChild(getContext(), child
                                                .getPhoto().getImage(), childKey.isSelected());
                                    }
                                    case CHILD_ASSET_TYPE_SELECTOR: {
                                        return child.getPhoto() == null ? ImageHelper
                                                .createSelectorIconForChild(getContext(), null, childKey.isSelected())
                                                : ImageHelper.createSelectorIconForChild(getContext(), child
                                                .getPhoto().getImage(), childKey.isSelected());
                                    }
                                }

                            } else if (key instanceof ChildrenAssetKey) {
                                return ImageHelper.createMenuIconForChildren(getContext());
                            }

                            // Reached for any other AssetKey subclass, and for a ChildAssetKey
                            // whose type matches neither switch case. The cache stores no value
                            // for a failed load, so the next get tries again.
                            throw new NotFoundInAssetsException("Not found in assets");
                        }
                    }
            );

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds the full key list first, then loads the keys one after another off the main thread.
     * The returned Task completes once all loads are done. If any load throws, the task faults and
     * the remaining keys are skipped.
     */
    public Task<Void> getChildrenAssets() {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ArrayList<AssetKey> keys = new ArrayList<>();

                for (Child child : VigiloAPIManager.INSTANCE.getCurrentChildren()) {
                    ChildAssetKey selectedMenuKey = new ChildAssetKey.ChildAssetKeyBuilder(child.getId()).isSelected
                            (true).type(ChildAssetType.CHILD_ASSET_TYPE_MENU).build();
                    keys.add(selectedMenuKey);

                    ChildAssetKey unselectedMenuKey = new ChildAssetKey.ChildAssetKeyBuilder(child.getId()).isSelected
                            (false).type(ChildAssetType.CHILD_ASSET_TYPE_MENU).build();
                    keys.add(unselectedMenuKey);

                    ChildAssetKey selectedSelectorKey = new ChildAssetKey.ChildAssetKeyBuilder(child.getId()).isSelected
                            (true).type(ChildAssetType.CHILD_ASSET_TYPE_SELECTOR).build();
                    keys.add(selectedSelectorKey);

                    ChildAssetKey unselectedSelectorKey = new ChildAssetKey.ChildAssetKeyBuilder(child.getId()).isSelected
                            (false).type(ChildAssetType.CHILD_ASSET_TYPE_SELECTOR).build();
                    keys.add(unselectedSelectorKey);
                }

                // Every ChildrenAssetKey is equal to every other, so this shared icon takes a
                // single entry however many children there are.
                keys.add(new ChildrenAssetKey());

                for (AssetKey assetKey : keys) {
                    // Loads only the missing entries. For entries already present, this just
                    // refreshes their access time, which delays their 30-minute expiry; the result
                    // is discarded.
                    cache.get(assetKey);
                }

                return null;
            }
        });
    }

    /**
     * Returns null when the load fails with an ExecutionException, after printing its stack trace,
     * so callers must handle a null drawable.
     */
    public BitmapDrawable getAsset(AssetKey key) {
        BitmapDrawable drawable = null;
        try {
            drawable = cache.get(key);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
