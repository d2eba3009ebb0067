package com.belratix.base;

/**
 * A notice from the server to show the user; action names what its dialog button does.
 */
public class DisplayNotice extends ModelObject {
	public String action;
}
