/*
 * Callback contract for the manager's asynchronous Facebook requests and dialogs.
 */
package com.elrevik.core.data.facebookaccountmanager;

import com.facebook.FacebookRequestError;

public interface FacebookRequestListener {
	public void onError(FacebookRequestError error);
	public void onError(Exception error);
	public void onComplete(Object obj, Class<?> c);
}
