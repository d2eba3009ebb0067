package com.belratix.casual.activity;

import android.view.View;

import com.belratix.base.view.S8PageControl;

import java.util.ArrayList;

/**
 * Base of the paged screens: the items, their page count and size, and the page control with its arrows.
 */
public class ScrollActivityBase extends S8Activity {
	protected ArrayList<Object> itemList = new ArrayList<Object>();
	protected int pageCount;
	protected int defaultPageWidth;
	protected int defaultPageHeight;
	protected String defaultKey;
	protected S8PageControl pageControl;
	protected View leftScrollArrow;
	protected View rightScrollArrow;
}
