/*
 * A FrameLayout for the intro pages that prepares two translucent fill paints and paths and reads
 * the screen size. It keeps the page index that IntroPageTransformer passes in.
 */
package com.brivelio.powy.util.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

public class IntroImageView extends FrameLayout {

  private Paint paint;
  private Path path;
  private Paint highlightPaint;
  private Path highlightPath;

  private float strokeWidth;
  private int screenWidth;
  private int screenHeight;

  private int introPosition = 0;

  public IntroImageView(Context context) {
    super(context);
    initDrawing();
  }

  public IntroImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initDrawing();
  }

  public IntroImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initDrawing();
  }

  private void initDrawing() {
    // The stroke width is in pixels, not scaled for density.
    strokeWidth = 30f;

    paint = new Paint();
    paint.setColor(Color.DKGRAY);
    // The alpha is set after the colour because setColor also replaces the alpha; this gives 50 of
    // 255 over opaque dark grey.
    paint.setAlpha(50);
    paint.setStyle(Style.FILL);
    paint.setStrokeWidth(strokeWidth);
    // Copies the grey paint's style and stroke, then sets yellow and reapplies the alpha for the
    // same reason.
    highlightPaint = new Paint(paint);
    highlightPaint.setColor(Color.YELLOW);
    highlightPaint.setAlpha(50);

    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;
    path = new Path();
    highlightPath = new Path();
  }

  public void setIntroPosition(int introPosition) {
    this.introPosition = introPosition;
  }
}
