// Stand-in for MRGS's product/purchase item (the maker's services SDK): plain fields; dictionary holds the
// store's details (price_amount_micros, price_currency_code).
package ru.pelraro.mrgservice;

public class MRGSPurchaseItem {
    public String sku;
    public String price;
    public String title;
    public String type;
    public String description;
    public MRGSMap dictionary;
    public String transactionId;
    public int resultCode;
    public String developerPayload;
}
