/*
 * Wraps a Play Billing client that sells coin or diamond packs and a remove-ads product.
 * initBillingClient stores the activity, builds a hidden loading overlay and connects; a
 * successful setup queries details for the chosen id list, optionally reorders them, stores them
 * and passes them to onSkuDetailsReceived. startPurchase remembers the pending item, shows the
 * overlay and launches the flow. onPurchasesUpdated, gated by purchaseInProgress, sends the last
 * purchase to handlePurchase, which grants, acknowledges and then consumes everything except
 * remove-ads. Subclasses must override onSkuDetailsReceived, grantPurchasedItems and
 * onPurchaseFailed, whose base versions throw.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dorlario.rummy500.R;

import utility.GameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PurchaseHelper implements PurchasesUpdatedListener {

    /**
     * Queried when coins is true. Its remove-ads id is the one handlePurchase and
     * onPurchasesUpdated match by name.
     */
    public final String[] coinProductIds = {"coinspacksmall", "coinspackmedium", "coinspacklarge", "coinspackextralarge", "rummy500removeads", "rummy500specialoffer"};
    public final String[] diamondProductIds = {"rummy500diampack1", "rummy500diampack2", "rummy500diampack3", "rummy500diampack4", "rummy500diampack5", "rummy500diampack5"};

    protected Activity activity;
    /**
     * Latest list from querySkuDetails; startPurchase does nothing while it is null or empty.
     */
    private List<ProductDetails> skuDetails;
    private BillingClient billingClient;
    private ArrayList<String> productIds;
    /**
     * Made visible by showOverlay and hidden 500 ms after each purchase update.
     */
    FrameLayout overlay;
    /**
     * Set by startPurchase before the flow launches. handlePurchase passes this item, not one
     * built from the Purchase, to grantPurchasedItems, so it must still describe what was bought.
     */
    private ProductItem pendingItem;

    /**
     * Consuming clears ownership so the same pack can be bought again; the response is only
     * logged.
     */
    private void consumePurchase(final String purchaseToken) {
        Log.d("__PurchaseHelper__", "ConsumePurchase: ");
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult iBillingResult, String iPurchaseToken) {
                Log.d("__PurchaseHelper__", "onConsumeResponse: code  --->  " + iBillingResult.getResponseCode());
                Log.d("__PurchaseHelper__", "onConsumeResponse: msg  --->  " + iBillingResult.getDebugMessage());
                Log.d("__PurchaseHelper__", "purchaseToken: " + purchaseToken);
            }
        });
    }

    /**
     * Set once launchBillingFlow returns and cleared by the next onPurchasesUpdated; updates that
     * arrive while it is false only hide the overlay.
     */
    boolean purchaseInProgress = false;

    /**
     * Acts only on the PURCHASED state, so a pending purchase is not granted here, and it
     * classifies the purchase by its first product id. Items are granted before the acknowledge
     * call. Consumption starts from the acknowledge callback whatever result code that callback
     * reports.
     */
    private void handlePurchase(final Purchase iPurchase) {
        Log.d("__PurchaseHelper__", "HandlePurchase: ");
        if (iPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (iPurchase.getProducts().get(0).contentEquals("rummy500removeads")) {
                onRemoveAdsPurchased();
            } else {
                // The quantity comes from the Purchase, so a multi-quantity buy passes its count
                // along with the pending item.
                grantPurchasedItems(pendingItem, iPurchase.getQuantity());
            }

            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
            builder.setPurchaseToken(iPurchase.getPurchaseToken());
            billingClient.acknowledgePurchase(builder.build(), new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult iBillingResult) {
                    Log.d("__PurchaseHelper__", "onAcknowledgePurchaseResponse: ");
                    // Remove-ads stays owned; every other product is consumed after
                    // acknowledgement.
                    if (!iPurchase.getProducts().get(0).contentEquals("rummy500removeads")) {
                        consumePurchase(iPurchase.getPurchaseToken());
                    }
                }
            });
        }
    }

    private void querySkuDetails(final boolean coins) {
        Log.d("__PurchaseHelper__", "QuerySkuDetails: ");
        String[] productIds = coins ? coinProductIds : diamondProductIds;
        List<String> skuList = new ArrayList<>(Arrays.asList(productIds));

        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String product : skuList) {
            QueryProductDetailsParams.Product q = QueryProductDetailsParams.Product.newBuilder().setProductId(product).setProductType(BillingClient.SkuType.INAPP).build();
            products.add(q);
        }

        QueryProductDetailsParams.Builder queryBuilder = QueryProductDetailsParams.newBuilder();
        queryBuilder.setProductList(products);

        QueryProductDetailsParams queryProduct = queryBuilder.build();
        billingClient.queryProductDetailsAsync(queryProduct, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult iBillingResult, List<ProductDetails> skuDetailsList) {
                // A null list leaves skuDetails as it was and skips onSkuDetailsReceived.
                if (skuDetailsList == null) {
                    Log.d("__PurchaseHelper__","onSkuDetailsResponse: @NULL");
                    return;
                }

                Log.d("__PurchaseHelper__","onSkuDetailsResponse: ---> billingResult["+iBillingResult.getResponseCode()+"  |  "+iBillingResult.getDebugMessage()+"]");
                Log.d("__PurchaseHelper__","onSkuDetailsResponse: ---> skuDetailsList["+skuDetailsList.toString()+"]");

                // reorder the coin products
                if (coins && skuDetailsList.size() > 0 && skuDetailsList.size() != 1) {
                    // Reverses the list, then moves the second element and then the first to the
                    // end: [A,B,C,D,E,F] becomes [F,E,D,C,B,A], then [F,D,C,B,A,E], then
                    // [D,C,B,A,E,F]. Sizes 0 and 1 are skipped because remove(1) needs two
                    // elements. The callback's list is changed in place.
                    Collections.reverse(skuDetailsList);

                    skuDetailsList.add(skuDetailsList.remove(1));
                    skuDetailsList.add(skuDetailsList.remove(0));
                }

                // An empty result also replaces the stored list, which makes startPurchase return
                // early.
                skuDetails = skuDetailsList;
                onSkuDetailsReceived(skuDetails);

                Log.d("__PurchaseHelper__", "onSkuDetailsResponse() called with: skuDetailsListCoins = [" + iBillingResult + "], skuDetailsList = [" + skuDetailsList + "]");

            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult iBillingResult, List<Purchase> list) {
        // Runs before the guard, so the overlay is hidden for every update, including ones not
        // started by startPurchase.
        hideOverlayDelayed();
        if (!purchaseInProgress) return;

        purchaseInProgress = false;

        Log.d("__PurchaseHelper__","onPurchasesUpdated: ");

        if (iBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
            handlePurchase(list.get(list.size() - 1));
        }else if(iBillingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && pendingItem != null && pendingItem.getProductId().equals("rummy500removeads")) {
            // ITEM_ALREADY_OWNED counts as success only when the pending item is remove-ads; for
            // any other product it falls through to onPurchaseFailed.
            onRemoveAdsPurchased();
        } else {
            Log.d("__PurchaseHelper__","onPurchasesUpdated: --->  ERROR");
            // Reached for any other response code, including a user cancel, and for OK with a null
            // or empty list.
            onPurchaseFailed();
        }
    }

    public void onRemoveAdsPurchased() {
    }

    /**
     * The base version throws a NullPointerException, so a subclass must override it before any
     * purchase can fail.
     */
    public void onPurchaseFailed() {
        // to be overridden
        throw null;
    }

    /**
     * Clearing the field makes a second call do nothing; initBillingClient must run again before
     * more billing calls.
     */
    public void destroyBillingClient() {
        Log.d("__PurchaseHelper__", "DestroyBillingClient: ");
        if (billingClient != null) {
            Log.d("__PurchaseHelper__", "DestroyBillingClient: ---------------->   ");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /*---------------------------------------- INAPP - UI ----------------------------------------*/

    void showLoadingOverlay() {
        // add a dimmed overlay view to block interaction
        overlay = new FrameLayout(activity);
        // Builds a full-screen dimmed layer with a centred spinner and adds it on top of the
        // activity content.
        overlay.setBackgroundColor(activity.getResources().getColor(R.color.Black40opacity));
        activity.addContentView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // add progress view on top
        ProgressBar progressBar = new ProgressBar(activity);
        // Scales 50 design units to screen pixels, multiplying before the integer division: a 1080
        // short side over a 720 design side gives 1080*50/720 = 75 pixels.
        int dimension = GameUtils.screenShortSide * 50 / GameUtils.getInstance().getDesignShortSide();
        overlay.addView(progressBar, new FrameLayout.LayoutParams(dimension, dimension, Gravity.CENTER));

        overlay.setVisibility(View.GONE);

        // swallow clicks while the overlay is shown
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /*---------------------------------------- INAPP ----------------------------------------*/

    public void initPurchase(Activity context, final boolean coins) {
        // coins picks the id list here and also decides which list querySkuDetails queries and
        // whether that list is reordered.
        String[] ids = coins ? coinProductIds : diamondProductIds;
        initBillingClient(context, ids, coins);
    }

    public void initPurchaseWithSkus(Activity context, String[] skuArrays) {
        // Passes coins as true, so the details query uses coinProductIds and their reordering.
        initBillingClient(context, skuArrays, true);
    }

    /**
     * Must run before startPurchase: it sets the activity the flow launches from and creates the
     * overlay and the client.
     */
    public void initBillingClient(Activity context, String[] skuArrays, final boolean coins) {
        this.activity = context;
        productIds = new ArrayList<>(Arrays.asList(skuArrays));
        showLoadingOverlay();

        Log.d("__PurchaseHelper__", "InitPurchase: " + productIds.toString());

        BillingClient.Builder builder = BillingClient.newBuilder(context);
        // Pending purchases are allowed, though handlePurchase acts only on ones in the PURCHASED
        // state.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult iBillingResult) {
                Log.d("__PurchaseHelper__", "onBillingSetupFinished: ");
                // A non-OK setup queries nothing, so onSkuDetailsReceived is not called and
                // skuDetails keeps its previous value.
                if (iBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(coins);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("__PurchaseHelper__", "onBillingServiceDisconnected: ");
            }

        });
    }

    public void startPurchase(ProductItem item) {
        Log.d("__PurchaseHelper__", "StartPurchase: ");

        // Returns without showing the overlay or setting pendingItem when details are missing.
        if (skuDetails == null || skuDetails.size() == 0 || item == null || item.getDetails() == null) {
            Log.d("__PurchaseHelper__", "StartPurchase: @NULL");
            return;
        }

        showOverlay();
        pendingItem = item;
        BillingFlowParams.ProductDetailsParams[] productDetailsParams = new BillingFlowParams.ProductDetailsParams[] {
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(item.getDetails())
                        .build()
        };
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Arrays.asList(productDetailsParams);

        BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder();
        billingFlowParams.setProductDetailsParamsList(productDetailsParamsList);
        BillingFlowParams flowParams = billingFlowParams.build();
        Log.d("__PurchaseHelper__", "StartPurchaseFlow: ---------->" + billingClient.launchBillingFlow(activity, flowParams));
        // Set whatever the launch result; the next onPurchasesUpdated clears it.
        purchaseInProgress = true;
    }

    public void hideOverlayDelayed() {
        // Posted on the main looper so the view change runs on the UI thread, whichever thread
        // delivers the update.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlay != null)
                    overlay.setVisibility(View.GONE);
            }
        }, 500);
    }

    void showOverlay() {
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * An override receives the stored list, reordered for coins.
     */
    public void onSkuDetailsReceived(List<ProductDetails> iSkuDetails) {
        // to be overridden
        throw null;
    }
    
    /**
     * An override receives the pending item and the quantity taken from the Purchase.
     */
    public void grantPurchasedItems(ProductItem item, int quantity) {
        // to be overridden
        throw null;
    }
}
