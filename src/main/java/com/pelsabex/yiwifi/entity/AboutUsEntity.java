/*
 * Plain holder for one channel entry: its name, address, official site address and a drawable
 * icon, all as public fields.
 */
package com.pelsabex.yiwifi.entity;

import android.graphics.drawable.Drawable;

public class AboutUsEntity {
	
    /**
     * 渠道名称
     */
	public String channel;
	
	/**
	 * 渠道地址
	 */
	public String channelAddress;
	
	/**
	 * 渠道官网地址
	 */
	public String channelTargetUrl;
	
	/**
	 * 渠道图片
	 */
	public Drawable icon;
}
