package com.brivelio.powy.gui.adapter;

import android.graphics.Color;
import android.support.v4.b.j;
import android.support.v4.b.o;
import android.support.v4.b.s;

import com.brivelio.powy.gui.intro.IntroFragment;

public final class ColorPagerAdapter extends s {

	public ColorPagerAdapter(o supportFragmentManager) {
		super(supportFragmentManager);
	}

	@Override
	public final j a(int position) {
		j result;
		// Every branch uses the same colour, so pages differ only by the position passed to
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

}
