/*
 * Reports whether the device has an active network that is connected.
 */
package com.ralbezo.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

	/**
	 * 判断是否有网络连接
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// A missing active network gives false rather than an exception.
		return networkInfo != null && networkInfo.isConnected();
	}
}
