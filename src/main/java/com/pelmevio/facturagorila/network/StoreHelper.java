/*
 * Keeps one process-wide helper that passes the billing helper's callbacks on to the app's own
 * listener interfaces. Screens register one purchase listener and one consume listener through the
 * setters, each replacing the previous one. They then hand the wrappers from the getGeneral
 * methods to the billing helper. A wrapper looks up its field only when the result arrives, so it
 * reaches whichever listener is registered at that moment; with none registered, the result is
 * dropped.
 */
package com.pelmevio.facturagorila.network;

import com.pelmevio.facturagorila.billing.util.IabHelper;
import com.pelmevio.facturagorila.billing.util.IabResult;
import com.pelmevio.facturagorila.billing.util.Purchase;

/**
 * Holds the store's public key and forwards the billing helper's purchase and consume results to
 * the listeners registered last.
 */
public class StoreHelper {

    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAplaceholderKey";

    private static StoreHelper sharedInstance = null;

    private OnConsumeFinishedListener consumerListener;
    private OnPurchaseFinishedListener purchaseFinishedListener;

    /**
     * Created on first use and kept for the life of the process.
     */
    public static StoreHelper getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new StoreHelper();
        }
        return sharedInstance;
    }

    public String getKey() {
        return PUBLIC_KEY;
    }

    public void setConsumerListener(OnConsumeFinishedListener listener) {
        this.consumerListener = listener;
    }

    public void setPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        this.purchaseFinishedListener = listener;
    }

    /**
     * A new wrapper is made on each call, but all of them read the same field.
     */
    public IabHelper.OnIabPurchaseFinishedListener getGeneralPurchaseFinishedListener() {
        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (purchaseFinishedListener != null)
                    purchaseFinishedListener.onPurchaseFinished(result, purchase);
            }
        };
    }

    public IabHelper.OnConsumeFinishedListener getGeneralConsumerFinishedListener() {
        return new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (consumerListener != null)
                    consumerListener.onConsumeFinished(purchase, result);
            }
        };
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }
}
