// Stand-in control class for the Google Play Store behind the Billing stand-in (not served
// here): one catalogue and one set of owned purchases shared by all clients. Purchases are
// unpaid (the flow is cancelled) unless a test calls approveNextPurchase first.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean approved;
    private static int orders;

    private PlayStore() {
    }

    public static synchronized void addProduct(String productId, String productType, String formattedPrice) {
        catalogue.put(productId, new ProductDetails(productId, productType, formattedPrice));
    }

    /** Lets the next purchase flow go through as paid; one flow uses it up. */
    public static synchronized void approveNextPurchase() {
        approved = true;
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        approved = false;
    }

    static synchronized List<ProductDetails> find(List<QueryProductDetailsParams.Product> products) {
        List<ProductDetails> res = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : products) {
            ProductDetails d = catalogue.get(p.productId);
            if (d != null && d.getProductType().equals(p.productType)) {
                res.add(d);
            }
        }
        return res;
    }

    /** Runs one purchase flow; a purchase made is added to out. */
    static synchronized BillingResult buy(String productId, String packageName, List<Purchase> out) throws JSONException {
        for (Purchase p : owned.values()) {
            if (p.getProducts().contains(productId)) {
                return new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
        }
        if (!approved) {
            return new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        }
        approved = false;
        JSONObject json = new JSONObject();
        json.put("orderId", "GPA." + (++orders));
        json.put("packageName", packageName);
        json.put("productId", productId);
        json.put("productIds", new JSONArray().put(productId));
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
        json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
        json.put("acknowledged", false);
        json.put("developerPayload", "");
        String text = json.toString();
        Purchase purchase = new Purchase(text, sign(text));
        owned.put(purchase.getPurchaseToken(), purchase);
        out.add(purchase);
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    static synchronized boolean has(String productId) {
        return productId != null && catalogue.containsKey(productId);
    }

    /** Owned purchases whose first product has the given type, in a fresh mutable list. */
    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> res = new ArrayList<>();
        for (Purchase p : owned.values()) {
            ProductDetails d = catalogue.get(p.getProducts().get(0));
            if (d != null && d.getProductType().equals(productType)) {
                res.add(p);
            }
        }
        return res;
    }

    static synchronized boolean consume(String token) {
        return token != null && owned.remove(token) != null;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** No signing key exists here: the "signature" is a Base64 SHA-256 digest of the JSON. */
    private static String sign(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(d, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
