/*
 * Contract for an indicator bound to a ViewPager that also listens for its page changes and can
 * forward them to another listener.
 */
package no.ralmetix.vigilo.viewpagerindicatorlib;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager viewPager);

	void setViewPager(ViewPager viewPager, int initialPosition);

	void setCurrentItem(int itemPosition);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	@SuppressWarnings("unused")
	void notifyDataSetChanged();

}
