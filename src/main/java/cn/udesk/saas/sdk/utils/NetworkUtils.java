package cn.udesk.saas.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;

import cn.udesk.http.api.UdeskHttpApi;
import cn.udesk.saas.sdk.UdeskSetting;
import cn.udesk.saas.sdk.activity.UdeskCustomerInfo;

/**
 * The network state, and the device info the chat service is told once for each customer.
 */
public class NetworkUtils {
	private static final String TAG = "NetworkUtils";
	// domain/customer id of the last upload
	private static String uploadedCustomer;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sends model, OS version, app name and version, network and carrier for the current customer,
	 * unless they were already sent for it. Blocks, so it runs on a worker thread.
	 */
	public static synchronized void uploadDeviceInfo(Context context) {
		String customerId = UdeskCustomerInfo.getInstance().getCustomerId();
		// Key example: domain "a", customer "7" gives "a/7". A new customer or a new domain sends
		// again.
		String customer = UdeskSetting.getInstance().getDomain() + "/" + customerId;
		// Nothing is sent before the customer id is known.
		if (context == null || customerId == null || customer.equals(uploadedCustomer))
			return;
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("model", Build.MODEL);
		info.put("os_version", Build.VERSION.RELEASE);
		// If this fails, app_name or app_version or both are left out. The rest is still sent.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info.put("app_name", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
			info.put("app_version", pi.versionName);
		} catch (Exception e) {
			Log.e(TAG, "uploadDeviceInfo", e);
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		info.put("network", network != null ? network.getTypeName() : "none");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		info.put("carrier", tm.getNetworkOperatorName());
		// Only a successful upload is remembered, so a failed one is tried again on the next call.
		if (UdeskHttpApi.uploadDeviceInfo(customerId, info))
			uploadedCustomer = customer;
	}
}
