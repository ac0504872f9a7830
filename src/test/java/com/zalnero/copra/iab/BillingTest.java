/*
 * Exercises billing through the native bridge. Setup goes through GoogleIABv3_StartSetUp, and the
 * results that reach native code are read back with Host.await as JSON strings. StandInStore gives
 * the store's refusal codes, and PaidStore, which sells "gems", covers the paid path, where a
 * purchase completes through a forged activity result and is then consumed.
 */
package com.zalnero.copra.iab;

import static com.zalnero.empire.Host.await;
import static com.zalnero.empire.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StandInStore;
import com.zalnero.copra.NativeWrapper;
import com.zalnero.empire.EmpireActivity;
import com.zalnero.empire.Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Purchase data for "gems" whose token, tok-1, is what a consume must send.
	 */
	static final String GEMS = "{\"orderId\":\"GPA.1\",\"productId\":\"gems\",\"purchaseState\":0,"
			+ "\"developerPayload\":\"p1\",\"purchaseToken\":\"tok-1\"}";

	/** A store that sells and has sold "gems": the one paid store, kept among the tests. */
	static class PaidStore extends StandInStore {
		/**
		 * Records each buy intent as sku/type/payload and each consume as its token, in call
		 * order.
		 */
		final List<String> asked = new ArrayList<String>();

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			asked.add(sku + "/" + type + "/" + payload);
			Bundle bundle = response(RESULT_OK);
			// The buy intent only needs to exist, so the flow can start it for a result.
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// Adds one owned in-app purchase to whatever the base store lists; subscriptions stay
			// unchanged.
			Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
			if (IabHelper.ITEM_TYPE_INAPP.equals(type)) {
				bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(GEMS);
				bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("sig-1");
			}
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			asked.add("consume " + purchaseToken);
			return RESULT_OK;
		}
	}

	private static EmpireActivity startAndSetUp(StandInStore store) throws Exception {
		EmpireActivity activity = Host.start(store).get();
		// StartSetUp answers "1" at once, and the setup outcome arrives later through the
		// callback.
		assertEquals("1", call("GoogleIABv3_StartSetUp", "{\"public_key\":\"key\"}"));
		assertEquals("{\"response\":0,\"message\":\"Setup successful.\"}", await("cp.GoogleIABv3_OnSetupFinished"));
		return activity;
	}

	/**
	 * A successful store result whose signature, sig-2, differs from the owned one.
	 */
	private static Intent purchased(String data) {
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", "sig-2");
	}

	@Test
	public void unpaidStoreAnswersEveryCall() throws Exception {
		Host.start(new StandInStore());
		assertEquals("1", NativeWrapper.cppCallJava("GoogleIABv3_StartSetUp", "{\"public_key\":\"key\"}"));
		// Asked directly, before the setup callback has been awaited, IsReady still answers "0".
		assertEquals("0", NativeWrapper.cppCallJava("GoogleIABv3_IsReady", "{}"));
		await("cp.GoogleIABv3_OnSetupFinished");
		assertEquals("1", call("GoogleIABv3_IsReady", "{}"));

		call("GoogleIABv3_QueryInventory", "{\"skus\":[\"gems\"]}");
		// The base store owns nothing and describes no SKUs.
		assertEquals("{\"skus\":[],\"purchases\":[]}",
				new JSONObject(await("cp.GoogleIABv3_OnQueryInventoryFinished")).getJSONObject("inventory").toString());
		call("GoogleIABv3_Purchase", "{\"sku\":\"gems\",\"payload\":\"p1\"}");
		// The refusal code is passed through, along with the sku and payload that were asked for.
		assertEquals("{\"response\":4,\"message\":\"Unable to buy item.\",\"sku\":\"gems\",\"developerPayload\":\"p1\"}",
				await("cp.GoogleIABv3_OnPurchased"));
		// Consume answers "1" at once; the store's code arrives later through OnConsumed.
		assertEquals("1", call("GoogleIABv3_Consume",
				"{\"purchase\":{\"type\":\"inapp\",\"original_json\":" + JSONObject.quote(GEMS) + ",\"signature\":\"s\"}}"));
		assertEquals(8, new JSONObject(await("cp.GoogleIABv3_OnConsumed")).getInt("response"));
	}

	@Test
	public void setupReportsUnavailableWhenNothingBinds() throws Exception {
		// No store binds, so setup reports BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, which is
		// 3.
		Host.start(null);
		call("GoogleIABv3_StartSetUp", "{\"public_key\":\"key\"}");
		assertEquals(3, new JSONObject(await("cp.GoogleIABv3_OnSetupFinished")).getInt("response"));
		assertEquals("0", call("GoogleIABv3_IsReady", "{}"));
	}

	@Test
	public void paidPurchaseReachesNativeThroughActivityResultAndIsConsumed() throws Exception {
		PaidStore store = new PaidStore();
		EmpireActivity activity = startAndSetUp(store);
		// An empty skus list skips the detail queries.
		call("GoogleIABv3_QueryInventory", "{\"skus\":[]}");
		JSONObject owned = new JSONObject(await("cp.GoogleIABv3_OnQueryInventoryFinished"))
				.getJSONObject("inventory").getJSONArray("purchases").getJSONObject(0);
		// Owned purchases carry their parsed fields together with their signature.
		assertEquals("tok-1", owned.getString("purchaseToken"));
		assertEquals("sig-1", owned.getString("signature"));

		call("GoogleIABv3_Purchase", "{\"sku\":\"gems\",\"payload\":\"p1\"}");
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		// A result for another request code is ignored, so nothing is logged under the purchase
		// callback.
		shadowOf(activity).callOnActivityResult(requestCode + 1, Activity.RESULT_OK, purchased(GEMS));
		assertTrue(ShadowLog.getLogsForTag("cp.GoogleIABv3_OnPurchased").isEmpty());
		shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, purchased(GEMS));
		JSONObject result = new JSONObject(await("cp.GoogleIABv3_OnPurchased"));
		assertEquals(0, result.getInt("response"));
		JSONObject purchase = result.getJSONObject("purchase");
		assertEquals("gems", purchase.getString("productId"));
		assertEquals("inapp", purchase.getString("type"));

		// The purchase JSON read back from native code is enough to consume it.
		assertEquals("1", call("GoogleIABv3_Consume", new JSONObject().put("purchase", purchase).toString()));
		assertEquals(0, new JSONObject(await("cp.GoogleIABv3_OnConsumed")).getInt("response"));
		// The store saw one buy and then a consume with the owned token.
		assertEquals("[gems/inapp/p1, consume tok-1]", store.asked.toString());
	}

	@Test
	public void cancelledPurchaseEchoesSkuAndPayload() throws Exception {
		EmpireActivity activity = startAndSetUp(new PaidStore());
		call("GoogleIABv3_Purchase", "{\"sku\":\"gems\",\"payload\":\"p1\"}");
		// Iab.RC_REQUEST is the request code the bridge's purchase flow uses.
		shadowOf(activity).callOnActivityResult(Iab.RC_REQUEST, Activity.RESULT_CANCELED, null);
		assertEquals("{\"response\":1,\"message\":\"User canceled.\",\"sku\":\"gems\",\"developerPayload\":\"p1\"}",
				await("cp.GoogleIABv3_OnPurchased"));
	}

	@Test
	public void subscriptionIsBoughtAsSubs() throws Exception {
		PaidStore store = new PaidStore();
		EmpireActivity activity = startAndSetUp(store);
		// purchaseSubscription starts the flow with the subs item type.
		NativeWrapper.getIab().purchaseSubscription("vip", "p2");
		shadowOf(activity).callOnActivityResult(Iab.RC_REQUEST, Activity.RESULT_OK,
				purchased("{\"productId\":\"vip\",\"purchaseToken\":\"tok-2\"}"));
		// The purchase takes its type from the flow, not from the result data.
		assertEquals("subs", new JSONObject(await("cp.GoogleIABv3_OnPurchased")).getJSONObject("purchase").getString("type"));
		assertEquals("[vip/subs/p2]", store.asked.toString());
	}
}
