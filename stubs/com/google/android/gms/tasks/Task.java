package com.google.android.gms.tasks;

/** Stand-in for Google Play services' Task: an already finished task, with a result or an error. */
public class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (error == null) {
            return result;
        }
        if (exceptionType.isInstance(error)) {
            throw exceptionType.cast(error);
        }
        throw new IllegalStateException(error);
    }
}
