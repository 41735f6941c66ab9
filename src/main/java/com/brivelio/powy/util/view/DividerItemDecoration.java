/*
 * A RecyclerView decoration that draws a solid line of a set colour and thickness along the bottom
 * edge of each attached child except the last. The line spans the list's width inside its
 * horizontal padding.
 */
package com.brivelio.powy.util.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a simple divider line below each item except the last one.
 */
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
  private final Paint dividerPaint;

  public DividerItemDecoration(int color, int height) {
    this.dividerPaint = new Paint();


    dividerPaint.setColor(color);
    // The stroke width is the divider thickness; the line is centred on each child's bottom edge.
    dividerPaint.setStrokeWidth(height);
  }

  @Override
  public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();
    // Stops one short of the child count, so the last attached child is skipped; this is the last
    // visible child, which need not be the last adapter item.
    for (int i = 0; i < childCount - 1; i++) {
      View child = parent.getChildAt(i);

      int top = child.getBottom();
      canvas.drawLine(left, top, right, top, dividerPaint);
    }
  }
}
