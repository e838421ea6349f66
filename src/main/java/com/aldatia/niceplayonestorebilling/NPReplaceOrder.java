/*
 * Keeps a persistent list of orders awaiting verification as a JSON array in private
 * SharedPreferences. Each element holds a verify URL under niceplayverifyurl and the order JSON
 * under jobj, and is identified by that JSON's tradeid. readOrderData loads the list into an
 * in-memory queue of trade IDs plus a map of orders. getNextOrderData then pops IDs from the
 * queue, and deleteAndPushOrderData drops an order from the map and rewrites the stored list.
 * saveData and deleteVerifyFinishData add or remove a single order by rewriting storage from the
 * map.
 */
package com.aldatia.niceplayonestorebilling;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NPReplaceOrder {

	/**
	 * Trade IDs in stored order, consumed from the front by getNextOrderData.
	 */
	private LinkedList<String> orderQueue = new LinkedList<String>();
	/**
	 * Orders by trade ID; insertion order fixes the order of the array written back to storage.
	 */
	private LinkedHashMap<String, NPOneStoreOrder> orderMap = new LinkedHashMap<String, NPOneStoreOrder>();
	private OnReadDataListener onReadDataListener;

	public interface OnReadDataListener {
		void success(int orderQueueSize);

		void error(Exception e);
	}

	protected static final String Data = "NPOneStoreBilling";
	protected static final String DataBGKey = "NPOneStoreKeyJson";
	private static final String TAG = "NPOneStoreBackGround";

	public NPReplaceOrder() {
	}

	/**
	 * The listener is called synchronously. A missing or empty list reports 0 without touching the
	 * in-memory queue or map, and parse failures go to error instead.
	 */
	public void readOrderData(Context context, OnReadDataListener OnReadDataListener) {
		this.onReadDataListener = OnReadDataListener;
		JSONArray jsonArray = null;
		try {
			jsonArray = readData(context);
			if (jsonArray == null || jsonArray.length() == 0) {
				if (null != onReadDataListener) {
					onReadDataListener.success(0);
				}
				return;
			}
			convertOrderDataToObject(jsonArray);
			if (null != onReadDataListener) {
				onReadDataListener.success(orderQueue.size());
			}
		} catch (Exception e) {
			if (null != onReadDataListener) {
				onReadDataListener.error(e);
			}
		}
	}

	/**
	 * Removes the head ID from the queue but leaves the order in the map and in storage; returns
	 * null when the queue is empty or the ID has no map entry.
	 */
	public NPOneStoreOrder getNextOrderData() {
		NPOneStoreOrder npOneStoreOrder = null;
		try {
			if (orderQueue.size() == 0) {
				return null;
			}
			String tradeID = orderQueue.getFirst();
			if (orderMap.containsKey(tradeID)) {
				npOneStoreOrder = orderMap.get(tradeID);
			}
			orderQueue.removeFirst();
			return npOneStoreOrder;
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			return null;
		}

	}

	/**
	 * An unknown ID changes nothing. The count returned is the remaining queue length, not the
	 * number of stored orders; commit writes synchronously.
	 */
	public int deleteAndPushOrderData(Context context, String tradeId) {
		JSONArray jsonArray = null;
		try {
			if (orderMap.containsKey(tradeId)) {
				orderMap.remove(tradeId);
				jsonArray = convertObjectToOrderData(orderMap);
				SharedPreferences prefs = context.getSharedPreferences(Data,
						Context.MODE_PRIVATE);
				prefs.edit().putString(DataBGKey, jsonArray.toString()).commit();
			}
			return orderQueue.size();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			return orderQueue.size();
		}
	}

	/**
	 * Returns null when nothing is stored; malformed JSON throws to the caller.
	 */
	private JSONArray readData(Context context) throws Exception {
		Log.i(TAG, "readData");
		SharedPreferences prefs = context.getSharedPreferences(Data,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(DataBGKey)) {
				String json = prefs.getString(DataBGKey, "");
				JSONArray jsonarr = new JSONArray(json);
				NPOBLog.i("readData data = " + json);
				return jsonarr;
			}
		}
		return null;
	}

	/**
	 * Merges one order into storage. With an empty map and storage holding A and B, saving C
	 * writes C, A, B, while saving A again keeps the stored A and writes A, B. Orders already in
	 * the map are written too, and the queue is not changed.
	 */
	public void saveData(Context context, String VerifyURL, JSONObject jobj)
			throws Exception {
		// 把data從JSON換成Data 再放進去Map裏
		Log.i(TAG, "saveData");
		JSONArray jsonArray = null;
		jsonArray = readData(context);
		NPOneStoreOrder npOneStoreOrder = new NPOneStoreOrder();
		npOneStoreOrder.setVerifyUrl(VerifyURL);
		npOneStoreOrder.setOrderInfo(jobj);
		// Throws JSONException if jobj has no tradeid, before storage is touched.
		npOneStoreOrder.setTradeID(jobj.getString("tradeid"));
		int index = CompareTradeidgetID(npOneStoreOrder.getTradeID(), jsonArray);
		Log.d(TAG, "index = " + index);
		if (index == -1) {
			orderMap.put(npOneStoreOrder.getTradeID(), npOneStoreOrder);
		}
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = null;
				obj = (JSONObject) jsonArray.get(i);
				NPOneStoreOrder order = new NPOneStoreOrder();
				order.setVerifyUrl((String) obj.get("niceplayverifyurl"));
				order.setOrderInfo((JSONObject) obj.get("jobj"));
				order.setTradeID(((JSONObject) obj.get("jobj")).getString("tradeid"));
				orderMap.put(order.getTradeID(), order);
			}
		}
		jsonArray = convertObjectToOrderData(orderMap);
		SharedPreferences prefs = context.getSharedPreferences(Data,
				Context.MODE_PRIVATE);
		prefs.edit().putString(DataBGKey, jsonArray.toString()).commit();
	}

	/**
	 * Reloads storage first, which clears and rebuilds the queue, so IDs already taken by
	 * getNextOrderData reappear; with nothing stored, an empty array is written.
	 */
	public void deleteVerifyFinishData(Context context, String TradeID)
			throws Exception {
		JSONArray jsonArray = readData(context);
		convertOrderDataToObject(jsonArray);
		if (orderMap.containsKey(TradeID)) {
			orderMap.remove(TradeID);
		}
		jsonArray = convertObjectToOrderData(orderMap);
		SharedPreferences prefs = context.getSharedPreferences(Data,
				Context.MODE_PRIVATE);
		prefs.edit().putString(DataBGKey, jsonArray.toString()).commit();
	}

	/**
	 * Both collections are cleared first, so a null array leaves them empty. A repeated trade ID
	 * appears twice in the queue but only once in the map, holding the later element's data.
	 */
	private void convertOrderDataToObject(JSONArray jsonArray) throws Exception {
		orderQueue.clear();
		orderMap.clear();
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = null;
			obj = (JSONObject) jsonArray.get(i);
			NPOneStoreOrder order = new NPOneStoreOrder();
			order.setVerifyUrl((String) obj.get("niceplayverifyurl"));
			order.setOrderInfo((JSONObject) obj.get("jobj"));
			order.setTradeID(((JSONObject) obj.get("jobj")).getString("tradeid"));
			orderQueue.addLast(order.getTradeID());
			orderMap.put(order.getTradeID(), order);
		}
	}

	/**
	 * Writes only the verify URL and the order JSON; the trade ID is recovered from jobj when read
	 * back.
	 */
	private JSONArray convertObjectToOrderData(
			LinkedHashMap<String, NPOneStoreOrder> orderData) throws Exception {
		JSONArray jsonArray = new JSONArray();

		for (Map.Entry<String, NPOneStoreOrder> entry : orderData.entrySet()) {
			JSONObject order = new JSONObject();
			order.put("niceplayverifyurl", entry.getValue().getVerifyUrl());
			order.put("jobj", entry.getValue().getOrderInfo());
			jsonArray.put(order);
		}
		return jsonArray;
	}

	/**
	 * Returns the index of the first element whose jobj.tradeid equals b, or -1; elements lacking
	 * those fields are logged and skipped. Callers only test for -1.
	 */
	private static int CompareTradeidgetID(String b, JSONArray jsonarray) {
		JSONObject obj = null;
		if (jsonarray == null || jsonarray.length() == 0) {
			return -1;
		} else {
			for (int i = 0; i < jsonarray.length(); i++) {
				try {
					obj = (JSONObject) jsonarray.get(i);
					if (obj.getJSONObject("jobj").getString("tradeid")
							.compareTo(b) == 0) {
						return i;
					}
				} catch (JSONException e) {
					Log.d(TAG, e.toString());
					e.printStackTrace();
				}
			}
		}
		return -1;
	}
}
