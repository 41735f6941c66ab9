/*
 * Supplies the fragments for the three-page intro pager: each page is an IntroFragment built from
 * one shared color and the page's own index.
 */
package com.brivelio.powy.gui.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivelio.powy.gui.intro.IntroFragment;

public final class ColorPagerAdapter extends FragmentPagerAdapter {

	public ColorPagerAdapter(FragmentManager supportFragmentManager) {
		super(supportFragmentManager);
	}

	@Override
	public final Fragment getItem(int position) {
		Fragment result;
		// Every branch passes the same color, so pages differ only by the position handed to
		// IntroFragment.
		switch (position) {
			case 0:
				result = IntroFragment.newInstance(Color.parseColor("#388E3C"), position);
				break;
			case 1:
				result = IntroFragment.newInstance(Color.parseColor("#388E3C"), position);
				break;
			default:
				result = IntroFragment.newInstance(Color.parseColor("#388E3C"), position);
		}
		return result;
	}

	// The intro has three pages, 0 to 2.
	@Override
	public final int getCount() {
		return 3;
	}

}
