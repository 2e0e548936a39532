/*
 * Runs in-app payments for the SDK as a process-wide singleton: each order goes either to Google
 * Play billing (channel 18) or to a separate payment launcher. init connects the BillingClient,
 * chooses the ProductDetails or legacy SkuDetails API and confirms purchases the user already
 * owns. pay stores the order and listener and, for channel 18, registers the order; buy caches
 * product details and starts the billing flow. Purchase updates go through confirmPurchase, and
 * results reach the stored listener through notifyResult. All billing calls pass through
 * executeWhenReady, which reconnects when needed and defers work in one pendingAction slot.
 */
package com.welridor.sdk.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.hjq.toast.ToastUtils;
import com.welridor.sdk.R;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.account.GooglePurchaseConfirm;
import com.welridor.sdk.account.PayOrderRequest;
import com.welridor.sdk.account.PaymentLauncher;
import com.welridor.sdk.data.model.AppInfo;
import com.welridor.sdk.data.model.OrderInfo;
import com.welridor.sdk.utils.LogUtils;
import com.welridor.sdk.utils.StringUtils;
import com.welridor.sdk.view.TOAOpView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayManager {
    /**
     * Set by init and again by each pay call. It is used to launch billing, the pay view and other
     * payment channels, so the context passed in must be an Activity or the cast throws
     * ClassCastException.
     */
    private Activity activity;
    private BillingClient billingClient;
    /**
     * The order last given to pay or buy. registerOrder, launchPayment and payWithChannel read it,
     * so pay has to run before payWithChannel.
     */
    private OrderInfo orderInfo;
    private TOASdkListener.IPayListener payListener;
    /**
     * Caches details keyed by goods id, one map per billing API; once an id is cached, buy skips
     * the network query for it. Entries are never removed.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Holds at most one deferred action. A newer executeWhenReady call made while connecting
     * replaces it, and a disconnect clears it.
     */
    private Runnable pendingAction;
    /**
     * Set once connection setup in init finishes; until then the default true sends buy down the
     * ProductDetails path.
     */
    private boolean useProductDetails = true;

    private static volatile PayManager instance;

    /**
     * Double-checked locking on a volatile field, so at most one instance is created across
     * threads.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        activity = (Activity) context;
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
                .setListener(purchasesUpdatedListener).build();
        startConnection(new Runnable() {
            @Override
            public void run() {
                LogUtils.logDebug("Setup successful. Querying inventory.");
                PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Each in-app purchase still owned at start-up is passed to
                            // confirmPurchase, which itself filters out purchases that are not in
                            // the PURCHASED state.
                            if (purchases.size() > 0) {
                                for (Purchase purchase : purchases) {
                                    confirmPurchase(purchase);
                                }
                            }

                        } else {
                            LogUtils.logError("queryPurchases got an error response code: "
                                    + billingResult.getResponseCode());
                        }
                    }
                };
                // Only FEATURE_NOT_SUPPORTED selects the legacy SKU API; every other response
                // code, errors included, selects ProductDetails.
                BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    useProductDetails = false;
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);
                } else {
                    useProductDetails = true;
                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
                    billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
                }
            }
        });
    }

    private void registerOrder() {
        // Without an order or a Google goods id, registration stops after logging, and the pay
        // listener is not called.
        if (orderInfo == null) {
            LogUtils.logError("GoogleIabHelper.registerOrder => pay args is null");
            return;
        }
        if (StringUtils.isBlank(orderInfo.getGoogleGoodsId())) {
            LogUtils.logError("GoogleIabHelper.registerOrder =>  pay args goodsId is null");
            return;
        }
        // Registration is handed to PayOrderRequest together with the current activity, order and
        // listener.
        new PayOrderRequest(activity, orderInfo, payListener).requestPayOrder();
    }


    private void openPayView() {
        Intent intent = new Intent(activity, TOAOpView.class);
        activity.startActivity(intent);
    }

    private void querySkuDetails(final  String sku,final QueryCallback callback){
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                list.add(sku);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(list).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // When skuDetailsList is null, neither callback method is called. A
                        // response of OK with at least one entry caches every SkuDetails under its
                        // SKU and calls onSuccess; anything else calls onError.
                        if (skuDetailsList != null){
                            LogUtils.logDebug(" onSkuDetailsResponse  Successful! ResponseCode=" + billingResult.getResponseCode() + ",skuDetailsList siz=" + skuDetailsList.size());
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
                                // Process the result.
                                for (SkuDetails skuDetail : skuDetailsList) {
                                    skuDetailsMap.put(skuDetail.getSku(), skuDetail);
                                }
                                callback.onSuccess();
                            } else {
                                LogUtils.logError("Unsuccessful query for Error code:=" + billingResult.getResponseCode());
                                callback.onError("Sku Detail don't exist");
                            }
                        }
                    }
                });
            }
        });
    }

    private void queryProductDetails(final String productId,final QueryCallback callback) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // A response of OK with at least one product caches each one by product id
                        // and reports success. Any other code, or an empty list, calls onError,
                        // which buy turns into payFail.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.size() > 0) {
                            for (ProductDetails product : productDetailsList) {
                                productDetailsMap.put(product.getProductId(), product);
                            }
                            callback.onSuccess();
                        } else {
                            LogUtils.logError("Unsuccessful query for Error code:=" + billingResult.getResponseCode());
                            callback.onError("Sku Detail don't exist");
                        }
                    }
                });
            }
        });
    }

    public void consumePurchase(final Purchase purchase) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                // The consume call identifies the purchase only by its purchase token.
                ConsumeParams consume = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.consumeAsync(consume, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        LogUtils.logDebug(" onConsumeResponse code = " + billingResult.getResponseCode() + " ,msg = "
                                + billingResult.getDebugMessage() + ",purchaseToken = " + s);
                        // Only failed consumes are reported, and a successful consume gives no
                        // callback.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            notifyResult(0, billingResult.getDebugMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Example: with ProductDetails in use and the id not yet cached, the details are queried, and
     * on success the now-cached entry is used to launch the flow. A second buy of the same id
     * launches straight away, and a failed query ends in payFail with the error text.
     */
    public void buy(final OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        LogUtils.logDebug("start Buy Google Goods Id=" + orderInfo.getGoogleGoodsId());
        if (useProductDetails) {
            if (!productDetailsMap.containsKey(orderInfo.getGoogleGoodsId())) {
                queryProductDetails(orderInfo.getGoogleGoodsId(), new QueryCallback() {
                    @Override
                    public void onSuccess() {
                        launchBillingFlow(orderInfo);
                    }

                    @Override
                    public void onError(String error) {
                        notifyResult(0, error);
                    }
                });
            } else {
                launchBillingFlow(orderInfo);
            }
        } else {
            if (!skuDetailsMap.containsKey(orderInfo.getGoogleGoodsId())){
                querySkuDetails(orderInfo.getGoogleGoodsId(), new QueryCallback() {
                    @Override
                    public void onSuccess() {
                        launchBillingFlow(orderInfo);
                    }

                    @Override
                    public void onError(String error) {
                        notifyResult(0, error);
                    }
                });
            } else {

                launchBillingFlow(orderInfo);
            }

        }
    }


    /**
     * If the current API's cache has no entry for the goods id, nothing happens and no listener is
     * called.
     */
    private  void launchBillingFlow(final OrderInfo orderInfo) {
         if(useProductDetails){
            final ProductDetails productDetails = productDetailsMap.get(orderInfo.getGoogleGoodsId());
            if (productDetails != null) {
                executeWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        BillingFlowParams.ProductDetailsParams productDetailsParams =
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build();
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(productDetailsParams);

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(orderInfo.getOrderId())
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // Launch the billing flow
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    }
                });

            }
        } else {
             final SkuDetails skuDetails = skuDetailsMap.get(orderInfo.getGoogleGoodsId());
             if (skuDetails != null) {
                 executeWhenReady(new Runnable() {
                     @Override
                     public void run() {
                         BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                 .setObfuscatedAccountId(orderInfo.getOrderId())
                                 .setSkuDetails(skuDetails)
                                 .build();

                         // Launch the billing flow
                         billingClient.launchBillingFlow(activity, purchaseParams);
                     }
                 });

             }
        }
    }

    /**
     * Start a connection to Google Billing.
     *
     * @param action when connection is established, if this Runnable is not null, run it.
     */
    private void startConnection(Runnable action) {
        // When billingClient is null (before init or after release), the action is dropped.
        if (billingClient != null) {
            // The setup callback runs whatever pendingAction holds when setup finishes. That may
            // be a newer action stored while the state was CONNECTING, and only a response of OK
            // runs it.
            pendingAction = action;
            BillingClientStateListener stateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(final BillingResult billingResult) {
                    LogUtils.logDebug("Setup finished. Response code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && pendingAction != null) {
                        pendingAction.run();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The deferred action is dropped here. The next executeWhenReady sees
                    // DISCONNECTED and starts a new connection with its own action.
                    pendingAction = null;
                }
            };
            billingClient.startConnection(stateListener);
        }
    }
    /**
     * Runs the action if the connection is ready; otherwise starts a connection or, while one is
     * being established, keeps the action to run once it is set up.
     */
    private void executeWhenReady(Runnable action) {
        // A null client, before init or after release, silently drops the action.
        if (billingClient != null) {
            switch (billingClient.getConnectionState()) {
                case BillingClient.ConnectionState.DISCONNECTED:
                case BillingClient.ConnectionState.CLOSED:
                    startConnection(action);
                    break;
                case BillingClient.ConnectionState.CONNECTING:
                    // Wait until it connects
                    pendingAction = action;
                    break;
                case BillingClient.ConnectionState.CONNECTED:
                    action.run();
                    break;
            }
        }
    }

    /** End the Google Billing connection. */
    public void release() {
        LogUtils.logDebug("Destroying the manager.");
        // The client is ended and cleared only when it reports ready; otherwise the client and
        // pendingAction stay as they are.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
            pendingAction = null;
        }
    }

    /**
     * appInfo and the current user are dereferenced without checks. The first listed channel is
     * used unless the pay view is opened.
     */
    public void pay(Context context, OrderInfo orderInfo, TOASdkListener.IPayListener listener) {
        activity = (Activity) context;
        this.orderInfo = orderInfo;
        this.payListener = listener;
        AppInfo appInfo = SdkManager.getInstance().getAppInfo();
        // The payment channel ids offered for this app, in order; the first id is the default
        // channel.
        int[] channels = appInfo.getCzmethods();
        if (channels == null || channels.length == 0) {
            ToastUtils.show(R.string.toa_txt_product_id_is_empty);
            return;
        }
        // Example: with channels {18, 5} and tpOpen 1 on either the app or the current user, the
        // pay view opens. With tpOpen 0 on both, channel 18 is taken and the order is registered
        // for Google Play.
        if (appInfo.getTpOpen() == 1 || UserCache.getInstance().getCurrentUser().getTpOpen() == 1) {
            if (channels.length > 1) {
                openPayView();
                return;
            }
        }
        int payType = channels[0];
        // channel 18 goes through Google Play billing
        if (payType == 18) {
            registerOrder();
        } else {
            launchPayment(payType);
        }

    }

    public TOASdkListener.IPayListener getListener() {
        // Returns the field as it is, null when no pay has set a listener.
        if (payListener != null) {
            return payListener;
        }
        return null;
    }

    private void launchPayment(int payType) {
        PaymentLauncher paymentLauncher = new PaymentLauncher(activity, orderInfo, payListener);
        // The channel id is passed as a decimal string, for example 5 becomes "5".
        paymentLauncher.launchPayment(payType + "");
    }

    private void confirmPurchase(Purchase purchase) {
        // Purchases without account identifiers, and purchases that are not in the PURCHASED state
        // (such as pending ones), are skipped without any callback.
        if (purchase.getAccountIdentifiers() == null){
            return;
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogUtils.logDebug("confirmOrderToServer: " + purchase.getSkus().toString() + ",DeveloperPayload =" + purchase.getDeveloperPayload() +
                    ",accountId =" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
            if(!TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())){
                // The goods id comes from the purchase itself, since an owned purchase found at start-up
                // has no current orderInfo.
                new GooglePurchaseConfirm(activity, purchase, getListener()).confirmPurchase(purchase.getSkus().get(0));
            }
        }
    }

    /**
     * The codes map as -1 to payClose, 0 to payFail and 1 to paySuccess; any other code, or a null
     * listener, is ignored.
     */
    private void notifyResult(int code, String msg) {
        if (payListener != null) {
            if (code == -1) {
                payListener.payClose(msg);
            } else if (code == 0) {
                payListener.payFail(msg);
            } else if (code == 1) {
                payListener.paySuccess(msg);
            }
        }
    }


    /**
     * Uses the order and listener stored by the last pay call, for example after the user picks a
     * channel when several are offered.
     */
    public void payWithChannel(int channelId) {
        // channel 18 goes through Google Play billing
        if (channelId == 18) {
            registerOrder();
        } else {
            launchPayment(channelId);
        }
    }

    /**
     * Lets buy continue once a details query has filled the cache (onSuccess) or fail with a
     * message (onError).
     */
    public interface QueryCallback {

        void onSuccess();


        void onError(String error);
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            LogUtils.logDebug("onPurchasesUpdated getResponseCode =" + billingResult.getResponseCode());
            // OK and ITEM_ALREADY_OWNED both send purchases to confirmPurchase, unless release has
            // cleared the client. A cancellation becomes payClose, and any other code is only
            // logged, without reaching the listener.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Handle for the success purchases.
                if (billingClient != null) {
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            confirmPurchase(purchase);
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                notifyResult(-1, "user cancelled the purchase flow");
            } else {
                LogUtils.logError("onPurchasesUpdated got unknown resultCode: " + billingResult.getResponseCode());
            }
        }
    };
}
