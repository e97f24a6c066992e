package com.pelsabex.yiwifi.comparator;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public class WifiLevelComparator implements Comparator
{
	@Override
	public int compare(Object arg0, Object arg1)
	{
		ScanResult wr1 = (ScanResult) arg0;
		ScanResult wr2 = (ScanResult) arg1;

		return compareLevels(wr1, wr2);
	}

	// stronger signal sorts first
	public int compareLevels(ScanResult wr1, ScanResult wr2)
	{
		int i = 0;
		if (wr1.level < wr2.level)
			i = 1;
		else if (wr1.level > wr2.level)
			i = -1;

		return i;
	}

}
