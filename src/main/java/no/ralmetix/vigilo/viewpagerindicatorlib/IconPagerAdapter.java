/*
 * Lets a pager adapter supply an icon resource id per page index.
 */
package no.ralmetix.vigilo.viewpagerindicatorlib;

public interface IconPagerAdapter {

	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
