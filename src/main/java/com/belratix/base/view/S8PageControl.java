/*
 * Draws one dot per page in a horizontally centred row, with the current page's dot opaque white
 * and the others translucent white. Sizes are in dp and are scaled by the screen density.
 * setNumberOfPages requests a new layout because the measured width depends on the page count,
 * while setCurrentPage only redraws.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots; the current page's dot is drawn bright. The current page is stored as given,
 * without checking it against the number of pages.
 */
public class S8PageControl extends View {
	/**
	 * The radius is 3.5 dp and the dots' centres are 14 dp apart.
	 */
	private static final float DOT_RADIUS = 3.5f;
	private static final float DOT_SPACING = 14;

	private int numberOfPages;
	private int currentPage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public S8PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
		requestLayout();
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Each page takes one spacing of width; with 5 pages at density 2 that is 5*14*2 = 140 px
		// plus padding, and the height is 28 px plus padding.
		int width = (int) (numberOfPages * DOT_SPACING * density) + getPaddingLeft() + getPaddingRight();
		int height = (int) (DOT_SPACING * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float spacing = DOT_SPACING * density;
		// x is the first dot's centre, so that the span from the first to the last centre is
		// centred. With width 200, 5 pages and spacing 28: (200-140+28)/2 = 44, the last dot is at
		// 156, and the midpoint is 100.
		float x = (getWidth() - numberOfPages * spacing + spacing) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < numberOfPages; i++) {
			// A current page outside 0..numberOfPages-1 matches no dot, so every dot is drawn dim.
			paint.setColor(i == currentPage ? 0xFFFFFFFF : 0x66FFFFFF);
			canvas.drawCircle(x + i * spacing, y, DOT_RADIUS * density, paint);
		}
	}
}
