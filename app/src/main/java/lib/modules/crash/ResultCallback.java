package lib.modules.crash;

/**
 * Receives the result of an asynchronous query, on a background thread.
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
