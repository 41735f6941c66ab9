/*
 * A ViewPager transformer for the intro pages that fades the title and description and slides the
 * description vertically as a page scrolls. It passes the page index to the page's IntroImageView
 * and moves the first page's image faster than the page.
 */
package com.brivelio.powy.util.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivelio.powy.R;

public final class IntroPageTransformer implements ViewPager.PageTransformer {

  @Override
  public void transformPage(View page, float position) {
    int pageWidth = page.getWidth();
    // Each page's tag must hold its Integer index; a null tag throws on unboxing.
    int pos = (int) page.getTag();
    // For example, with position 0.5 and width 1080, xpos is 540: the title and description are at
    // alpha 0.5, and the description moves up 270 px.
    float xpos = pageWidth * position;
    float xPosAbsolute = Math.abs(position);

    // Pages at either end are left untouched; a page at the center is set back to whole
    if (!(position <= -1.0f) && !(position >= 1.0f)) {
      View title = page.findViewById(R.id.title);
      title.setAlpha(1 - xPosAbsolute);

      View description = page.findViewById(R.id.description);
      description.setTranslationY((-xpos) / 2);
      description.setAlpha(1 - xPosAbsolute);

      IntroImageView container = (IntroImageView) page.findViewById(R.id.iv_container);
      container.setIntroPosition(pos);

      if (pos == 0) {
        container.setAlpha(1 - xPosAbsolute);
        // The translation is -1.5 times the page offset, so on screen the first image moves half
        // as far in the opposite direction.
        container.setTranslationX(-1.5f * xpos);
      }
    }
  }
}
