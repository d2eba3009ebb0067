/*
 * Tests StoreManager's purchase flow against BillingService. Each test sets BillingService's
 * private static paid flag by reflection, and the @After method clears it again. A test points the
 * StoreManager singleton at the Robolectric application and calls buyItem with a delegate that
 * logs every callback as one line in heard. It then idles the main looper, because the purchase
 * answer only arrives through it, and compares the log as a whole.
 */
package com.belratix.base.util;

import android.os.Looper;

import com.belratix.base.StormHashMap;

import billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {
	/**
	 * Each delegate callback appends one string, so a test checks both the calls and their order
	 * with one toString comparison.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final StoreManager.Delegate delegate = new StoreManager.Delegate() {
		public void processTransaction() {
			heard.add("processing");
		}

		public void processTransactionResponse(StormHashMap response) {
			// The last word is true when the order id is non-empty, so a paid purchase is checked
			// without fixing the id's value.
			heard.add(response.getBoolean("success") + " " + response.getString("productId") + " x" + response.getInt("quantity") + " " + (response.getString("orderId").length() > 0));
		}

		public void transactionCanceled(boolean userCanceled) {
			heard.add("canceled by user " + userCanceled);
		}
	};

	/** The one way to a paid purchase: the billing stand-in's answer, set here among the tests alone. */
	static void setPaid(boolean paid) throws Exception {
		java.lang.reflect.Field field = BillingService.class.getDeclaredField("paid");
		field.setAccessible(true);
		field.set(null, paid);
	}

	/**
	 * The flag is static, so without this reset a paid test would leave the later tests paid.
	 */
	@After
	public void unpaid() throws Exception {
		setPaid(false);
	}

	@Test
	public void unpaidPurchaseIsCanceledNotByTheUser() {
		StoreManager.instance().setContext(RuntimeEnvironment.getApplication());
		assertTrue(StoreManager.instance().buyItem("coins_500", 1, delegate));
		// buyItem only accepts the request; nothing reaches the delegate until the main looper
		// runs.
		assertEquals(0, heard.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[canceled by user false]", heard.toString());
	}

	@Test
	public void paidPurchaseIsProcessedWithItsOrder() throws Exception {
		setPaid(true);
		StoreManager.instance().setContext(RuntimeEnvironment.getApplication());
		assertTrue(StoreManager.instance().buyItem("coins_1200", 1, delegate));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[processing, true coins_1200 x1 true]", heard.toString());
	}

	@Test
	public void productWithoutIdIsNotBought() {
		StoreManager.instance().setContext(RuntimeEnvironment.getApplication());
		// A null or empty product id is refused at once, and idling afterwards shows that no
		// callback was queued either.
		assertFalse(StoreManager.instance().buyItem(null, 1, delegate));
		assertFalse(StoreManager.instance().buyItem("", 1, delegate));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, heard.size());
	}
}
