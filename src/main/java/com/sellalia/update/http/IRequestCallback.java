package com.sellalia.update.http;

/**
 * The outcome of a request, on the main thread.
 */
public interface IRequestCallback {
    void onSuccess(String response);

    void onFailure(Throwable error);
}
