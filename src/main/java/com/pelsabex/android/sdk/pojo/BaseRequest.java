/*
 * Holds the common request fields plus a free-form data map, and offers two renderings of them.
 * toJson nests the non-null map values under "data" beside the six top-level fields, including
 * signature. toString instead joins pv, appId, platform, timestamp and versionCode with the map
 * values in key order, and leaves the signature out. The data map must be set through setRequest
 * before either method is called.
 */
package com.pelsabex.android.sdk.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口基础请求json result
 */
public class BaseRequest implements Serializable {
	private static final long serialVersionUID = 3771487011069902810L;

	private String pv;
	private String appId;
	private String platform;
	private long timestamp;
	private int versionCode;
	private String signature;
	
	private Map data;

	/**
	 * Orders map entries by their keys cast to String, using natural String order, so "B" sorts
	 * before "a"; a key that is not a String fails the cast.
	 */
	class KeyComparator implements Comparator<Entry> {
	    public int compare(Entry left, Entry right) {
	        return ((String) left.getKey()).compareTo((String)right.getKey());
	    }
	}
	
	/**
	 * Appends only the values, never the keys, after sorting by key; a null value adds nothing, so
	 * {b:"2", a:"1", c:null} yields "12".
	 */
	private String mapToSortedString(){
		String value = "";
		List<Entry> entrys = new ArrayList();
		entrys.addAll(data.entrySet());
		Collections.sort(entrys, new KeyComparator());
		for (Entry entry : entrys) {
		    value += entry.getValue() == null ? "" : entry.getValue().toString();
		}
		return value;
	}
	
	public String getAppId() {
		return appId;
	}

	public String getPlatform() {
		return platform;
	}

	public String getPv() {
		return pv;
	}
	
	public Map getRequest() {
		return data;
	}
	public String getSignature() {
		return signature;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public int getVersionCode() {
		return versionCode;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setPv(String pv) {
		this.pv = pv;
	}

	public void setRequest(Map data) {
		this.data = data;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	/**
	 * Builds the JSON text from the fields and the map; if any outer put fails it prints the trace
	 * and returns null instead of a string.
	 */
	public String toJson(){
		try {
			JSONObject dataJson= new JSONObject();
			dataJson.put("pv", pv);
			dataJson.put("appId", appId);
			dataJson.put("platform", platform);
			dataJson.put("timestamp", timestamp);
			dataJson.put("versionCode", versionCode);
			dataJson.put("signature", signature);
			
			
		    JSONObject map = new JSONObject();
	        Iterator<Entry<String, Object>> iterator = data.entrySet().iterator();

	        while (iterator.hasNext()) {
	            Entry<String, Object> entry = iterator.next();
	            String key = entry.getKey();
	            Object value = entry.getValue();
	            // Null map values are left out of the nested object, and a put that fails for one
	            // entry is logged while the loop goes on.
	            if(value != null ){
	            	try {
	            		map.put(key, value);
                	} catch (JSONException e) {
	                    e.printStackTrace();
	                }	            	
	            }

	        }
	        dataJson.put("data", map);
			
			return dataJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The signature field is not part of this string, and the map keys are not included either.
	 */
	@Override
	public String toString() {
		return pv + appId + platform + timestamp + versionCode + mapToSortedString();
	}
	
}
