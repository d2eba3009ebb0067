package com.belratix.base.view;

/**
 * A view that S8ScrollView's adapter fills with the item at its position.
 */
public interface Setupable {
	void setup(Object item);
}
