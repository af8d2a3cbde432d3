/*
 * Stand-in for the in-app billing library's BillingProcessor. No store is reached here, so it
 * answers unpaid: nothing is ever owned and every purchase fails. Only a test's own call to
 * setPurchasedForTest records a purchase.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> purchased = new HashSet<>();
    private final IBillingHandler handler;

    public interface IBillingHandler {
        void onBillingError(int errorCode, Throwable error);
    }

    public BillingProcessor(Context context, IBillingHandler handler) {
        // No billing service is bound here; the real constructor starts binding to the Play
        // billing service.
        this.handler = handler;
    }

    public boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    /**
     * The store can't be reached, so the handler is told the purchase did not go through.
     */
    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        return false;
    }

    /**
     * For tests only: records or clears a purchase as the store would report it.
     */
    public static void setPurchasedForTest(String productId, boolean owned) {
        if (owned) {
            purchased.add(productId);
        } else {
            purchased.remove(productId);
        }
    }
}
