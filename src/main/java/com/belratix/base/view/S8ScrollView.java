/*
 * Places adapter-made item views on pages inside a single Pages child that is numberOfPages page
 * widths wide, and scrolls by whole pages. setAdapter builds every item view up front and sets
 * pendingScroll. onMeasure measures Pages once this view's width is known, and onLayout then
 * scrolls to currentPage. Every page change goes through showPage, which clamps the page and
 * notifies the listener.
 */
package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Horizontally paged grid. The adapter names the item count, each item's view class and the grid
 * geometry (sizes in dp); every item view is created with its (Context) constructor and handed to
 * the adapter's setupView. A page is rowsPerPage x itemsPerRow items, its grid centred in a page as
 * wide as this view. A drag settles on the nearest page, a fling on the neighbouring one.
 */
public class S8ScrollView extends HorizontalScrollView {

	/**
	 * Decides whether consecutive items on a page fill a row before the next row, or a column
	 * before the next column (see Pages.onLayout).
	 */
	public static enum FillingOrder {
		RowFirst, ColumnFirst
	}

	/**
	 * This class calls only onNumberOfPageChanged and the two-argument onCurrentPageChanged; human
	 * is true when the change came from a touch.
	 */
	public static interface PageChangeListener {
		void onNumberOfPageChanged(int newNumberOfPages);

		void onCurrentPageChanged(int newCurrentPage, boolean human);

		void onCurrentPageChanged(int newCurrentPage);
	}

	/**
	 * All sizes and paddings are in dp and are converted to whole pixels by px.
	 */
	public static interface Adapter {
		int rowsPerPage();

		int itemsPerRow();

		float getItemWidth();

		float getItemHeight();

		float getHorizontalSpacing();

		float getVerticalSpacing();

		float getContentPaddingLeft();

		float getContentPaddingRight();

		float getContentPaddingTop();

		float getContentPaddingBottom();

		FillingOrder getScrollViewFillingOrder();

		int getNumberOfItems();

		Class<? extends View> getItemViewClass(int position);

		void setupView(int position, View view);
	}

	/**
	 * While false, touches don't scroll; scrollToPage still does.
	 */
	public boolean scrollingEnabled = true;

	private Adapter adapter;
	private PageChangeListener pageChangeListener;
	/**
	 * Only setAdapter changes this value; it stays 0 until an adapter with items is set.
	 */
	private int numberOfPages;
	private int currentPage;
	/**
	 * Set by fling during a gesture and cleared on ACTION_DOWN, so the snap on release doesn't
	 * overwrite the page the fling chose.
	 */
	private boolean flung;
	/**
	 * Asks the next onLayout to scroll to currentPage.
	 */
	private boolean pendingScroll;
	private final Pages pages;

