package com.zalnero.copra.iab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a queryInventoryAsync found: the details of the asked SKUs and the owned purchases.
 */
public class Inventory {
	final List<JSONObject> mSkuDetails = new ArrayList<JSONObject>();
	final List<Purchase> mPurchases = new ArrayList<Purchase>();

	public JSONObject toJson() {
		JSONObject j = new JSONObject();
		JSONArray purchases = new JSONArray();
		for (Purchase p : mPurchases) {
			purchases.put(p.toJson());
		}
		try {
			j.put("skus", new JSONArray(mSkuDetails));
			j.put("purchases", purchases);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
}
