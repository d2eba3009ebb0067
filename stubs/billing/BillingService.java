// Stand-in for the app-store billing service (in-app purchases). It answers every purchase request
// as unpaid (the purchase failed); nothing in the app can make it paid.
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingService {

	public static interface PurchaseListener {
		/**
		 * Called on the main thread once the purchase has ended; orderId is null when unpaid.
		 */
		void onPurchaseResult(String productId, int quantity, boolean purchased, String orderId);
	}

	private static boolean paid;
	private static int orderCount;

	public BillingService(Context context) {
	}

	public boolean isBillingSupported() {
		return true;
	}

	/**
	 * Accepts the request and answers it later on the main thread.
	 */
	public boolean requestPurchase(final String productId, final int quantity, final PurchaseListener listener) {
		final boolean purchased = paid;
		final String orderId = purchased ? "order-" + (++orderCount) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPurchaseResult(productId, quantity, purchased, orderId);
			}
		});
		return true;
	}
}
