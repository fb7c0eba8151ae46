// Stand-in for Google Play Billing's QueryPurchaseHistoryParams (not served here).
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    final String productType;

    QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            // A null product type builds here; Play Billing throws IllegalArgumentException.
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
