/*
 * Keeps the service binding and a few flags that gate every call. startSetup's connection callback
 * fills mService, sets mSetupDone only after the in-app check passes, and records whether
 * subscriptions can be queried. queryInventoryAsync refuses to run before setup or after dispose
 * and holds a one-at-a-time latch through flagStartAsync and flagEndAsync. It runs queryInventory
 * on a new thread, which calls querySkuDetails once per item type and fills one Inventory.
 * Failures become IabResult codes: store codes pass through unchanged, remote errors map to -1001
 * and unreadable replies to -1002.
 */
package com.aldatia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3): binds to it, checks that billing is
 * supported, and queries the listing details of items. Create it with the game's base64 public key,
 * call startSetup() and, once set up, queryInventoryAsync(); call dispose() when done.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IAB Helper error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Setup and lifecycle flags. mSetupDone is set by the connection callback only after the
     * in-app check passes, and dispose clears it. Nothing sets mDisposed back to false.
     */
    boolean mSetupDone = false;
    boolean mDisposed = false;
    boolean mSubscriptionsSupported = false;
    /**
     * The async latch, guarded by the synchronized flagStartAsync and flagEndAsync;
     * mAsyncOperation names the running job for the error message.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    Context mContext;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    String mSignatureBase64 = null;

    /** Thrown when an asynchronous operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * @param ctx the context (an Activity)
     * @param base64PublicKey the game's public key, which purchases are checked against
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds to the billing service and checks that in-app billing v3 is supported; the listener hears
     * the outcome on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");

        Log.d(TAG, "Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the listener never hears
                // from it.
                if (mDisposed) return;
                Log.d(TAG, "Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    // Version 3 in-app support is required. Any non-zero code is handed to the
                    // listener unchanged, and setup stays unfinished.
                    int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                    response = mService.isBillingSupported(3, packageName, ITEM_TYPE_SUBS);
                    // A failing subscriptions check only clears mSubscriptionsSupported;
                    // queryInventory then skips subscriptions.
                    mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                    Log.d(TAG, "Subscriptions supported: " + mSubscriptionsSupported);
                    // mSetupDone is set before the listener runs, so the listener may start a
                    // query at once.
                    mSetupDone = true;
                }
                catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    e.printStackTrace();
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false no connection callback comes, so the failure is reported
        // here, synchronously on the caller's thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds from the billing service; the helper cannot be used afterwards. */
    public void dispose() {
        Log.d(TAG, "Disposing.");
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
    }

    /**
     * Queries, on a background thread, the details of the given items (and of the given subscriptions
     * where subscriptions are supported); the listener hears the result on the calling thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The Handler binds to the calling thread's Looper, which is where the listener will run.
        // Calling from a thread without a Looper throws here.
        final Handler handler = new Handler();
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Throws IabAsyncInProgressException while another query is running; no thread has been
        // started yet at that point.
        flagStartAsync("refresh inventory");
        (new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                }
                catch (IabException ex) {
                    // The default success result is replaced by the exception's result and inv
                    // stays null, so on such a failure the listener gets a null inventory.
                    result = ex.getResult();
                }

                // The latch is released before the listener is posted, so the listener may start
                // the next query.
                flagEndAsync();

                final IabResult result_f = result;
                final Inventory inv_f = inv;
                // After dispose the result is dropped and the listener is not called.
                if (!mDisposed && listener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onQueryInventoryFinished(result_f, inv_f);
                        }
                    });
                }
            }
        })).start();
    }

    Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        try {
            Inventory inv = new Inventory();
            // With querySkuDetails false nothing is asked of the store, and an empty Inventory
            // comes back.
            if (querySkuDetails) {
                int r = querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying prices of items).");
                }
                // Subscriptions fill the same Inventory as items. A store error in either one
                // stops the query with that code.
                if (mSubscriptionsSupported) {
                    r = querySkuDetails(ITEM_TYPE_SUBS, inv, moreSubsSkus);
                    if (r != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(r, "Error refreshing inventory (querying prices of subscriptions).");
                    }
                }
            }
            return inv;
        }
        catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        }
        catch (JSONException e) {
            // A detail entry that is not valid JSON fails the whole refresh with -1002, even if
            // other entries parsed.
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus)
            throws RemoteException, JSONException {
        Log.d(TAG, "Querying SKU details.");
        // An empty or null list asks the store nothing and counts as success, adding no details.
        if (moreSkus == null || moreSkus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // The list is copied into an ArrayList because Bundle.putStringArrayList takes only that
        // type; for example, two product ids go out as one list under "ITEM_ID_LIST".
        ArrayList<String> skuList = new ArrayList<String>(moreSkus);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        // mService is read once into a local, since onServiceDisconnected may null the field
        // between the check and the call.
        IInAppBillingService service = mService;
        if (service == null) {
            return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        }
        Bundle skuDetails = service.getSkuDetails(3, mContext.getPackageName(), itemType, querySkus);

        if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            // Without "DETAILS_LIST" the reply must carry its error code. A missing RESPONSE_CODE
            // defaults to 0, so a reply with neither a code nor a list ends as -1002.
            int response = skuDetails.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.d(TAG, "getSkuDetails() failed: " + response);
                return response;
            }
            Log.e(TAG, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
            return IABHELPER_BAD_RESPONSE;
        }

        ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        // Each entry becomes a SkuDetails keyed by product id; if a product id repeats across
        // entries or types, the last one wins.
        for (String thisResponse : responseList) {
            SkuDetails d = new SkuDetails(itemType, thisResponse);
            Log.d(TAG, "Got sku details: " + d);
            inv.addSkuDetails(d);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            Log.e(TAG, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized so the check and the set happen as one step; two callers racing here cannot
     * both start.
     */
    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" +
                    operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        Log.d(TAG, "Starting async operation: " + operation);
    }

    /**
     * Runs on the worker thread. Clearing the flags here makes the next flagStartAsync succeed.
     */
    synchronized void flagEndAsync() {
        Log.d(TAG, "Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }
}
