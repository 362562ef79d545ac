// Stand-in for MRGS's billing (the maker's services SDK over the app store). What the store answers comes
// only from a test's own call MRGSBilling.setStore(paid, products...): the products it knows and, per paid sku,
// the purchase's signature. By default it knows no products and every purchase ends unpaid. Restores and
// closed payments are kept in MRGService.events.
package ru.pelraro.mrgservice;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MRGSBilling {
    private static final MRGSBilling sInstance = new MRGSBilling();
    private static Map<String, MRGSPurchaseItem> sStore = Collections.emptyMap();
    private static Map<String, String> sPaid = Collections.emptyMap();

    private MRGSBillingDelegate delegate;
    private final Map<String, MRGSPurchaseItem> products = new HashMap<String, MRGSPurchaseItem>();

    /** The test's entry: the signature of each sku the store pays, and the store's products. */
    public static void setStore(Map<String, String> paid, MRGSPurchaseItem... store) {
        sStore = new HashMap<String, MRGSPurchaseItem>();
        for (MRGSPurchaseItem item : store) {
            sStore.put(item.sku, item);
        }
        sPaid = paid;
        sInstance.products.clear();
    }

    public static MRGSBilling instance() {
        return sInstance;
    }

    public static String getBillingName() {
        return "google";
    }

    public void setDelegate(MRGSBillingDelegate delegate) {
        this.delegate = delegate;
    }

    /** Asks the store for the products (sku and type); those it knows are loaded and reported. */
    public void getProductsInfoWithTypes(ArrayList<Pair<String, String>> skuToType) {
        ArrayList<MRGSPurchaseItem> items = new ArrayList<MRGSPurchaseItem>();
        for (Pair<String, String> pair : skuToType) {
            MRGSPurchaseItem item = sStore.get(pair.first);
            if (item != null) {
                item.type = pair.second;
                products.put(item.sku, item);
                items.add(item);
            }
        }
        delegate.loadProductsDidFinished(this, items);
    }

    public MRGSPurchaseItem getProductInfo(String sku) {
        return products.get(sku);
    }

    public void buyItem(MRGSPurchaseItem item) {
        if (sPaid.containsKey(item.sku)) {
            delegate.purchaseComplete(this, item, sPaid.get(item.sku));
        } else {
            delegate.purchaseFail(this, item, "not paid");
        }
    }

    public void restoreTransaction() {
        MRGService.events.add(new Object[] {"restoreTransaction"});
    }

    public void closePayment(MRGSPurchaseItem item) {
        MRGService.events.add(new Object[] {"closePayment", item.sku, item.transactionId});
    }
}
