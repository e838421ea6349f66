/*
 * Looks up store product details for a list of SKUs and reports them as a JSON array string to a
 * caller-supplied listener. getGBillingData builds a billing helper and starts setup; on success
 * the setup callback starts an asynchronous inventory query, whose listener turns each found SKU
 * into an object with id, currency code, currency symbol, numeric price and type. The listener
 * gets status 1 with the array, 0 when the query fails or finds nothing, and -1 when setup fails.
 * The helper is disposed only after a query callback completes. Helper, SKU list, result array and
 * listener are instance fields shared between the call and its callbacks, so a second call
 * replaces them while an earlier query may still be running.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.util.Log;

import com.aldatia.util.IabHelper;
import com.aldatia.util.IabResult;
import com.aldatia.util.Inventory;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 类说明：查询商品
 * 
 */
public class AldaTiaGBillingItem{


	private static String TAG = "AldaTiaGBillingItem";
	private OnGBillingItemListener onGBillingItemListener1 = null;
	private IabHelper mHelper = null;
	private List<String> itemList = null;
	private JSONArray jsonArray = null;

	/**
	 * Status is 1 on success with the JSON array in item, 0 for query failures and -1 for setup
	 * failures, where item is empty.
	 */
	public interface OnGBillingItemListener
	{
		public void onQueryFinished(int status, String item ,String msg);
	}

	public void getGBillingData(Activity activity,String[] moreItemSkus,String base64,OnGBillingItemListener onGBillingItemListener) {
		onGBillingItemListener1 = onGBillingItemListener;
		mHelper = null;
		
		mHelper = new IabHelper(activity, base64);
		itemList = null;
		// Arrays.asList gives a fixed-size list backed by the caller's array.
		itemList = Arrays.asList(moreItemSkus);

		jsonArray = null;

		jsonArray = new JSONArray();
		for(int i = 0; i < moreItemSkus.length; i++) {
			Log.d(TAG, "moreItemSkus = "+moreItemSkus[i]);
		}
		Log.d(TAG, "base64 = "+base64);

		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {  

				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					onGBillingItemListener1.onQueryFinished(-1, "", "Failed to IabSetup");
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				if (mHelper == null) 
				{
					onGBillingItemListener1.onQueryFinished(-1, "", "Failed to IabSetup");
					return;
				}

				Log.d(TAG, "Setup successful. Querying inventory.");

				try 
				{
					// The same SKU list is passed for both SKU list arguments of the query.
					mHelper.queryInventoryAsync(true, itemList ,itemList,queryInventoryFinishedListener);
				} 
				catch (IabHelper.IabAsyncInProgressException e) 
				{
					Log.d(TAG, "Exception : "+e.toString());
					// A query already in progress is reported as status 0; the helper is not
					// disposed on this path.
					onGBillingItemListener1.onQueryFinished(0, "", "Failed to query inventory");
				}
			}
		});
	}

	private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {
				onGBillingItemListener1.onQueryFinished(0, "", "Failed to query inventory");
				NPGBLog.e("Failed to query inventory: " + result);
				return;
			}
			for(int i = 0; i < itemList.size(); i++) {
				Log.e(TAG, "itemList "+itemList.get(i));
				// SKUs with no details in the inventory are skipped without notice.
				if(inventory.getSkuDetails(itemList.get(i)) != null) {
					String 	sku 		   = inventory.getSkuDetails(itemList.get(i)).getSku();
					String  price 		   = inventory.getSkuDetails(itemList.get(i)).getPrice();
					String 	currencyCode   = inventory.getSkuDetails(itemList.get(i)).getPriceCurrencyCode();
					String  type    	   = inventory.getSkuDetails(itemList.get(i)).getType();

					String  currencySymbol = "";
					String  prices = "";

					// Example: "$0.99" gives point 1, symbol "$" and price "0.99"; "0,99 €" starts
					// with a digit, so the symbol is empty and the whole string is the price. A
					// price with no digits becomes all symbol.
					if(price.compareTo("") != 0) {
						char[] ch = price.toCharArray();
						int point = 0;

						// Leading non-digit characters form the currency symbol.
						for (char c2 : ch) {
							if (!Character.isDigit(c2)) {
								point++;
							} else {
								break;
							}
						}
						currencySymbol = price.substring(0, point);
						prices = price.substring(point, ch.length);
					}
					
					try {
						JSONObject datajson = new JSONObject();
						datajson.put("id", sku);
						datajson.put("currencyCode", currencyCode);
						datajson.put("currencySymbol", currencySymbol);
						datajson.put("price", prices);
						datajson.put("type", type);
						jsonArray.put(datajson);
						
						
					} catch (Exception e) {
						Log.d(TAG, "Exception : "+e.toString());
					}

				}
			}

			// The array is never null here, so only an empty result reports failure.
			if (jsonArray == null || jsonArray.length() == 0 ) {
				onGBillingItemListener1.onQueryFinished(0, "" ,"Failed to query inventory");
			} else {
				onGBillingItemListener1.onQueryFinished(1, jsonArray.toString(), "The query inventory was successful");
			}

			// Disposed only after the listener has been called, so the helper stays alive through
			// result delivery.
			try {
				if (mHelper != null) {
					mHelper.dispose();
					mHelper = null;
				}
			} catch (Exception e) {
				Log.d(TAG, "Exception : "+e.toString());
			}
			NPGBLog.d("Initial inventory query finished; enabling main UI.");
		}
	};

}
