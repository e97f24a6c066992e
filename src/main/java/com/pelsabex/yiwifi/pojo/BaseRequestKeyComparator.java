/*
 * Sorts map entries by their String keys in natural order, so BaseRequest can join its data values
 * in a fixed key order for signing.
 */
package com.pelsabex.yiwifi.pojo;

import java.util.Comparator;
import java.util.Map;

class BaseRequestKeyComparator implements Comparator<Map.Entry<String, Object>> {
	
	final BaseRequest request;
	
	BaseRequestKeyComparator(BaseRequest baseRequest) {
		this.request = baseRequest;
	}
	
	@Override
	public int compare(Map.Entry<String, Object> me1, Map.Entry<String, Object> me2) {
		return me1.getKey().compareTo(me2.getKey());
	}
	
}
