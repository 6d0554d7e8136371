/*
 * An immutable outcome holding either a value or an error. Success means only that error is null.
 */
package com.ishumei.net;

/**
 * The outcome of a request: the parsed value, or the error it failed with.
 */
public final class Result<T> {
    public final T value;
    public final NetworkError error;

    private Result(T value, NetworkError error) {
        this.value = value;
        this.error = error;
    }

    /**
     * A null value still counts as success, since only error is checked.
     */
    public static <T> Result<T> of(T value) {
        return new Result<T>(value, null);
    }

    /**
     * Passing a null error here yields a Result that reports success with a null value.
     */
    public static <T> Result<T> of(NetworkError error) {
        return new Result<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public interface Listener<T> {
        void onSuccess(T result);
    }

    public interface ResponseCallback {
        void onError(NetworkError error);
    }
}
