/*
 * Notice data adding text, a button flag, a URL and HTML.
 */
package com.belratix.base;

public class MandatoryNotice extends DisplayNotice
{
	public String text;
	public boolean hasButton;
	public String url;
	public String html;	
}