	public S8ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pages = new Pages(context);
		addView(pages);
	}

	public void setPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * Replaces all item views with new ones for the adapter's items (none for a null adapter) and
	 * makes page the current page. The ordering argument is not used.
	 */
	public void setAdapter(Adapter adapter, int page, int ordering) {
		this.adapter = adapter;
		pages.removeAllViews();
		int newNumberOfPages = 0;
		if (adapter != null) {
			int count = adapter.getNumberOfItems();
			for (int i = 0; i < count; i++) {
				// The view is attached to pages before setupView runs, so setupView receives an
				// attached view.
				View view = createItemView(adapter.getItemViewClass(i));
				pages.addView(view);
				adapter.setupView(i, view);
			}
			// This is a ceiling division: 10 items at 2x3 = 6 per page give (10+5)/6 = 2 pages,
			// and 0 items give 0 pages.
			newNumberOfPages = (count + itemsPerPage() - 1) / itemsPerPage();
		}
		if (newNumberOfPages != numberOfPages) {
			numberOfPages = newNumberOfPages;
			if (pageChangeListener != null)
				pageChangeListener.onNumberOfPageChanged(numberOfPages);
		}
		// With 0 pages the clamp gives 0.
		currentPage = clampPage(page);
		pendingScroll = true;
		requestLayout();
	}

	public void scrollToPage(int page, boolean animated) {
		showPage(page, animated, false);
	}

	public void scrollToNextPage(boolean animated) {
		showPage(currentPage + 1, animated, false);
	}

	public void scrollToPrevPage(boolean animated) {
		showPage(currentPage - 1, animated, false);
	}

	private void showPage(int page, boolean animated, boolean human) {
		currentPage = clampPage(page);
		// The offset is page times page width; for example, page 2 at width 480 scrolls to 960.
		if (animated)
			smoothScrollTo(currentPage * pageWidth(), 0);
		else
			scrollTo(currentPage * pageWidth(), 0);
		// Before the next layout the page width or the content width may not be final yet.
		if (isLayoutRequested() || getWidth() == 0)
			pendingScroll = true;
		// The listener is told even when the clamped page equals the previous one.
		if (pageChangeListener != null)
			pageChangeListener.onCurrentPageChanged(currentPage, human);
	}

	private int clampPage(int page) {
		// max is applied after min, so with 0 pages the result is 0, not -1.
		return Math.max(0, Math.min(page, numberOfPages - 1));
	}

	private View createItemView(Class<? extends View> viewClass) {
		try {
			// The item class needs a public (Context) constructor; otherwise setAdapter throws a
			// RuntimeException.
			return viewClass.getConstructor(Context.class).newInstance(getContext());
		} catch (Exception e) {
			throw new RuntimeException("Cannot create item view " + viewClass, e);
		}
	}

	private int itemsPerPage() {
		// The result is at least 1, so the divisions in setAdapter and onLayout never divide by
		// zero.
		return Math.max(1, adapter.rowsPerPage() * adapter.itemsPerRow());
	}

	private int px(float dp) {
		// The value is truncated, and each part is converted on its own: 14.5 dp at density 1.5
		// gives 21 px.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	private int gridWidth() {
		if (adapter == null)
			return 0;
		int columns = adapter.itemsPerRow();
		// Example: 3 columns of 80 dp, spacing 10 dp and padding 5 dp per side at density 1 give
		// 5+240+20+5 = 270.
		return px(adapter.getContentPaddingLeft()) + columns * px(adapter.getItemWidth())
				+ (columns - 1) * px(adapter.getHorizontalSpacing()) + px(adapter.getContentPaddingRight());
	}

	private int gridHeight() {
		if (adapter == null)
			return 0;
		int rows = adapter.rowsPerPage();
		return px(adapter.getContentPaddingTop()) + rows * px(adapter.getItemHeight())
				+ (rows - 1) * px(adapter.getVerticalSpacing()) + px(adapter.getContentPaddingBottom());
	}

	private int pageWidth() {
		// Before this view is first measured, the grid width is used as the page width.
		return getMeasuredWidth() > 0 ? getMeasuredWidth() : gridWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured again now that this view's width, the page width, is known.
		pages.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A size change moves the page offsets, so the view scrolls again to keep currentPage
		// aligned.
		if (changed || pendingScroll) {
			pendingScroll = false;
			scrollTo(currentPage * pageWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While scrolling is disabled the view never intercepts, so the item views get the
		// touches.
		return scrollingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scrollingEnabled)
			return false;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			flung = false;
		boolean handled = super.onTouchEvent(event);
		// CANCEL is included so that an interrupted drag still settles on a page.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
			int width = pageWidth();
			// This rounds to the nearest page: with width 480, scrollX 700 gives (700+240)/480 = 1
			// and scrollX 730 gives 2.
			showPage(width > 0 ? (getScrollX() + width / 2) / width : currentPage, true, true);
		}
		return handled;
	}

	@Override
	public void fling(int velocityX) {
		flung = true;
		// Positive velocity goes to the next page; super.fling is not called, so the scroll never
		// coasts past one page.
		showPage(currentPage + (velocityX > 0 ? 1 : -1), true, true);
	}

	/**
	 * The single child of the scroll view: holds the item views and places them page by page.
	 */
	private class Pages extends ViewGroup {
		Pages(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Each child is sized exactly to the item size; with no adapter the children are not
			// measured.
			if (adapter != null) {
				int itemWidth = MeasureSpec.makeMeasureSpec(px(adapter.getItemWidth()), MeasureSpec.EXACTLY);
				int itemHeight = MeasureSpec.makeMeasureSpec(px(adapter.getItemHeight()), MeasureSpec.EXACTLY);
				for (int i = 0; i < getChildCount(); i++)
					getChildAt(i).measure(itemWidth, itemHeight);
			}
			// This view's onMeasure passes an exact height, so that height is used; otherwise the
			// grid height is used.
			int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
					? MeasureSpec.getSize(heightMeasureSpec) : gridHeight();
			// The width spans every page, so the scroll range reaches the last one.
			setMeasuredDimension(numberOfPages * pageWidth(), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (adapter == null)
				return;
			int rows = Math.max(1, adapter.rowsPerPage());
			int columns = Math.max(1, adapter.itemsPerRow());
			int stepX = px(adapter.getItemWidth()) + px(adapter.getHorizontalSpacing());
			int stepY = px(adapter.getItemHeight()) + px(adapter.getVerticalSpacing());
			int pageWidth = pageWidth();
			// The grid is centred in the page: with page width 480, grid width 270 and 5 dp
			// padding, left = 105+5 = 110; a grid wider than the page starts at 0 plus padding.
			int left = Math.max(0, (pageWidth - gridWidth()) / 2) + px(adapter.getContentPaddingLeft());
			int top = px(adapter.getContentPaddingTop());
			boolean columnFirst = adapter.getScrollViewFillingOrder() == FillingOrder.ColumnFirst;
			for (int i = 0; i < getChildCount(); i++) {
				int page = i / itemsPerPage();
				int index = i % itemsPerPage();
				// With 2 rows and 3 columns, index 4 is row 1, column 1 in RowFirst order and row
				// 0, column 2 in ColumnFirst order.
				int row = columnFirst ? index % rows : index / columns;
				int column = columnFirst ? index / rows : index % columns;
				View child = getChildAt(i);
				int x = page * pageWidth + left + column * stepX;
				int y = top + row * stepY;
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}
	}
}
