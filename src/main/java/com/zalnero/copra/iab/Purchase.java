package com.zalnero.copra.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the item type, the purchase data JSON and its signature.
 */
public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mData;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mData = new JSONObject(jsonPurchaseInfo);
	}

	String getToken() {
		return mData.optString("purchaseToken");
	}

	/**
	 * The parsed purchase fields plus "type", "original_json" and "signature", which Iab.consume
	 * reads back.
	 */
	public JSONObject toJson() {
		JSONObject j = null;
		try {
			j = new JSONObject(mOriginalJson);
			j.put("type", mItemType);
			j.put("original_json", mOriginalJson);
			j.put("signature", mSignature);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}
}
