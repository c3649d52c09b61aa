/*
 * Connects the game's billing interface to the store object. purchase stores the game, keeps the
 * store's price or "failed" as status, unlocks the full version if already owned and tells any
 * setup listener; addResultListener starts buying the full-version item and unlocks before
 * reporting success. Unlocking clears the lite flag in the save, stamps the check time and saves.
 */
package org.welvidex.loot;

import org.welvidex.stubs.AppStore;

public final class BillingBridge implements BillingService {

    static final String FULL_VERSION = "full_version";
    private final AppStore store;
    /**
     * Set only by purchase; markFull reads it, so purchase has to run before any unlock.
     */
    private LootGame game;
    private String status;
    private SetupListener setupListener;

    public BillingBridge(final AppStore store) {
        this.store = store;
    }

    @Override
    public void addResultListener(final ResultListener resultListener) {
        store.buy(FULL_VERSION, new AppStore.PurchaseListener() {
            @Override
            public void onPurchased(final boolean success, final String message) {
                if (success) {
                    markFull();
                }
                resultListener.onResult(success, message);
            }
        });
    }

    @Override
    public void setStateListener(final SetupListener setupListener) {
        this.setupListener = setupListener;
    }

    @Override
    public void purchase(final LootGame loot) {
        game = loot;
        // Status is "failed" whenever the store is unavailable, otherwise the item's price.
        status = store.isAvailable() ? store.getPrice(FULL_VERSION) : "failed";
        if (store.isAvailable() && store.isOwned(FULL_VERSION)) {
            markFull();
        }
        if (setupListener != null) {
            setupListener.onReady();
        }
    }

    @Override
    public String getStatus() {
        return status;
    }

    private void markFull() {
        game.gameSave.setLite(false);
        game.gameSave.setLastIabCheck(System.currentTimeMillis());
        game.gameSave.save();
    }
}
