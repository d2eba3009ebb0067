/*
 * Displays one coin package as a tile with points, price and a buy button, in either a normal or a
 * sale layout. setup must run before a tap can buy anything. It fills the labels, picks the layout
 * by whether AppConstants lists a discount for the product id, and stores the product and its
 * owning store view. Tapping the buy button plays a tap sound and passes the stored product to
 * CoinsStoreDialogView.buyProduct.
 */
package com.belratix.casual.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.AppConstants;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.casual.controllers.AppBase;

import java.util.Locale;

public class CoinsStoreItemView extends RelativeLayout {

	private ProductInfo productInfo;
	private CoinsStoreDialogView storeView;

	private TextView pointsLabel;
	private TextView priceLabel;

	private ImageButton buyButton;
	private TextView salePercentLabel;
	private TextView saleMessageLabel;
	private RelativeLayout normalView;
	private RelativeLayout saleView;
	private TextView pointsLabelSale;
	private TextView discountedOldPointsLabel;
	/**
	 * Looked up by resource name through ResourceHelper, unlike the other child views, which use
	 * R.id.
	 */
	private ImageView priceSlash;

	/**
	 * Both constructors inflate the item layout through init, so the view can be built from XML or
	 * from code.
	 */
	public CoinsStoreItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}
	
	public CoinsStoreItemView(Context context) {
		super(context);
		init();
	}
	
	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with attachToRoot set to true makes the layout's views children of this view,
		// so the findViewById calls below find them.
		inflater.inflate(R.layout.cash_store_item_view, this, true);
		
        normalView = (RelativeLayout)findViewById(R.id.normal);

		pointsLabel = (TextView) findViewById(R.id.points_label);
		priceLabel = (TextView) findViewById(R.id.price_label);
		buyButton = (ImageButton)findViewById(R.id.buy_button);
		salePercentLabel = (TextView)findViewById(R.id.sale_percent_label);
		saleMessageLabel = (TextView)findViewById(R.id.sale_message_label);

		saleView = (RelativeLayout)findViewById(R.id.sale);

		pointsLabelSale = (TextView) findViewById(R.id.points_label_sale);

		discountedOldPointsLabel = (TextView)findViewById(R.id.discounted_old_points_label);

        priceSlash = (ImageView) findViewById(ResourceHelper.getId("price_slash"));

		// Looks up the buy button by id again rather than using the buyButton field; it is the
		// same view.
		findViewById(R.id.buy_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonClicked();
			}
		});
	}

	public void refresh() {
		pointsLabel.setText("POINTS HERE");
		priceLabel.setText("PRICE HERE");
	}
	
	public void playTapSound() {
		AppBase.instance().playTapSound();
	}
	
	protected void buttonClicked() {
		playTapSound();
		// Before setup runs, storeView is null, so a tap only plays the sound.
		if (storeView != null) {
			storeView.buyProduct(productInfo);
		}
	}
	
	public void setup(final ProductInfo info, CoinsStoreDialogView storeView) {
        getContext().getResources().getString(R.string.favor_points);

    	AppConstants appConstants = RootGameContext.instance().appConstants;

		// A product counts as on sale when its id is a key in androidStoreProductDiscounts.
		if (appConstants.androidStoreProductDiscounts != null
				&& appConstants.androidStoreProductDiscounts.containsKey(info.id)) {

			Object obj = appConstants.androidStoreProductDiscounts.get(info.id);
			int percent = 0;
            String oldCoins = "";
			// If the discount entry is not a StormHashMap, the sale layout still shows, with 0%
			// and an empty old amount.
			if (obj instanceof StormHashMap) {
				StormHashMap map = (StormHashMap) obj;

                oldCoins = map.getString("oldCoins");
				percent = map.getInt("discount");
			}

			buyButton.setImageResource(R.drawable.btn_cash_store_sale);

			salePercentLabel.setVisibility(VISIBLE);

            // "%%" prints a literal percent sign, so a discount of 20 shows as "20%".
            // Locale.ENGLISH fixes the digit format.
            salePercentLabel.setText(String.format(Locale.ENGLISH, "%d%%", percent));
			saleMessageLabel.setVisibility(VISIBLE);

            // Exactly one of normalView and saleView is visible. INVISIBLE keeps the hidden one's
            // space in the layout.
            normalView.setVisibility(INVISIBLE);
			saleView.setVisibility(VISIBLE);

			// In the sale case the price goes into priceLabel but the points go into
			// pointsLabelSale, so pointsLabel is left unchanged.
			priceLabel.setText(info.getSalePrice());
            discountedOldPointsLabel.setText(oldCoins);

			pointsLabelSale.setText(StringUtil.stringWithAmount(info.points));
		} else {
			buyButton.setImageResource(R.drawable.btn_cash_store_no_sale);

			salePercentLabel.setVisibility(INVISIBLE);
			saleMessageLabel.setVisibility(INVISIBLE);

			normalView.setVisibility(VISIBLE);
			saleView.setVisibility(INVISIBLE);
			
			pointsLabel.setText(StringUtil.stringWithAmount(info.points));
            priceLabel.setText(info.getSalePrice());
		}

		this.productInfo = info;
		this.storeView = storeView;
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}

}
