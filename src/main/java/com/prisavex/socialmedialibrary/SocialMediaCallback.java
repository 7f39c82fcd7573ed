/*
 * Callback for an operation that ends in a typed result, an error, or cancellation.
 */
package com.prisavex.socialmedialibrary;

public interface SocialMediaCallback<RESULT> {

    public void onSuccess(RESULT result);

    public void onError(Exception error);

    public void onCancel();
}
