/*
 * Empty subclass of S8ActivityBase that the casual activities extend.
 */
package com.belratix.casual.activity;

import com.belratix.base.activity.S8ActivityBase;

public class S8Activity extends S8ActivityBase {
	
}
