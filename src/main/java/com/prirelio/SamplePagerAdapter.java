/*
 * Hands a ViewPager views built elsewhere. Each position's view comes from the list, is attached
 * when the pager asks for it and detached when the pager drops it, and serves as its own page key.
 */
package com.prirelio;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the game's ViewPager: one view a word, in the order GamesActivity adds them to the list.
 */
public class SamplePagerAdapter extends PagerAdapter {
	/**
	 * This is the caller's list itself, so pages the caller appends later count in getCount.
	 */
	List<View> pages;

	public SamplePagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		View v = pages.get(position);
		collection.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
