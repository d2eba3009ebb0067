/*
 * Shows a coin store dialog that lists up to six coin packages and hands purchases to
 * StoreManager. The constructor inflates the layout, wires the back and close buttons to dismiss,
 * builds one CoinsStoreItemView per package, then calls refresh(). Each item view calls buyProduct
 * when its buy button is tapped. StoreManager reports the outcome through the Delegate methods,
 * which clear the busy indicator, show any message dialog and refresh the current activity.
 * Packages come from the market product list, or from the point packages map when IAP is off or
 * that list is null or empty.
 */
package com.belratix.casual.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.casual.activity.S8Activity;
import com.belratix.casual.controllers.AppBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CoinsStoreDialogView extends DialogView implements StoreManager.Delegate {

    /**
     * Used both for the margin grid and for splitting items between column1 and column2.
     */
    private static final int ITEMS_PER_COLUMN = 3;
	/**
	 * Either column may be missing from the layout. When both are null, items are placed by
	 * margins inside coinsStoreLayout instead.
	 */
	private LinearLayout column1;
	private LinearLayout column2;

	protected CoinsStoreItemView[] itemViews;

    private RelativeLayout coinsStoreLayout;

	public CoinsStoreDialogView(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.cash_store_view, this, true);

        this.column1 = (LinearLayout) findViewById(ResourceHelper.getId("column01"));
        this.column2 = (LinearLayout) findViewById(ResourceHelper.getId("column02"));

        coinsStoreLayout = (RelativeLayout) findViewById(R.id.coins_store_layout);
		
		View backButton = findViewById(R.id.back_button);
		// The layout may lack either button, so each listener is attached only if its button is
		// found.
		if (backButton != null) {
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}
		
		View closeButton = findViewById(R.id.close_button);
		if (closeButton != null) {
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}
		
		initCoinsView();

		refresh();
	}
	
	private void initCoinsView() {
		ArrayList<ProductInfo> productInfoArray = GameContext.instance().androidMarketProductInfos;

        // Fallback path: builds ProductInfo entries from androidPointPackages, whose keys are
        // point amounts and whose values are prices. These entries get points and price but no id.
        if (!AppConfig.ENABLE_IAP || productInfoArray == null || productInfoArray.isEmpty()) {
            productInfoArray = new ArrayList<ProductInfo>();
            StormHashMap pointDictionary = GameContext.instance().androidPointPackages;

            Object[] pointAmounts = pointDictionary.keySet().toArray();
            // Keys are sorted numerically by parsing their text, so "1000", "250", "50" become 50,
            // 250, 1000. A non-numeric key would throw NumberFormatException.
            Arrays.sort(pointAmounts, new Comparator<Object>() {
                @Override
                public int compare(Object object1, Object object2) {
                    return Integer.parseInt(object1.toString()) - Integer.parseInt(object2.toString());
                }
            });

            String pointAmount;
            ProductInfo productInfo;
            for (int i = 0; i < pointAmounts.length; i++) {
                productInfo = new ProductInfo();
                pointAmount = pointAmounts[i].toString();
                productInfo.points = Integer.parseInt(pointAmount);
                productInfo.price = pointDictionary.getFloat(pointAmount);
                productInfoArray.add(productInfo);
            }
        }
		
		// At most six items are shown; any further products are ignored.
		this.itemViews = new CoinsStoreItemView[6];

        // Display density converts dp values to pixels. It stays 1 if resources are unavailable or
        // reading them throws.
        float scale = 1;
        try {
            if (getResources() != null && getResources().getDisplayMetrics() != null) {
                scale = getResources().getDisplayMetrics().density;
            }
        } catch (Exception e) {
        }

        int index = 0;

        if (column1 == null && column2 == null) {
            //use layout params to position each item
            CoinsStoreItemView itemView;
            for (ProductInfo productInfo : productInfoArray) {
                itemView = new CoinsStoreItemView(getContext());
                // Stops once six items are placed; the view created for a seventh product is never
                // added.
                if (index >= itemViews.length) {
                    return;
                }
                itemViews[index] = itemView;

                // Each item is 218 dp wide, e.g. 436 px at density 2.
                RelativeLayout.LayoutParams itemViewParams = new RelativeLayout.LayoutParams((int) (218* scale), RelativeLayout.LayoutParams.WRAP_CONTENT);
                // column moves items right every ITEMS_PER_COLUMN items, row moves them down. e.g.
                // index 4 gives column 1, row 1, so leftMargin = 10 + 240 = 250 dp and topMargin =
                // 65 + 72 = 137 dp.
                int column = index / ITEMS_PER_COLUMN;
                int row = index % ITEMS_PER_COLUMN;
                int xmargin = 10 + column * 240;
                int ymargin = 65 + row * 72;
                itemViewParams.leftMargin = (int) (xmargin* scale);
                itemViewParams.topMargin = (int) (ymargin* scale);

                coinsStoreLayout.addView(itemView, itemViewParams);

                itemView.setup(productInfo, this);

                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });

                index++;
            }
        } else {
            //use column layout
            CoinsStoreItemView itemView;
            for (ProductInfo productInfo : productInfoArray) {
                itemView = new CoinsStoreItemView(getContext());
                if (index < itemViews.length) {
                    itemViews[index] = itemView;

                    // The first three items go into column1 and the next three into column2.
                    if (index < ITEMS_PER_COLUMN) {
                        column1.addView(itemView);
                    } else {
                        column2.addView(itemView);
                    }

                    itemView.setup(productInfo, this);

                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    index++;
                } else {
                    break;
                }
            }
        }
	}
	
	/**
	 * After the dialog closes, drawables under this view are released through
	 * S8Activity.unbindDrawables.
	 */
	public void dismiss() {
		super.dismiss();
		
		S8Activity.unbindDrawables(this);

		System.gc();
	}

	@Override
	public void processTransactionResponse(StormHashMap response) {
		// Runs for every response, turning off the busy indicator that buyProduct or
		// processTransaction turned on.
		ViewUtil.setProcessing(false);

		// A message is shown only if the response holds a StormHashMap under
		// "dialogMessageDictionary". Either way, the current activity is refreshed afterwards.
		if (response != null && response.containsKey("dialogMessageDictionary")) {
			Object obj = response.get("dialogMessageDictionary");
			if (obj != null && obj instanceof StormHashMap) {
				StormHashMap map = (StormHashMap) obj;

				MessageDialogView mdv = new MessageDialogView(getContext());
				mdv.init(map);
				mdv.show();
			}
		}

		AppBase.instance().currentActivity().refresh();
	}

	@Override
	public void transactionCanceled(boolean userCanceled) {
		ViewUtil.setProcessing(false);
		// The failure dialog appears only when the transaction was cancelled by something other
		// than the user.
		if (!userCanceled) {
			MessageDialogView mdv = MessageDialogView.getView(getContext(),
					"header_failure.png",
					"Purchase failed. Please try again.",
					null,
					null,
					null);

			mdv.show();
		}
	}
	
	public void playTapSound() {
		AppBase.instance().playTapSound();
	}
	
	public void buyProduct(ProductInfo productInfo) {
		// A value of exactly 1 blocks every purchase silently, with no dialog.
		if (GameContext.instance().isIapDisabled == 1) {
			return;
		}

		// A store purchase needs a non-empty market product list and IAP support; otherwise a
		// failure dialog is shown instead.
		if (GameContext.instance().androidMarketProductInfos != null 
				&& !GameContext.instance().androidMarketProductInfos.isEmpty() 
				&& StoreManager.instance().isIAPSupported()) {
			
			String productId = productInfo.id;
	
			ViewUtil.setProcessing(true);
			
			// The indicator is cleared here only when buyItem returns false. Otherwise it stays on
			// until a Delegate callback clears it.
			boolean isPurchaseMade = StoreManager.instance().buyItem(productId, 1, this);
			if (!isPurchaseMade) {
				ViewUtil.setProcessing(false);
			}
		} else {
			MessageDialogView mdv = MessageDialogView.getViewWithFailureMessage(getContext(),
					"Your device does not support in-app purchases.");

			mdv.show();
		}
	}

    @Override
    public void processTransaction() {
        ViewUtil.setProcessing(true);
    }
}
