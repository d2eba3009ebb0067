package com.belratix.base.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Place of the cross-promotion button in the header. Only showing and hiding it is supported;
 * there is no promotion menu.
 */
public class PromotionButtonView extends FrameLayout {

	public PromotionButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hiding keeps the view's space (INVISIBLE).
	 */
	public void showPromotionButton(boolean show) {
		setVisibility(show ? VISIBLE : INVISIBLE);
	}

	/**
	 * No menu exists, so there is nothing to show or hide.
	 */
	public void showPromotionMenu(boolean show, boolean animated) {
	}
}
