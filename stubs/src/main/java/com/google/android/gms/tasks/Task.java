package com.google.android.gms.tasks;

/** Stand-in for Google Play services (not on the build path): see auth.api.signin.GoogleSignIn. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    /** A completed task: successful with result when exception is null. */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
