/*
 * Listener that receives a request's untyped result together with its class, or an error.
 */
package com.prisavex.socialmedialibrary;

public interface SocialMediaRequestListener {

    public void onComplete(Object result, Class<?> resultClass);

    public void onError(Exception error);
}
