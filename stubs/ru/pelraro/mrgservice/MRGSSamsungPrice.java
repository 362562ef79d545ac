// Stand-in for MRGS's Samsung store prices (the maker's services SDK): keeps each product's price.
package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

public class MRGSSamsungPrice {
    private static final MRGSSamsungPrice sInstance = new MRGSSamsungPrice();

    final Map<String, Object[]> prices = new HashMap<String, Object[]>();

    public static MRGSSamsungPrice instance() {
        return sInstance;
    }

    public void addProductPrice(String sku, String currency, double price) {
        prices.put(sku, new Object[] {currency, price});
    }
}
