// Stand-in for the Play in-app billing helper IabHelper (billing.util) and the Play billing
// service behind it. It answers UNPAID: setup succeeds, the inventory lists the asked products
// at PRICE with no purchase, a purchase flow ends cancelled (not paid), and a given purchase is
// consumed. Results arrive later on the main looper, as from the real service. Only tests may
// make it answer paid, through sPaidForTests.
package com.pelmevio.facturagorila.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String PRICE = "$49.00 MXN";

    /**
     * For tests only; null (unpaid) by default, and nothing outside the tests sets it. When set,
     * its answers replace "no purchase" in queryInventoryAsync and launchPurchaseFlow.
     */
    public static PaidForTests sPaidForTests = null;

    public interface PaidForTests {
        /** The purchase a purchase flow for sku hands back, or null for a cancelled flow. */
        Purchase purchaseFlow(String sku, String payload);

        /** The purchase the inventory reports as owned for sku, or null for none. */
        Purchase ownedPurchase(String sku);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Runs the answer later on the main looper, unless the helper is disposed by then.
     */
    private void answer(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    runnable.run();
                }
            }
        });
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Configuración correcta"));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            if (querySkuDetails) {
                inventory.addSkuDetails(sku, new SkuDetails(PRICE));
            }
            Purchase owned = sPaidForTests == null ? null : sPaidForTests.ownedPurchase(sku);
            if (owned != null) {
                inventory.addPurchase(owned);
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventario correcto"), inventory);
            }
        });
    }

    /**
     * Starts no screen: the flow ends at once as cancelled, not paid (unless a test hook pays).
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String payload) {
        final Purchase purchase = sPaidForTests == null ? null : sPaidForTests.purchaseFlow(sku, payload);
        final IabResult result = purchase == null
                ? new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Compra cancelada, no pagada")
                : new IabResult(BILLING_RESPONSE_RESULT_OK, "Compra correcta");
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumo correcto"));
            }
        });
    }

    /**
     * The purchase flow starts no activity, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
