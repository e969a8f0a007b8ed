/*
 * Connects Amazon in-app purchasing to the MRGS billing interface. The first instance() call
 * registers one store listener, and every store response arrives there. A product-data reply
 * either refreshes the cached catalogue or, when its request id matches the pending restore
 * request, drives restore. A purchase reply saves the buying user's id under the receipt id in
 * private preferences and starts server validation on a new thread. requestSuccess and requestFail
 * then notify fulfillment, drop the saved user id and report to the delegate, so setDelegate must
 * run before any store response arrives.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MRGSAmazonBilling extends MRGSBilling {

    /**
     * Prefix for every pay log entry written by this class.
     */
    final static String PAYLOG_TAG = "AmazonBilling ";
    /**
     * Preferences file that maps each receipt id to the user id that was current when the purchase
     * callback ran.
     */
    private static final String RECEIPT_PREFERENCES = "amazon.receipt.preferences";
    /**
     * Created lazily by instance(), which is synchronized.
     */
    private static MRGSAmazonBilling mInstance = null;

    /**
     * Catalogue from the last successful product-data reply, keyed by SKU. It is cleared and
     * refilled on each such reply and read by getProductInfo, which can also run on the validation
     * thread in sandbox mode.
     */
    private final Map<String, MRGSPurchaseItem> mProducts = new ConcurrentHashMap<String, MRGSPurchaseItem>();
    /**
     * Receipts from the last purchase-updates reply, grouped by SKU. One SKU can hold several
     * receipts, and onResponseForRestore consumes and clears them.
     */
    private final Map<String, List<RestoreInfo>> mRestoreInfo = new ConcurrentHashMap<String, List<RestoreInfo>>();
    /**
     * Id of the product-data request made for restore, or null when no restore is pending.
     */
    private RequestId mRestoreRequestId;
    /**
     * Holds a UIDelegate wrapper once setDelegate has run, so callbacks reach the caller on the
     * main thread.
     */
    private MRGSBillingDelegate mDelegate;

    /**
     * Private so that instances come only from instance(), which also registers the listener.
     */
    private MRGSAmazonBilling()
    {
    }

    private static Context getContext()
    {
        return MRGService.instance().getContext();
    }

    /**
     * Returns the saved user id, or an empty string when none was saved; restore skips receipts
     * that get the empty result.
     */
    private static String getReceiptUserInfo(Receipt receipt)
    {
        SharedPreferences preferences = getContext().getSharedPreferences(
                RECEIPT_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(receipt.getReceiptId(), "");
    }

    /**
     * Called once from instance(); a single anonymous listener receives every store response for
     * this class.
     */
    private void initListener()
    {
        PurchasingService.registerListener(getContext(), new PurchasingListener() {
            @Override
            public void onProductDataResponse(ProductDataResponse response) {
                // Restore sends its own getProductData request with the receipts' SKUs, and
                // comparing request ids is the only thing here that tells that reply apart from
                // one asked for by getProductsInfo.
                if (response.getRequestId().equals(mRestoreRequestId))
                    onResponseForRestore(response);
                else
                    onResponseForProductsInfo(response);
            }

            @Override
            public void onPurchaseResponse(PurchaseResponse response) {
                switch (response.getRequestStatus()) {
                    case SUCCESSFUL: {
                        // Saved before validation, so that a later restore can still validate the
                        // purchase for the same user if the server answer never comes.
                        saveReceiptUserInfo(response.getReceipt());
                        // The item comes from the catalogue cache, so a SKU not loaded through
                        // getProductsInfo first fails here even though the store reported success.
                        MRGSPurchaseItem item = getProductInfo(response.getReceipt()
                                .getSku());
                        if (item != null) {
                            validatePurchaseOnServer(item,
                                    response.getReceipt(),
                                    response.getUserData(),
                                    MRGSUsers.instance().getCurrentUserId());
                        } else
                            mDelegate.purchaseFail(
                                    MRGSAmazonBilling.this,
                                    null,
                                    "[Billing] \u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043d\u0430\u0439\u0442\u0438 MRGSPurchaseItem \u0441 itemId="
                                            + response.getReceipt().getSku());
                        break;
                    }
                    // Each non-successful status is reported as purchaseFail with a null item.
                    case ALREADY_PURCHASED:
                        mDelegate.purchaseFail(
                                MRGSAmazonBilling.this, null,
                                "[Billing] \u0422\u043e\u0432\u0430\u0440 \u0443\u0436\u0435 \u043a\u0443\u043f\u043b\u0435\u043d");
                        break;
                    case INVALID_SKU:
                        mDelegate.purchaseFail(
                                MRGSAmazonBilling.this, null,
                                "[Billing] \u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439 \u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440 \u0442\u043e\u0440\u0432\u0430\u0440\u0430");
                        break;
                    default:
                        mDelegate.purchaseFail(
                                MRGSAmazonBilling.this, null,
                                "[Billing] \u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u043e\u043a\u0443\u043f\u043a\u0435 \u0442\u043e\u0432\u0430\u0440\u0430");
                        break;
                }
            }

            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
                switch (response.getRequestStatus()) {
                    case SUCCESSFUL:
                        Set<String> skus = new HashSet<String>(response.getReceipts().size());
                        // Clears earlier restore state first, so receipts from a previous restore
                        // are not validated again.
                        mRestoreInfo.clear();
                        for(Receipt receipt : response.getReceipts()) {
                            skus.add(receipt.getSku());
                            // For example, two receipts for SKU "a" and one for "b" give
                            // {"a":[r1,r2],"b":[r3]}, and a product request for {"a","b"}.
                            if(!mRestoreInfo.containsKey(receipt.getSku()))
                                mRestoreInfo.put(receipt.getSku(), new ArrayList<RestoreInfo>());
                            mRestoreInfo.get(receipt.getSku())
                                    .add(new RestoreInfo(receipt, response.getUserData()));
                        }
                        // With no receipts the id stays null, so no later product-data reply is
                        // taken for a restore.
                        if (!skus.isEmpty())
                            mRestoreRequestId = PurchasingService.getProductData(skus);
                        else
                            mRestoreRequestId = null;
                        break;
                    // A failed or unsupported update ends the restore without any delegate call.
                    case FAILED:
                    case NOT_SUPPORTED:
                        break;
                }
            }

            @Override
            public void onUserDataResponse(UserDataResponse response) {
            }
        });
    }

    /**
     * Synchronized so the listener is registered once, even when several threads call this at the
     * same time.
     */
    public static synchronized MRGSAmazonBilling instance()
    {
        if(mInstance == null) {
            mInstance = new MRGSAmazonBilling();
            mInstance.initListener();
        }
        return mInstance;
    }

    /**
     * Returns true only when the Amazon purchasing class can be loaded at runtime.
     */
    public static boolean isAvailable()
    {
        boolean hasAmazonIABLibrary = false;
        try {
            Class.forName("com.amazon.device.iap.PurchasingService");
            hasAmazonIABLibrary = true;
        } catch (ClassNotFoundException e) {
        }
        return hasAmazonIABLibrary;
    }

    /**
     * The price joins the value and the currency with a space, for example 0.99 and USD give "0.99
     * USD"; the type is the enum constant's name.
     */
    private static MRGSPurchaseItem productToPurchaseItem(Product product)
    {
        MRGSPurchaseItem item = new MRGSPurchaseItem();
        item.sku = product.getSku();
        item.price = product.getPrice().getValue().toString() + ' '
                + product.getPrice().getCurrency().toString();
        item.title = product.getTitle();
        item.type = product.getProductType().name();
        item.description = product.getDescription();
        return item;
    }

    /**
     * Replaces the whole cache with the reply, so a SKU missing from a successful reply is
     * dropped. Any other status reports a null list.
     */
    private void onResponseForProductsInfo(ProductDataResponse response)
    {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                final Map<String, Product> products = response.getProductData();
                final ArrayList<MRGSPurchaseItem> skus =
                        new ArrayList<MRGSPurchaseItem>(products.size());
                mProducts.clear();
                for (String sku : products.keySet()) {
                    MRGSPurchaseItem item = productToPurchaseItem(products.get(sku));
                    skus.add(item);
                    mProducts.put(item.sku, item);
                }
                mDelegate.loadProductsDidFinished(this, skus);
                break;
            default:
                mDelegate.loadProductsDidFinished(this, null);
                break;
        }
    }

    /**
     * For each returned product, validates every stored receipt of that SKU for the user saved at
     * purchase time. State is cleared whatever the status, so each restore reply is used at most
     * once.
     */
    private void onResponseForRestore(ProductDataResponse response)
    {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                final Map<String, Product> products = response.getProductData();
                for (String sku : products.keySet()) {
                    MRGSPurchaseItem item = productToPurchaseItem(products.get(sku));
                    if(mRestoreInfo.containsKey(item.sku)) {
                        for (RestoreInfo info : mRestoreInfo.get(item.sku)) {
                            String userId = getReceiptUserInfo(info.receipt);
                            // Receipts with no saved user are skipped and are not validated.
                            if (userId.length() > 0)
                                validatePurchaseOnServer(item, info.receipt, info.userData, userId);
                        }
                    }
                }
                break;
            case NOT_SUPPORTED:
            case FAILED:
                break;
        }
        mRestoreInfo.clear();
        mRestoreRequestId = null;
    }

    /**
     * Drops the receipt-to-user entry once the receipt's server check has ended.
     */
    private static void removeReceiptUserInfo(String receiptId)
    {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(
                RECEIPT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.remove(receiptId);
        MRGS.commitEditor(editor);
    }

    // Remembers which user made the purchase, so a later restore validates it for that user
    private static void saveReceiptUserInfo(Receipt receipt)
    {
        // Key is the receipt id and value is the current user id; a later save for the same
        // receipt overwrites it.
        SharedPreferences.Editor editor = getContext().getSharedPreferences(
                RECEIPT_PREFERENCES, Context.MODE_PRIVATE).edit();
        final String userId = MRGSUsers.instance().getCurrentUserId();
        editor.putString(receipt.getReceiptId(), userId);
        MRGS.commitEditor(editor);
    }

    /**
     * Wraps the caller's delegate so each callback runs on the main thread; with a null delegate
     * every callback does nothing.
     */
    private static class UIDelegate implements MRGSBillingDelegate {

        private final MRGSBillingDelegate mDelegate;
        private final Handler mMainHandler;

        UIDelegate(MRGSBillingDelegate delegate)
        {
            mDelegate = delegate;
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * Runs at once when already on the main thread, so main-thread callers stay synchronous;
         * otherwise it posts to the main looper.
         */
        private void invokeInUiIfNeeded(Runnable runnable)
        {
            if (Looper.getMainLooper().getThread() == Thread.currentThread())
                runnable.run();
            else
                mMainHandler.post(runnable);
        }

        @Override
        public void loadProductsDidFinished(final MRGSBilling billing,
                final ArrayList<MRGSPurchaseItem> productList)
        {
            if (mDelegate != null)
                invokeInUiIfNeeded(
                        new Runnable() {

                            @Override
                            public void run()
                            {
                                mDelegate.loadProductsDidFinished(billing, productList);
                            }
                        });
        }

        @Override
        public void purchaseComplete(final MRGSBilling billing,
                final MRGSPurchaseItem product, final String answer)
        {
            if (mDelegate != null)
                invokeInUiIfNeeded(
                        new Runnable() {

                            @Override
                            public void run()
                            {
                                mDelegate.purchaseComplete(billing, product, answer);
                            }
                        });
        }

        @Override
        public void purchaseFail(final MRGSBilling billing,
                final MRGSPurchaseItem product, final String errorDescription)
        {
            if (mDelegate != null)
                invokeInUiIfNeeded(
                        new Runnable() {

                            @Override
                            public void run()
                            {
                                mDelegate.purchaseFail(billing, product, errorDescription);
                            }
                        });
        }
    }

    /**
     * Pairs a receipt with the store user data from the same purchase-updates reply until the
     * product data for its SKU arrives.
     */
    private static class RestoreInfo {
        Receipt receipt;
        UserData userData;

        RestoreInfo(Receipt r, UserData u)
        {
            receipt = r;
            userData = u;
        }
    }

    /**
     * Builds a request map in which GET holds the action and SKU, POST holds the receipt, product
     * and user fields, and SENDING_PARAMS asks for an immediate secure send. Each call starts its
     * own thread. requestSuccess and requestFail read the receipt id back from POST under
     * transactionReceipt, so that key must stay.
     */
    private void validatePurchaseOnServer(final MRGSPurchaseItem purchaseItem,
            final Receipt receipt, final UserData userData, final String userId)
    {
        new Thread(
                new Runnable() {
                    @Override
                    public void run()
                    {
                        MRGSPayLog.log(PAYLOG_TAG, "verify purchase on server");
                        MRGSMap productData = new MRGSMap();
                        productData.put("localizedDescription", purchaseItem.description);
                        productData.put("localizedTitle", purchaseItem.title);
                        productData.put("price", purchaseItem.price);
                        productData.put("productIdentifier", purchaseItem.sku);

                        MRGSMap map = new MRGSMap();
                        MRGSMap get = new MRGSMap();
                        get.put("action", "BankCheckReceipt");
                        get.put("sq", purchaseItem.sku);
                        MRGSMap post = new MRGSMap();
                        post.put("transactionReceipt", receipt.getReceiptId());
                        post.put("transactionIdentifier", purchaseItem.sku);
                        // Here transactionId carries the store user id and transactionIdentifier
                        // carries the SKU.
                        post.put("transactionId", userData.getUserId());
                        post.put("product", productData);
                        post.put("platform", "Android");
                        post.put("billing", "amazon");
                        post.put("userId", userId);
                        post.put("sandbox", PurchasingService.IS_SANDBOX_MODE);
                        map.put("GET", get);
                        map.put("POST", post);
                        MRGSMap sl = new MRGSMap();
                        sl.put("SEND_NOW", true);
                        sl.put("SECURE", true);
                        map.put("SENDING_PARAMS", sl);

                        // In sandbox mode it reports success directly on this thread, so
                        // fulfillment is notified without any server check.
                        if(PurchasingService.IS_SANDBOX_MODE)
                            requestSuccess(
                                    "[SANDBOX_MODE] Everything is OK",
                                    purchaseItem.sku, map);
                        else
                            MRGSTransferManager.addToSendingBuffer(map);
                    }
                }
        ).start();
    }

    /**
     * The result arrives later in onPurchaseResponse.
     */
    public void buyItem(String itemId)
    {
        PurchasingService.purchase(itemId);
    }

    /**
     * The context argument is ignored.
     */
    public void buyItem(String itemId, String context)
    {
        this.buyItem(itemId);
    }

    public void buyItem(MRGSPurchaseItem item)
    {
        this.buyItem(item.sku);
    }

    /**
     * Returns null for a null, empty or uncached SKU.
     */
    public MRGSPurchaseItem getProductInfo(String sku)
    {
        if(sku == null || sku.length() == 0 || !mProducts.containsKey(sku))
          return null;
        return mProducts.get(sku);
    }

    /**
     * The set collapses duplicate ids. The reply goes to onResponseForProductsInfo because its
     * request id is not stored as the restore id.
     */
    public void getProductsInfo(ArrayList<String> itemIds)
    {
        Set<String> productSkus = new HashSet<String>(itemIds);
        PurchasingService.getProductData(productSkus);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Only answers that start with "[SrvAns]" remove the saved user; other failures keep it, so a
     * later restore can validate again. The transaction may be null here.
     */
    @Override
    void requestFail(String answer, String transactionId, MRGSMap transaction) {
        MRGSPayLog.log(PAYLOG_TAG, "request fail for item: " + transactionId);

        Object receiptId = (transaction != null) ? transaction.getFromPath("POST", "transactionReceipt") : null;
        if(answer.startsWith("[SrvAns]") && (receiptId != null))
            removeReceiptUserInfo(receiptId.toString());

        MRGSPurchaseItem item = getProductInfo(transactionId);
        MRGSPayLog.instance().sendToServer(answer);
        mDelegate.purchaseFail(this, item, answer);
    }

    /**
     * transactionId is the SKU and is used for the catalogue lookup. Fulfillment is reported to
     * Amazon before the saved user is dropped and the pay log is cleared.
     */
    @Override
    void requestSuccess(String answer, String transactionId, MRGSMap transaction) {
        MRGSPayLog.log(PAYLOG_TAG, "request success for item: " + transactionId);

        Object receiptId = transaction.getFromPath("POST", "transactionReceipt");
        if(receiptId != null) {
            String itemId = receiptId.toString();
            PurchasingService.notifyFulfillment(itemId, FulfillmentResult.FULFILLED);
            removeReceiptUserInfo(itemId);
        }

        MRGSPurchaseItem item = getProductInfo(transactionId);
        MRGSPayLog.instance().clear();
        mDelegate.purchaseComplete(this, item, answer);
    }

    /**
     * Requests every purchase update; onPurchaseUpdatesResponse then asks for product data for
     * their SKUs before anything is validated.
     */
    @Override
    public void restoreTransaction()
    {
        PurchasingService.getPurchaseUpdates(true);
    }

    /**
     * Replaces any earlier delegate. Store responses that arrive before this call find no
     * delegate.
     */
    @Override
    public void setDelegate(MRGSBillingDelegate delegate)
    {
        mDelegate = new UIDelegate(delegate);
    }
}
