// Stand-in for the maker's in-app billing helper: no store is reached here, so no price loads and
// a purchase never completes; the app stays unpaid.
package core.common.android.utils;

import android.app.Activity;

public class InAppManager {
    public Product product = null;

    public interface InAppListener {
        void onPriceLoaded();
        void hasAdsRemoved();
    }

    public static class Product {
        String price = "";

        public String getPrice() {
            return price;
        }
    }

    public InAppManager(Activity activity, InAppListener listener, boolean adsRemoved) {
    }

    public void launchPurchase() {
    }
}
