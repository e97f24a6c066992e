/*
 * Display row data: an icon, a title, a subtitle and a description.
 */
package com.pelsabex.yiwifi.entity;

import android.graphics.drawable.Drawable;

public class UserEntity {
	public Drawable icon;
	public String title;
	public String subTitle;
	public String desc;
}
