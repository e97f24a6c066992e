package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Where the SDK places the device: the IP lookup, then a CMCC portal's AC name. */
public class LocationTest extends SdkJobs {

	@Override
	String[] place() {
		return new String[] { "广东", "广州" };
	}

	@Test
	public void theIpLookupSetsTheProvinceAndACmccPortalUrlSetsProvinceAndCity() throws Exception {
		// Before any hotspot, only the IP lookup has run: the province comes from place(), there
		// is no city code, and no CMCC location.
		awaitTrue(() -> "gd".equals(PelsaBex.getProvince()));
		assertFalse(PelsaBex.isCmccLocationed(host.app));
		assertEquals("", PelsaBex.getCityCode());

		net.gateway.redirectTo(CMCC_HOTSPOT);
		host.joinWifi("CMCC");
		awaitTrue(() -> PelsaBex.isCmccLocationed(host.app));
		// The CMCC portal's AC name replaces the looked-up province and sets the city code.
		assertEquals("sd", PelsaBex.getProvince());
		assertEquals("0531", PelsaBex.getCityCode());
	}
}
