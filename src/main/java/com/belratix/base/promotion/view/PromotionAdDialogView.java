package com.belratix.base.promotion.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;

/**
 * Dialog for a promotion ad: the ad image above its message, and a button that runs the ad's
 * action. refresh() fills it from the model.
 */
public class PromotionAdDialogView extends MessageDialogView {
	protected PromotionAdDialog dialogModel;
	protected S8ImageView adImageView;

	public PromotionAdDialogView(Context context, PromotionAdDialog dialogModel) {
		super(context);
		this.dialogModel = dialogModel;

		adImageView = new S8ImageView(context);
		adImageView.setId(R.id.promotion_image_view);
		adImageView.setAdjustViewBounds(true);
		adImageView.setMaxHeight((int) (160 * getResources().getDisplayMetrics().density));
		panel.addView(adImageView, 0, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void refresh() {
		StormHashMap dict = new StormHashMap();
		dict.put("message", dialogModel.message);
		dict.put("buttonText", dialogModel.buttonText);
		dict.put("action", dialogModel.action);
		init(dict);
		adImageView.setImageUrl(dialogModel.imageUrl);
	}
}
