// Stand-in for Google Play Billing's ProductDetails (not served here): one catalogue entry of
// the stand-in PlayStore.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails offer;

    /**
     * formattedPrice is dropped for subscriptions, which the real class prices through
     * subscription offer details instead.
     */
    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        // Only one-time products carry a one-time offer.
        this.offer = BillingClient.ProductType.INAPP.equals(productType)
                ? new OneTimePurchaseOfferDetails(formattedPrice) : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails " + productId + " " + productType;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
