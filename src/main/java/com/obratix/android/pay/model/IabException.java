/*
 * Checked exception that carries an IabResult and takes its message from that result.
 */
package com.obratix.android.pay.model;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * The constructors that take an int and a message build the IabResult themselves and then
     * delegate, so mResult is set on every path.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() {
        return mResult;
    }
}
