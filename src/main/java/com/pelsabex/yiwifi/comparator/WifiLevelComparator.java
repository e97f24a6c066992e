/*
 * Orders Wi-Fi scan results by signal level, strongest first; the untyped compare casts both
 * arguments to ScanResult and delegates to compareLevels.
 */
package com.pelsabex.yiwifi.comparator;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public class WifiLevelComparator implements Comparator
{
	@Override
	public int compare(Object first, Object second)
	{
		ScanResult wr1 = (ScanResult) first;
		ScanResult wr2 = (ScanResult) second;

		return compareLevels(wr1, wr2);
	}

	// stronger signal sorts first
	public int compareLevels(ScanResult wr1, ScanResult wr2)
	{
		// Levels are negative dBm, so -40 against -70 gives -1 and -40 sorts ahead; equal levels
		// give 0.
		int result = 0;
		if (wr1.level < wr2.level)
			result = 1;
		else if (wr1.level > wr2.level)
			result = -1;

		return result;
	}

}
