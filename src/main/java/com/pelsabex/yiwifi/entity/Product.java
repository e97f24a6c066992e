/*
 * Plain data holder for a product: prices, name, description, score, SSID, duration, VIP days,
 * type, attentions and a list of provinces, all public fields.
 */
package com.pelsabex.yiwifi.entity;

import java.util.List;

public class Product {
	public int _id;
	public float price;
	public float list_price;
	public String name;
	public String description;
	public int score;
	public String ssid;
	public int duration;
	public int vip_days;
	public int product_type;
	public String attentions;
	public List<String> provinces;
}
