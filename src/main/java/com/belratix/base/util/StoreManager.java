package com.belratix.base.util;

import android.content.Context;

import com.belratix.base.StormHashMap;

import billing.BillingService;

/**
 * In-app purchases through the billing service. Purchases are possible once setContext has been
 * called. The delegate hears how a purchase ended: a paid one through processTransaction and then
 * processTransactionResponse with the billing answer (success, productId, quantity, orderId), an
 * unpaid one through transactionCanceled(false).
 */
public class StoreManager {

	public static interface Delegate {
		void processTransaction();

		void processTransactionResponse(StormHashMap response);

		void transactionCanceled(boolean userCanceled);
	}

	private static StoreManager instance;

	private BillingService billingService;

	public static StoreManager instance() {
		if (instance == null) {
			instance = new StoreManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		billingService = new BillingService(context);
	}

	public boolean isIAPSupported() {
		return billingService != null && billingService.isBillingSupported();
	}

	/**
	 * Returns whether the purchase request was made; the outcome reaches the delegate later.
	 */
	public boolean buyItem(String productId, int quantity, final Delegate delegate) {
		if (!isIAPSupported() || productId == null || productId.length() == 0) {
			return false;
		}
		return billingService.requestPurchase(productId, quantity, new BillingService.PurchaseListener() {
			public void onPurchaseResult(String productId, int quantity, boolean purchased, String orderId) {
				if (purchased) {
					delegate.processTransaction();
					StormHashMap response = new StormHashMap();
					response.put("success", true);
					response.put("productId", productId);
					response.put("quantity", quantity);
					response.put("orderId", orderId);
					delegate.processTransactionResponse(response);
				} else {
					delegate.transactionCanceled(false);
				}
			}
		});
	}
}
