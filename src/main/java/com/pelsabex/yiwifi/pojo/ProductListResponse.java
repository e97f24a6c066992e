/*
 * Parses a product-list reply. On code 0 the whole data object is turned back into JSON text and
 * mapped by Gson onto VipProductList, and its product list is kept.
 */
package com.pelsabex.yiwifi.pojo;

import com.pelsabex.yiwifi.entity.VipProduct;
import com.pelsabex.yiwifi.entity.VipProductList;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListResponse extends BaseResponse {

	public ProductListResponse.Data data;

	public ProductListResponse(JSONObject json) throws JSONException {
		super(json);
		// A placeholder Data keeps data non-null; products stays null when the code is not 0.
		data = new ProductListResponse.Data(this);
		if (super.getCode() == 0) {
			data = new ProductListResponse.Data(this, json.getJSONObject("data"));
		}
	}

	public static class Data {
	
		final ProductListResponse response;
		private List<VipProduct> products;
	
		public Data(ProductListResponse productListResponse) {
			this.response = productListResponse;
		}

		public Data(ProductListResponse productListResponse,
				JSONObject json) {
			this.response = productListResponse;
			Gson gson = new Gson();
			// Gson works from the JSON text and matches keys in data to the fields of
			// VipProductList, so this path declares no JSONException.
			VipProductList vipProductList = gson.fromJson(json.toString(), VipProductList.class);
			this.products = vipProductList.getProducts();
		}

		/**
		 * @return the products
		 */
		public List<VipProduct> getProducts() {
			return products;
		}

		/**
		 * @param products the products to set
		 */
		public void setProducts(List<VipProduct> products) {
			this.products = products;
		}
	
	}

}
