package com.belratix.app.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.base.view.S8PageControl;
import com.belratix.base.view.S8ScrollView;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Scrolls the lobby's two pages with the arrow buttons and checks the page dots, the scroll offset
 * and which arrow is visible after each move.
 */
public class LobbyPagesTest extends AppTestBase {

	@Test
	public void arrowsMoveBetweenTheTwoPages() throws Exception {
		HomeActivity home = login();
		S8ScrollView pages = home.findViewById(R.id.scroll_view);
		S8PageControl dots = home.findViewById(R.id.page_control);
		View left = home.findViewById(R.id.left_scroll_arrow), right = home.findViewById(R.id.right_scroll_arrow);
		assertEquals(2, dots.getNumberOfPages());
		assertEquals(0, dots.getCurrentPage());
		// On the first page only the right arrow shows, and on the last page only the left one.
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		right.performClick();
		// Lets the scroll animation run its course.
		run(500);
		pages.computeScroll(); // the frame that ends the scroll
		assertEquals(1, dots.getCurrentPage());
		// Page 1 begins one view width to the right.
		assertEquals(pages.getWidth(), pages.getScrollX());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());

		left.performClick();
		run(500);
		pages.computeScroll();
		assertEquals(0, dots.getCurrentPage());
		assertEquals(0, pages.getScrollX());
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
	}
}
