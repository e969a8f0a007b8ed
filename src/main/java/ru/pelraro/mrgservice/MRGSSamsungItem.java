/*
 * Holds one store item parsed from a JSON object whose keys are the field names prefixed with "m",
 * such as "mItemId" for itemId. The constructor is private, so parseJSON is the only way to create
 * one.
 */
package ru.pelraro.mrgservice;

import org.json.JSONException;
import org.json.JSONObject;

public class MRGSSamsungItem {

    public String itemId;
    public String itemName;
    public String itemPrice;
    public String currencyUnit;
    public String itemDesc;
    public String itemImageUrl;
    public String itemDownloadUrl;
    public String reserved1;
    public String reserved2;
    public String type;

    private MRGSSamsungItem() {

    }

    /**
     * All ten keys are required. getString throws JSONException at the first missing key, so a
     * partly filled item is never returned, and malformed text also throws.
     */
    public static MRGSSamsungItem parseJSON(String jsonString) throws JSONException {
        MRGSSamsungItem item = new MRGSSamsungItem();
        JSONObject json = new JSONObject(jsonString);
        item.itemId = json.getString("mItemId");
        item.itemName = json.getString("mItemName");
        item.itemPrice = json.getString("mItemPrice");
        item.currencyUnit = json.getString("mCurrencyUnit");
        item.itemDesc = json.getString("mItemDesc");
        item.itemImageUrl = json.getString("mItemImageUrl");
        item.itemDownloadUrl = json.getString("mItemDownloadUrl");

        item.reserved1 = json.getString("mReserved1");
        item.reserved2 = json.getString("mReserved2");
        item.type = json.getString("mType");
        return item;

    }

    @Override
    public String toString() {
        // Price and currency are joined with no space, so "0.99" and "USD" print as "0.99USD".
        return "MRGSSamsungItem = {" +
                "ID: " + itemId + ";" + "\n" +
                "name: " + itemName + ";" + "\n" +
                "price: " + itemPrice + currencyUnit + ";" + "\n" +
                "}" + "\n";
    }
}
