/*
 * Receives a request's error, or its result along with the result's class.
 */
package com.elrevik.core.data.weiboaccountmanager;

public interface WeiboRequestListener {

    void onError(Exception ex);

    void onComplete(Object resObject, Class<?> _returnClass);

}
