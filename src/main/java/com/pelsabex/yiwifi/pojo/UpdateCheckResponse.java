/*
 * Parses an update-check reply. On code 0 it reads the offered version code and name, file URL,
 * size, MD5 and description from the data object. Every field is a string except versionCode.
 */
package com.pelsabex.yiwifi.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckResponse extends BaseResponse {
	
	public UpdateCheckResponse.Data data;

	public UpdateCheckResponse(JSONObject json) throws JSONException {
		super(json);
		// An empty Data is set first, so callers see a non-null data with null strings and
		// versionCode 0 when the code is not 0.
		data = new UpdateCheckResponse.Data(this);
		if (super.getCode() == 0) {
			this.data = new UpdateCheckResponse.Data(this, json.getJSONObject("data"));
		}
	}
	
	public static class Data {
	
		final UpdateCheckResponse response;
	
		// version code
		private int versionCode;
	
		// version name
		private String versionName;
	
		// file url
		private String fileUrl;
	
		// file size
		private String fileSize;
	
		// file md5
		private String fileMd5;
	
		// description
		private String description;
	
		public Data(UpdateCheckResponse updateCheckResponse) {
			this.response = updateCheckResponse;
		}

		/**
		 * This constructor is package-private, unlike the one-argument constructor, so only code
		 * in this package can build a parsed Data.
		 */
		Data(UpdateCheckResponse updateCheckResponse,
				JSONObject json) throws JSONException {
			this.response = updateCheckResponse;
			this.versionCode = json.getInt("versionCode");
			this.versionName = json.getString("versionName");
			this.fileUrl = json.getString("fileUrl");
			// fileSize is kept as a string, so a caller that needs a number must parse it.
			this.fileSize = json.getString("fileSize");
			this.fileMd5 = json.getString("fileMd5");
			this.description = json.getString("description");
		}

		/**
		 * @return the versionCode
		 */
		public int getVersionCode() {
			return versionCode;
		}

		/**
		 * @return the versionName
		 */
		public String getVersionName() {
			return versionName;
		}

		/**
		 * @return the fileUrl
		 */
		public String getFileUrl() {
			return fileUrl;
		}

		/**
		 * @return the fileSize
		 */
		public String getFileSize() {
			return fileSize;
		}

		/**
		 * @return the fileMd5
		 */
		public String getFileMd5() {
			return fileMd5;
		}

		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}

	}

}
