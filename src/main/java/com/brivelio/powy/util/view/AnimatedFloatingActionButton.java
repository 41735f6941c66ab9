/*
 * A start/pause toggle button made of a FloatingActionButton with an ImageView icon stacked above
 * it. A touch-down flips the playing state, reports it to the listener and cross-fades the icon;
 * setState and updateState set the state from code. On first measure inside a CoordinatorLayout,
 * it watches the app bar's offset. When the bar collapses to toolbar height, the button shrinks,
 * jumps to the bottom of the visible area and grows back. When the bar expands again, it returns
 * to sit on the bar's bottom edge the same way.
 */
package com.brivelio.powy.util.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivelio.powy.R;

public class AnimatedFloatingActionButton extends RelativeLayout {

  private Drawable startIcon;

  private Drawable pauseIcon;

  private ImageView icon;

  private FloatingActionButton fab;

  /**
   * True shows the pause icon and pause background colour; false shows the start icon and start
   * colour.
   */
  private boolean playing;

  /**
   * Set while the icon fades out, so touch-downs during those 150 ms do not toggle again.
   */
  private boolean animating;

  private OnToggleListener listener;

  /**
   * Position recorded once, after the first layout pass.
   */
  private float savedX = 0;
  private float savedY = 0;

  //Scroll checks
  private int actionBarSize;
  /**
   * Added to actionBarSize to give the height of a fully collapsed app bar; stays 0 when the theme
   * or system has no value.
   */
  private int statusBarHeight;
  /**
   * Makes onMeasure register its layout and app bar listeners only once, although measuring runs
   * many times.
   */
  private boolean measured;

  public AnimatedFloatingActionButton(Context context) {
    super(context);
    init(context, null, 0);
  }

  public AnimatedFloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public AnimatedFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
    this.playing = false;

    // The inner button is built from this view's own attributes and style, so XML attributes on
    // this view also style the button.
    this.fab = new FloatingActionButton(context, attrs, defStyle);

