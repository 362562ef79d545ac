// Stand-in for MRGS's billing callbacks (the maker's services SDK).
package ru.pelraro.mrgservice;

import java.util.ArrayList;

public interface MRGSBillingDelegate {
    void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items);

    void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String signature);

    void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String message);
}
