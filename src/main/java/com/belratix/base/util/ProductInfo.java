package com.belratix.base.util;

import com.belratix.base.ModelObject;

import java.util.Locale;

/**
 * A coin package in the store: product id, coins it gives and price in dollars.
 */
public class ProductInfo extends ModelObject {
	public String id;
	public int points;
	public float price;

	/**
	 * e.g. 4.99 gives "$4.99".
	 */
	public String getSalePrice() {
		return String.format(Locale.ENGLISH, "$%.2f", price);
	}
}
