package org.welvidex.loot;

public interface BillingService {

    interface ResultListener {
        void onResult(boolean success, String msg);
    }

    interface SetupListener {
        void onReady();
    }

    void addResultListener(ResultListener resultListener);

    void setStateListener(SetupListener setupListener);

    void purchase(LootGame loot);

    /**
     * @return the product price including the currency symbol, "failed" if the service is not available,
     * or null while it is not known yet.
     */
    String getStatus();

}
