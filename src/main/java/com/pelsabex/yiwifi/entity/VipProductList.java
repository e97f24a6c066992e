/*
 * Wraps a list of VipProduct entries behind a getter and a setter; the list starts as null.
 */
package com.pelsabex.yiwifi.entity;

import java.util.List;

public class VipProductList {
	private List<VipProduct> products;

	public List<VipProduct> getProducts() {
		return products;
	}

	public void setProducts(List<VipProduct> products) {
		this.products = products;
	}
}
