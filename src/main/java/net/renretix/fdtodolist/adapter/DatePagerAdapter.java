/*
 * Pager adapter over a fixed list of page views, with each page titled by its position from a
 * three-entry array.
 */
package net.renretix.fdtodolist.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class DatePagerAdapter extends PagerAdapter {

	private static final String[] titles = {"今天", "本周", "本月"};
	private List<View> pages;

	public DatePagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return this.pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions 0 to 2 map to the three titles; a fourth page would fall outside the array.
		return titles[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = this.pages.get(position);
		container.addView(page, 0);
		// Returns the page view itself as the key, which isViewFromObject matches by identity.
		return this.pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = this.pages.get(position);
		container.removeView(page);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
