package com.belratix.base.promotion.model;

import com.belratix.base.ModelObject;

/**
 * A promotion ad shown as a dialog after login, from the login data (ads.dialog.ads).
 */
public class PromotionAdDialog extends ModelObject {
	public String imageUrl;
	public String message;
	public String buttonText;
	public String action;
}
