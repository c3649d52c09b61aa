// Stand-in for the app store's in-app billing: it answers unpaid (no product is owned, every purchase is refused).
package org.welvidex.stubs;

public class AppStore {

    public interface PurchaseListener {
        void onPurchased(boolean success, String message);
    }

    public boolean isAvailable() {
        return true;
    }

    public String getPrice(final String product) {
        return "1.99 €";
    }

    public boolean isOwned(final String product) {
        return false;
    }

    public void buy(final String product, final PurchaseListener listener) {
        listener.onPurchased(false, "The store refused the purchase of " + product);
    }
}
