/*
 * Contract for a cancellable server call whose execute returns the response body as text.
 */
package com.pridalio.android.analytics.listener;

public interface ServerRequest {
    String execute() throws Exception;

    void cancel();
}
