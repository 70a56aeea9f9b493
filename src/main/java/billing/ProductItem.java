/*
 * Holds one product: its id and store details, plus a purchase time, token and quantity. The
 * constructor sets every field and the getters expose them. PurchaseHelper keeps one as the
 * pending item while a billing flow runs.
 */
package billing;

import com.android.billingclient.api.ProductDetails;

public class ProductItem {
    protected long purchaseTime;
    protected String token;
    protected String productId;
    /**
     * startPurchase returns early when this is null, because the billing flow is launched from it.
     */
    protected ProductDetails details;
    protected int quantity;

    public ProductItem(String productId, long purchaseTime, String token, int quantity, ProductDetails details) {
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.token = token;
        this.quantity = quantity;
        this.details = details;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public String getProductId() {
        return productId;
    }

    public ProductDetails getDetails() {
        return details;
    }

    public int getQuantity() {
        return quantity;
    }
}
