package com.pelsabex.yiwifi.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest implements Serializable {
	private static final long serialVersionUID = 3771487011069902810L;
	
	// 协议版本号
	private String pv;
	// 客户端平台
	private String platform;
	// 时间戳
	private long timestamp;
	// 客户端版本号
	private int versionCode;
	// 请求签名
	private String checksum;
	// 每个请求内容
	private Map<String, Object> data;
	
	public BaseRequest() {
		
	}

	/**
	 * @return the pv
	 */
	public String getPv() {
		return pv;
	}

	/**
	 * @param pv the pv to set
	 */
	public void setPv(String pv) {
		this.pv = pv;
	}

	/**
	 * @return the platform
	 */
	public String getPlatform() {
		return platform;
	}

	/**
	 * @param platform the platform to set
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the versionCode
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * @param versionCode the versionCode to set
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * @return the checksum
	 */
	public String getChecksum() {
		return checksum;
	}

	/**
	 * @param checksum the checksum to set
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * @return the request data
	 */
	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "BaseRequest [serialVersionUID=" + serialVersionUID + ", pv="
				+ pv + ", platform=" + platform + ", timestamp=" + timestamp
				+ ", versionCode=" + versionCode + ", checksum=" + checksum
				+ "]";
	}
	
	/**
	 * 将baserequest里除checksum以外的字段拼接起来
	 * 
	 * @return signstring
	 */
	public String toSignString() {
		// The signature input joins pv, platform, timestamp, versionCode and the sorted data
		// values with no separators, and leaves out checksum. So pv "1" with platform "2a" gives
		// the same string as pv "12" with platform "a". A null pv or platform is added as the text
		// "null".
		return new StringBuilder(String.valueOf(pv))
				.append(this.platform)
				.append(this.timestamp)
				.append(this.versionCode)
				.append(mapToSortedString())
				.toString();
	}

	/**
	 * 将map按key的字典排序重新生成字符串,并取出所有value的值
	 * 
	 * @return the string of sorted map
	 */
	private String mapToSortedString() {
		// 将map.entrySet()转换成list
		List<Map.Entry<String, Object>> mapList = new ArrayList<Map.Entry<String, Object>>();
		// Throws NullPointerException if setData was never called. An empty map gives an empty
		// tail.
		mapList.addAll(data.entrySet());

		// 通过比较器实现比较排序
		Collections.sort(mapList, new BaseRequestKeyComparator(this));

		// Only the values are joined, not the keys. Entries with a null value are skipped, so
		// {a=null, b="x"} and {b="x"} give the same string.
		String tmpString = "";
		for (Map.Entry<String, Object> entry: mapList) {
			if (entry.getValue() != null)
				tmpString += entry.getValue().toString();
		}
		return tmpString;
	}
	
	/**
	 * Returns null if building the JSON fails. Data entries with null values are left out of the
	 * output, and an entry that cannot be added is skipped instead of aborting the whole request.
	 */
	public String toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("pv", this.pv);
			json.put("platform", this.platform);
			json.put("timestamp", this.timestamp);
			json.put("versionCode", this.versionCode);
			json.put("checksum", this.checksum);
			
			JSONObject data = new JSONObject();
			
			// Throws NullPointerException if data was never set.
			for (Map.Entry<String, Object> entry: this.data.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				if (value != null) {
					try {
						data.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}
}
