/*
 * Callback for async work: an error message, a result object, or a bare failure.
 */
package com.zensavik.manager;

public interface BaseListener<X> {

	public void onError(String msg);

	public void onFinish(X object);

	public void onFail();
}
