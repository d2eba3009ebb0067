package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton whose image is loaded from a content address, the same way as S8ImageView.
 */
public class S8ImageButton extends ImageButton {
	protected String imageUrl;

	public S8ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		imageUrl = url;
		S8ImageView.loadImage(this, url);
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