    if (fab.getLayoutParams() == null) {
      // Reads app:layout_anchor from the XML; -1 means no anchor.
      int layout_anchor = attrs != null
          ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "layout_anchor", -1)
          : -1;
      CoordinatorLayout.LayoutParams fabLayoutParams = new CoordinatorLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      fabLayoutParams.setAnchorId(layout_anchor);
      fabLayoutParams.setBehavior(new FloatingActionButton.Behavior());
      fab.setLayoutParams(fabLayoutParams);
    }

    fab.setAlpha(1f);
    // The icon gets the same bottom padding, so it stays centred over the button's content area.
    fab.setPadding(0, 0, 0, 15);
    // The button goes in at index 0 and the icon at index 1, so the icon draws on top.
    addView(fab, 0);

    icon = new ImageView(context);
    LayoutParams iconLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    iconLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
    icon.setLayoutParams(iconLayout);

    final Runnable setElevation = new Runnable() {
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public void run() {
        fab.setElevation(getContext().getResources().getDimension(R.dimen.fab_elevation));
        // Giving the icon twice the button's elevation keeps it drawn above the raised button on
        // Lollipop and later.
        icon.setElevation(fab.getElevation() * 2);
      }
    };

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      setElevation.run();
    }

    icon.setPadding(0, 0, 0, 15);
    addView(icon, 1);

    startIcon = context.getResources().getDrawable(R.drawable.ic_power_settings_new_white_24dp);
    pauseIcon = context.getResources().getDrawable(R.drawable.ic_pause_white_24dp);

    setClipToPadding(false);
    // Mirrors the button's padding onto this layout; with clipToPadding off, children may still
    // draw into that padding.
    setPadding(fab.getPaddingLeft(), fab.getPaddingTop(), fab.getPaddingRight(), fab.getPaddingBottom());

    setStateImage(playing);

    TypedValue tv = new TypedValue();
    // actionBarSize is converted from the theme's dimension to pixels; for example, 56dp at
    // density 3 gives 168 px.
    if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
      actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
      int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
      statusBarHeight = 0;
      if (resourceId > 0) {
        statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
      }
    }
  }

  /**
   * Fades the icon out over 150 ms, swaps in the drawable, then fades it in over 200 ms. The
   * button is recoloured from playing as it stands when the fade-out ends, which is after
   * dispatchTouchEvent has already flipped it.
   */
  private void animateIcon(final Drawable drawable) {
    final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(icon, "alpha", 1, 0);
    fadeOut.setDuration(150);
    fadeOut.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
        animating = true;
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        fadeOut.removeListener(this);
        icon.setImageDrawable(drawable);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(icon, "alpha", 0, 1);
        fadeIn.setDuration(200);
        fadeIn.start();
        fab.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}},
            new int[]{getResources().getColor(playing ? R.color.fab_pause_background : R.color.fab_start_background)}));
        // Cleared when the fade-out ends, before the 200 ms fade-in, so a new tap can be accepted
        // while the icon is still fading in.
        animating = false;
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    fadeOut.start();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (!measured) {
      measured = true;
      // Runs after the first layout pass, then removes itself, so the position is saved only once.
      getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          getViewTreeObserver().removeGlobalOnLayoutListener(this);
          savedX = getX();
          savedY = getY();
        }
      });

      if (getParent() instanceof CoordinatorLayout) {
        // The CoordinatorLayout's first child must be an AppBarLayout; any other view makes this
        // cast throw ClassCastException.
        final AppBarLayout appBar = (AppBarLayout) ((ViewGroup) getParent()).getChildAt(0);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
          // Tracks whether the button already sits in its collapsed-bar spot, so each direction
          // animates only on the transition, not on every offset callback.
          private boolean moved = false;

          @Override
          public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
            // verticalOffset goes negative as the bar scrolls away, so the right side is the bar's
            // visible height. For example, with height 500 and offset -300 it is 200; with 168 +
            // 72 = 240 on the left, the bar counts as collapsed.
            if ((actionBarSize + statusBarHeight) >= (appBarLayout.getHeight() - (-1 * verticalOffset))) {
              if (!moved) {
                moved = true;
                // Scales to 0 over 200 ms, moves while invisible, then scales back to 1 over 200
                // ms.
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(AnimatedFloatingActionButton.this, "scaleX", 0).setDuration(200),
                    ObjectAnimator.ofFloat(AnimatedFloatingActionButton.this, "scaleY", 0).setDuration(200));
                set.addListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    Rect visibleRect = new Rect();
                    ((ViewGroup) getParent()).getLocalVisibleRect(visibleRect);
                    // Puts the button's centre actionBarSize/2 + statusBarHeight above the bottom
                    // of the parent's visible area; the halves use integer division.
                    setY(visibleRect.bottom - actionBarSize / 2 - statusBarHeight - getHeight() / 2);
                    AnimatorSet set2 = new AnimatorSet();
                    set2.playTogether(ObjectAnimator.ofFloat(AnimatedFloatingActionButton.this, "scaleX", 1).setDuration(200),
                        ObjectAnimator.ofFloat(AnimatedFloatingActionButton.this, "scaleY", 1).setDuration(200));
                    set2.start();
                  }
                });
                set.start();
              }
            } else {
              // Only a button that was moved for the collapsed bar animates back; repeated
              // expanded offsets do nothing.
              if (moved) {
                moved = false;
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(AnimatedFloatingActionButton.this, "scaleX", 0).setDuration(200),
                    ObjectAnimator.ofFloat(AnimatedFloatingActionButton.this, "scaleY", 0).setDuration(200));
                set.addListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    Rect visibleRect = new Rect();
                    appBarLayout.getGlobalVisibleRect(visibleRect);
                    // Centres the button vertically on the app bar's bottom edge, in the bar's
                    // global visible coordinates.
                    setY(visibleRect.bottom - getHeight() / 2);
                    AnimatorSet set2 = new AnimatorSet();
                    set2.playTogether(ObjectAnimator.ofFloat(AnimatedFloatingActionButton.this, "scaleX", 1).setDuration(200),
                        ObjectAnimator.ofFloat(AnimatedFloatingActionButton.this, "scaleY", 1).setDuration(200));
                    set2.start();
                  }
                });
                set.start();
              }
            }
          }
        });
      }
    }
  }

  private void setStateImage(boolean playing) {
    if (!playing) {
      icon.setImageDrawable(startIcon);
    } else {
      icon.setImageDrawable(pauseIcon);
    }
  }

  /**
   * Does nothing unless the state changes or animating is requested. The icon and colour first
   * jump to the new state. With animating, a fade then runs to startIcon when playing and to
   * pauseIcon otherwise.
   */
  public final void updateState(boolean playing, boolean animating) {
    if (this.playing != playing || animating) {
      this.playing = playing;
      setStateImage(playing);
      fab.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}},
          new int[]{getResources().getColor(this.playing ? R.color.fab_pause_background : R.color.fab_start_background)}));
      if (animating) {
        animateIcon(this.playing ? startIcon : pauseIcon);
      }
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Toggling happens on press, not release; every event is still passed to super, so the inner
    // button receives it too.
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (!animating) {
          // Both branches hand the listener the state from before the flip, then playing is
          // inverted.
          if (playing) {
            animateIcon(startIcon);
            if (listener != null) {
              listener.onClick(playing);
            }
          } else {
            animateIcon(pauseIcon);
            if (listener != null) {
              listener.onClick(this.playing);
            }
          }
          this.playing = !this.playing;
        }
        break;
    }

    return super.dispatchTouchEvent(ev);
  }

  public OnToggleListener getListener() {
    return listener;
  }

  public void setListener(OnToggleListener listener) {
    this.listener = listener;
  }

  /**
   * Sets the state without animation and without calling the listener.
   */
  public void setState(boolean playing) {
    updateState(playing, false);
  }

  /**
   * onClick receives the playing value as it was before the touch toggled it.
   */
  public interface OnToggleListener {
    public void onClick(boolean playing);
  }
}
