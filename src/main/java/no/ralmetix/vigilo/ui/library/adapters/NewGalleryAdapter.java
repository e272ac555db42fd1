/*
 * Pager adapter over the image list, which it keeps by reference. After changing that list the
 * caller must call notifyDataSetChanged, or ViewPager throws on the changed count. instantiateItem
 * and destroyItem keep the map in step with the pages the pager holds, which lets getFragment
 * reach a live page.
 */
package no.ralmetix.vigilo.ui.library.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.ui.library.fragments.NewGalleryFragment;

/**
 * One NewGalleryFragment page per image. Pages far from the current one are destroyed, so only a
 * few full-size images are held at a time.
 */
public class NewGalleryAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<ChildImageMetadata> images;
    /**
     * The pages that currently exist, by position.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public NewGalleryAdapter(FragmentManager fragmentManager, ArrayList<ChildImageMetadata> images) {
        super(fragmentManager);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        return NewGalleryFragment.newInstance(images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns a fragment it already holds or has restored for this position, and calls
        // getItem only when none exists. That is why the map is filled here rather than in
        // getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super, so the map never returns a page the pager has let go.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page shown at the position, or null when the pager has not created it.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
