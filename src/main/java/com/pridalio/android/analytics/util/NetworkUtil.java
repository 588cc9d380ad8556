/*
 * Labels the active connection as "WIFI", "2G", "3G", "LTE" or "" and finds a usable device IP
 * address. The instance methods need init(Context) first, and getInstance and getNetworkType throw
 * Error until it has run. Each init builds a new instance, which drops the previously cached
 * label. getIpAddress is static and works without init.
 */
package com.pridalio.android.analytics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {

	ConnectivityManager connectivityManager = null;
	WifiManager wifiManager = null;
	WifiInfo wifiInfo = null;
	TelephonyManager telephonyManager = null;

	 /**
	  * Once a non-empty label is stored it is reused for the life of the instance, so a later
	  * switch such as WIFI to LTE shows only after init runs again.
	  */
	 String networkType;

	private NetworkUtil(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	static NetworkUtil instance;
	static boolean initialized = false;

	public static void init(Context context) {
		instance = new NetworkUtil(context);
		initialized = true;
	}

	public static NetworkUtil getInstance() {
		if (!initialized)
			throw new Error("initialize first before calling getInstance() method");
		return instance;
	}

	public String getNetworkType() {
		if (!initialized) {
			throw new Error("initialize first before calling getNetworkType() method");
		}

		// 값이 있으면 => 기존의 값을 리턴함
		if (!StringUtils.isEmpty(networkType)) {
			return networkType;
		}

		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// No active network stores "", which the empty check above treats as unset, so the next
		// call queries again.
		if (activeNetwork == null) {
			networkType = "";
			return networkType;
		}

		int nType = activeNetwork.getType();

		// Connection types other than Wi-Fi and mobile leave the field unchanged, so the method
		// returns whatever null or empty value it held.
		if (nType == ConnectivityManager.TYPE_WIFI) {
			networkType = "WIFI";
		} else if (nType == ConnectivityManager.TYPE_MOBILE) { // A Mobile Network Connection
			// Mobile subtypes map to coarse labels; any subtype not listed, including newer ones,
			// gives "".
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_EVDO_0: // EVDO
			case TelephonyManager.NETWORK_TYPE_EVDO_A: // EVDO
			case TelephonyManager.NETWORK_TYPE_EVDO_B: // EVDO
			case TelephonyManager.NETWORK_TYPE_EHRPD: // EHRPD
				networkType = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN: // iDen
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				networkType = "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				networkType = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_UMTS:
				networkType = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE: // LTE
				networkType = "LTE";
				break;
			default:
				networkType = "";
			}
		}
		return networkType;
	}

	public static String getIpAddress() {

		try {
			// Returns the first address, IPv4 or IPv6, that is neither loopback nor link-local, in
			// the order the interfaces enumerate.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						String rIp = inetAddress.getHostAddress().toString();
						// IPv6 주소의 scope id(%...) 부분을 제거한다.
						int interPos = rIp.indexOf('%');
						if (interPos == -1) {
							return rIp;
						}

						return rIp.substring(0, interPos);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and the method falls through to return "".
			Log.e("IP Address", e.toString());
		}
		return "";
	}

}
