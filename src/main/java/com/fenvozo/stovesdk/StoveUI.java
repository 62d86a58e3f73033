/*
 * Defines integer codes that name each SDK screen or UI step, plus one string constant.
 */
package com.fenvozo.stovesdk;

public class StoveUI {
	/**
	 * Codes are plain ints, not an enum, so they only need to be distinct; several values, such as
	 * 12, 19 and 23, are left unassigned.
	 */
	public static final int SUI_START 							= 0;
	public static final int SUI_TERMS 							= 1;
	public static final int SUI_TERMS_DETAIL 					= 2;
	public static final int SUI_LOGIN 							= 3;
	public static final int SUI_JOIN 							= 4;
	public static final int SUI_BAN 							= 5;
	public static final int SUI_NOTICE 							= 6;
	public static final int SUI_UPDATE			 				= 7;
	public static final int SUI_FIND_PASSWORD 					= 8;
	
	/**
	 * Purchase screens get one code per store, 9 to 11.
	 */
	public static final int SUI_PURCHASE_GOOGLE 				= 9;
	public static final int SUI_PURCHASE_NSTORE 				= 10;
	public static final int SUI_PURCHASE_TSTORE 				= 11;
	
	public static final int SUI_LAUNCHUI 						= 13;
	public static final int SUI_SETTING 						= 14;
	public static final int SUI_ACCOUNT_MANAGEMENT 				= 15;
	public static final int SUI_RESET_PASSWORD 					= 16;
	public static final int SUI_TERMS_IN_SETTING 				= 17;
	public static final int SUI_SMALL_WEBVIEW 					= 18;
	
	public static final int SUI_SMS_AGREE 						= 20;
	public static final int SUI_SMS_AGREE_GUEST 				= 21;
	public static final int SUI_TERMS_GUEST 					= 22;
	
	/**
	 * Share actions sit in a separate 200 range, apart from the screen codes below 100.
	 */
	public static final int SUI_SNS_SHARE_GOOGLE_URL 			= 200;		
	public static final int SUI_SNS_SHARE_FACEBOOK_URL 			= 201;
	public static final int SUI_SNS_SHARE_FACEBOOK_IMG 			= 202;
	
	public static final int SUI_TERMS_SNS 						= 24;
	public static final int SUI_TERMS_JOIN 						= 25;
	public static final int SUI_CHANGE_PWD 						= 26;
	
	/**
	 * These two sit apart at 98 and 99, while unregister-cancel takes 30, so codes are not in
	 * declared order.
	 */
	public static final int SUI_PERMISSION 						= 98;
	public static final int SUI_SLEEP 							= 99;
	public static final int SUI_UNREGISTER_CANCEL 				= 30;
	/**
	 * Unlike the rest this is a String, so it is a name and not a screen code.
	 */
	public static final String SUI_NUMBER 						= "PalmpleUI_Number";
	
}
