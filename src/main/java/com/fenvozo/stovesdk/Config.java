/*
 * Publishes fixed version strings for the SDK, its locale data and two bundled libraries as
 * constants.
 */
package com.fenvozo.stovesdk;

public class Config {
	
	public static final String STOVE_SDK_VERSION					= "1.7.1";
	public static final String STOVE_LOCALE_VERSION					= "2015.05.19";
	public static final String STOVE_FACEBOOK_VERSION				= "4.6.0";
	public static final String STOVE_GOOGLE_SERVICE_VERSION			= "7.5.0";

}
