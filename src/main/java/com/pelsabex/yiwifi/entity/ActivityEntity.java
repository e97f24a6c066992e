/*
 * Holds an activity's id, title, image URL and page URL, and renders them as a JSON-like string.
 */
package com.pelsabex.yiwifi.entity;

public class ActivityEntity {
	public String activityId;
   	public String title;
   	public String imageUrl;
   	public String pageUrl;
   	/**
   	 * Keys are unquoted and values are joined in as they stand, so a null field appears as the
   	 * word null inside quotes.
   	 */
   	public String toJson() {
   		return "{activityId:\"" + activityId + "\",title:\"" + title + "\",imageUrl:\"" + imageUrl + "\",pageUrl:\"" + pageUrl + "\"}";
   	}
}
