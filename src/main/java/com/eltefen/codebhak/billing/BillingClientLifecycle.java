/*
 * Runs the remove-ads in-app purchase as a lifecycle observer that owns one BillingClient, shared
 * across the app through a lazily created singleton. When ON_CREATE arrives the client is built
 * and connected. A successful setup queries the single SKU and the existing purchases. The SKU
 * query answer starts the purchase flow at once, and every purchase list is posted to LiveData and
 * then acknowledged. A successful acknowledge or an already-owned answer stores the isAdsRemoved
 * flag and notifies one of two listeners, picked by RequestCodes.removeAdsRequested. setActivity
 * must be called before purchases arrive, because the stored activity is used both as the
 * preferences context and to launch the flow.
 */
package com.eltefen.codebhak.billing;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.ads.config.RequestCodes;
import app.support.lifecycle.event.LiveEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

/**
 * Lifecycle observer that owns the billing client and handles the remove-ads in-app purchase.
 */
public final class BillingClientLifecycle implements LifecycleObserver,
        PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * volatile makes a fully built instance visible to other threads under the double-checked
     * locking in InstanceProvider.
     */
    private static volatile BillingClientLifecycle instance;
    public static final InstanceProvider companion;
    private final Application app;
    private BillingClient billingClient;
    /**
     * Notified when RequestCodes.removeAdsRequested is true; billingInterfaceSettings is notified
     * otherwise.
     */
    private PurchaseListener billingInterface;
    private SettingsPurchaseListener billingInterfaceSettings;
    private Activity activity;

    /**
     * SKU details keyed by SKU, posted once the billing flow has been launched.
     */
    private final MutableLiveData<Map<String, SkuDetails>> skuDetailsLiveData;
    /**
     * List of Purchases
     */
    private final MutableLiveData<List<Purchase>> purchasesLiveData;
    /**
     * Observable events for purchases.
     */
    private final LiveEvent<List<Purchase>> purchaseEvents;


    public final static class InstanceProvider {

        private InstanceProvider() { }

        /**
         * Only the first call's app is kept; later calls return the existing instance and ignore
         * their argument.
         */
        public final BillingClientLifecycle getInstance(final Application app) {
            BillingClientLifecycle instance = BillingClientLifecycle.instance;
            if (instance == null) {
                synchronized(this) { // synchronized to avoid concurrency problem
                    // The field is read again inside the lock because another thread may have
                    // created the instance between the first check and taking the lock.
                    instance = BillingClientLifecycle.instance;
                    if (instance == null) {
                        instance = new BillingClientLifecycle(app);
                        BillingClientLifecycle.instance = instance;
                    }
                }
            }

            return instance;
        }
    }


    public static BillingClientLifecycle getInstance(final Application app) {
        return companion.getInstance(app);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void create() {
        /*
         * Creates the billing client with pending purchases enabled and connects it
         * if it is not ready yet.
         */
        BillingClient.Builder builder = BillingClient.newBuilder(app.getApplicationContext());
        builder.setListener((PurchasesUpdatedListener) this);
        builder.enablePendingPurchases();
        BillingClient client = builder.build();
        // The client exists only after ON_CREATE; queries, destroy and launchBillingFlow all
        // assume this has run.
        this.billingClient = client;
        if (!this.billingClient.isReady()) {
            // Setup finishes asynchronously in onBillingSetupFinished on this object.
            this.billingClient.startConnection((BillingClientStateListener) this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void destroy(){
        // endConnection is only called while the client reports it is ready.
        if (this.billingClient.isReady()) {
            this.billingClient.endConnection();
        }
    }

    static {
        instance = null;
        // The provider is created when the class loads, so the static getInstance can always
        // delegate to it.
        companion = new InstanceProvider();
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Once the connection is set up, queries the SKU details and the existing purchases.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            // Because the SKU answer launches the purchase flow, every successful setup starts a
            // purchase when the SKU is found.
            querySkuDetails();
            queryPurchases();
        }
    }

    /**
     * Fetches the in-app purchases known to the billing client and posts them.
     */
    private final void queryPurchases() {
        if (!this.billingClient.isReady()) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
        }

        // The result is read synchronously with the client's cached purchase query for in-app
        // items.
        Purchase.PurchasesResult result = this.billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (result.getPurchasesList() == null) {
            this.postPurchases(null);
        } else {
            this.postPurchases(result.getPurchasesList());
        }
    }

    /**
     * @param billingResult result of billing process
     * @param purchases List<Purchase> of current transactions
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        switch(billingResult.getResponseCode()) {
            // Cancelled and error responses post nothing and notify no listener.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                break;
            case BillingClient.BillingResponseCode.OK:
                /*
                 * Post the purchases; unacknowledged ones get acknowledged.
                 */
                if (purchases == null) {
                    this.postPurchases(null);
                } else {
                    this.postPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                /*
                 * Customer already purchased the in-app item.
                 */
                PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("isAdsRemoved", true).apply();
                if (RequestCodes.removeAdsRequested) {
                    BillingClientLifecycle.PurchaseListener purchaseListener = this.billingInterface;
                    if (purchaseListener != null) {
                        purchaseListener.alreadyOwned();
                    }
                } else {
                    BillingClientLifecycle.SettingsPurchaseListener settingsListener = this.billingInterfaceSettings;
                    if (settingsListener != null) {
                        settingsListener.alreadyOwnedInSettings();
                    }
                }
                break;

                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                break;

            default:
        }
    }

    /**
     * Posts the purchases to the observers and acknowledges them.
     * @param purchases list
     */
    private final void postPurchases(List<? extends Purchase> purchases) {
        // Both observers get the value even when it is null; postValue lets this run from any
        // thread, and observers see it on the main thread.
        this.purchaseEvents.postValue((List<Purchase>)purchases);
        this.purchasesLiveData.postValue((List<Purchase>)purchases);
        if (purchases != null) {
            // Acknowledging is skipped for a null list.
            this.handlePurchases((List<Purchase>)purchases);
        }

    }

    /**
     * Acknowledges every purchase that is not acknowledged yet.
     */

    private final void handlePurchases(List<? extends Purchase> purchases) {
        Iterator iterator = purchases.iterator();

        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();
            // Only completed, unacknowledged purchases are acknowledged; pending or already
            // acknowledged ones pass through untouched.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                String purchaseToken = purchase.getPurchaseToken();
                this.acknowledgePurchase(purchaseToken);
            } else {
                System.out.println();
            }
        }
    }

    /**
     *
     * @param purchaseToken purchase id
     */
    private final void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        AcknowledgePurchaseParams params = builder.build();
        BillingClient client = this.billingClient;
        client.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // Any non-OK acknowledge result is dropped without writing the flag or notifying
                // anyone.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // The flag goes into the default SharedPreferences under isAdsRemoved, the same
                // key used for the already-owned case.
                PreferenceManager.getDefaultSharedPreferences(BillingClientLifecycle.this.getActivity()).edit().putBoolean("isAdsRemoved", true).apply();
                if (RequestCodes.removeAdsRequested) {
                    BillingClientLifecycle.PurchaseListener purchaseListener = BillingClientLifecycle.this.billingInterface;
                    if (purchaseListener != null) {
                        purchaseListener.onPurchased();
                    }
                } else {
                    BillingClientLifecycle.SettingsPurchaseListener settingsListener = BillingClientLifecycle.this.billingInterfaceSettings;
                    if (settingsListener != null) {
                        settingsListener.onPurchasedInSettings();
                    }
                }

            }
        });
    }

    /**
     * Queries the details of the remove-ads in-app product.
     */
    private final void querySkuDetails() {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setType(BillingClient.SkuType.INAPP);
        // The request asks for exactly one in-app SKU, remove.ads.
        builder.setSkusList(CollectionsKt.listOf("remove.ads"));
        SkuDetailsParams params = builder.build();
        BillingClient client = this.billingClient;

        // The answer comes back to onSkuDetailsResponse on this object.
        client.querySkuDetailsAsync(params, this);
    }

    /**
     * Launches the purchase flow for the first SKU returned and, once it has started,
     * posts the SKU details keyed by SKU.
     */

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList.size() > 0) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            // Only the first SKU is bought; with the single remove.ads SKU that is the one
            // requested.
            builder.setSkuDetails(skuDetailsList.get(0));
            BillingFlowParams params = builder.build();
            // 0 is the billing library's OK response code, so the details are posted only after
            // the flow has started.
            if (this.launchBillingFlow(this.activity, params) == 0) {
                MutableLiveData<Map<String, SkuDetails>> liveData = this.skuDetailsLiveData;
                Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    // For example, one entry with SKU remove.ads gives the map {remove.ads -> its
                    // details}.
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                liveData.postValue(skuDetailsMap);
            }

        }
    }

    private final int launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingClient client = this.billingClient;
        if (!client.isReady()) {
            // The not-ready case is only logged; the launch is still attempted and its response
            // code returned.
            Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready");
        }

        client = this.billingClient;
        BillingResult billingResult = client.launchBillingFlow(activity, params);
        return billingResult.getResponseCode();
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final void setBillingInterface(BillingClientLifecycle.PurchaseListener billingInterface) {
        this.billingInterface = billingInterface;
    }


    public final void setBillingInterfaceSettings(BillingClientLifecycle.SettingsPurchaseListener billingInterfaceSettings) {
        this.billingInterfaceSettings = billingInterfaceSettings;
    }

    /**
     * Private so that instances come only from InstanceProvider; the LiveData holders exist from
     * construction, and the billing client does not exist until create.
     */
    private BillingClientLifecycle(Application app) {
        this.app = app;
        this.purchaseEvents = new LiveEvent<>();
        this.purchasesLiveData = new MutableLiveData<>();
        this.skuDetailsLiveData = new MutableLiveData<>();
    }

    /**
     * Implemented by the caller that starts the purchase when RequestCodes.removeAdsRequested is
     * true.
     */
    public interface PurchaseListener {
        void onPurchased();
        void alreadyOwned();
    }

    /**
     * Receives the same two outcomes when RequestCodes.removeAdsRequested is false.
     */
    public interface SettingsPurchaseListener {
        void onPurchasedInSettings();
        void alreadyOwnedInSettings();
    }
}
