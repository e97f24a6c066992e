/*
 * Public fields for one VIP product: name, two prices, day counts, provinces, description, SSID,
 * attentions and score.
 */
package com.pelsabex.yiwifi.entity;

import java.util.List;

public class VipProduct {
    public int _id;
    public String name;
    public float price;
    public float list_price;
    public int vip_days;
    public int pc_vip_days;
    public List<String> provinces;
    public String description;
    public String ssid;
    public String attentions;
    public int score;
}
