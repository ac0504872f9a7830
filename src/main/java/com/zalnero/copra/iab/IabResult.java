package com.zalnero.copra.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a billing operation: the store's response code (0 is success) or one of
 * IabHelper's own negative codes, with a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public JSONObject toJson() {
		JSONObject j = new JSONObject();
		try {
			j.put("response", mResponse);
			j.put("message", mMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}
}
