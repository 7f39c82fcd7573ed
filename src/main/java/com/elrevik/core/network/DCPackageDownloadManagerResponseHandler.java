/*
 * Callbacks for a package download's lifecycle: start, retry, byte progress, success with a file
 * name, failure details and finish.
 */
package com.elrevik.core.network;

import org.apache.http.Header;

public interface DCPackageDownloadManagerResponseHandler {
	public void onStart();
	public void onFinish();
	public void onSuccess(final String fileName);
	public void onRetry();
	public void onProgress(int bytesWritten, int totalSize);
	public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error);
}
