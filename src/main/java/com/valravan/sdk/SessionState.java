/*
 * Holds process-wide static session values shared across the SDK. The ids start as empty strings,
 * the block flag as false, and banner visibility as true until a server reply changes it.
 */
package com.valravan.sdk;

public class SessionState {
	private static String sessionId = "";
	private static String userId = "";
	private static boolean blockFlag;
	private static boolean bannerVisible = true;
	
	public static void setSessionId(String id){
		sessionId = id;
	}
	
	public static String getSessionId(){
		return sessionId;
	}
	public static void setUserId(String id){
		userId = id;
	}
	
	public static String getUserId(){
		return userId;
	}
	
	public static void setBlockFlag(boolean block){
		blockFlag = block;
	}
	public static void setBannerVisible(boolean visible){
		bannerVisible = visible;
	}
	public static boolean isBannerVisible(){
		return bannerVisible;
	}
}
