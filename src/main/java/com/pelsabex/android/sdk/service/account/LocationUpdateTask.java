/*
 * Derives a province code from a portal URL and caches it as JSON under
 * pref_current_location_portal_url, which getCurrentLocation checks as its second source. The
 * method depends on the host. For one host the URL path itself is used. For another, the host's
 * resolved IP address is looked up in RegionData.ipRegions. For all others, the host name is
 * looked up there directly.
 */
package com.pelsabex.android.sdk.service.account;

import com.pelsabex.android.sdk.config.RegionData;
import com.pelsabex.android.sdk.model.LocationInfo;
import com.pelsabex.android.sdk.network.Logger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

// 根据Portal地址更新归属地
final class LocationUpdateTask implements Runnable {
	
	private final String url;

	LocationUpdateTask(WlanService owner, String portalUrl) {
		this.url = portalUrl;
	}

	@Override
	public final void run() {
		try {
			URL url = new URL(this.url);
			String host = url.getHost();
			
			String location = null;
			if ("portal.wifi.189.cn".equals(host)) {
				String path = url.getPath();
				
				location = path;
			} else if ("wlan.ct10000.com".equals(host)) {
				// getByName does a DNS lookup on this thread; an unknown host lands in the catch,
				// and nothing is stored.
				InetAddress inetAddr = InetAddress.getByName(host);
				String hostAddr = inetAddr.getHostAddress();
				
				location = (String) RegionData.ipRegions.get(hostAddr);
			} else {
				location = (String) RegionData.ipRegions.get(host);
			}
			
			// A null or empty result leaves the previously cached portal location untouched.
			if (location != null && !"".equals(location)) {
				LocationInfo locationInfo = new LocationInfo();
				locationInfo.province = location;
				locationInfo.provinceName = (String) RegionData.provinceNames.get(location);
				// The timestamp drives the locationLifetimeMs freshness check in
				// getCurrentLocation.
				locationInfo.lastUpdated = System.currentTimeMillis();
				String locationJson = locationInfo.toJson();
				
				Logger.debug("updateLocationByPortalUrl: locationJson=" + locationJson);
				
				WlanService.store.putString("pref_current_location_portal_url", locationJson);
			}
		} catch (UnknownHostException | MalformedURLException e) {
			Logger.logException(e);
		}
	}
	
}
