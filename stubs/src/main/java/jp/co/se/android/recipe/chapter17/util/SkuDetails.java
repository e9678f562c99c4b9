package jp.co.se.android.recipe.chapter17.util;

/** Stand-in for the in-app billing sample helper (not served here): see IabHelper. */
public class SkuDetails {
    private final String itemType;
    private final String json;

    public SkuDetails(String itemType, String jsonSkuDetails) {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + itemType + "):" + json;
    }
}
