package jp.co.se.android.recipe.chapter17.util;

/** Stand-in for the in-app billing sample helper (not served here): see IabHelper. */
public class IabException extends Exception {
    private final IabResult result;

    public IabException(int response, String message) {
        super(message);
        result = new IabResult(response, message);
    }

    public IabResult getResult() {
        return result;
    }
}
