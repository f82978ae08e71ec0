/*
 * Result interface for request wrappers: a parsed entity on success, or an error code, message and
 * error type.
 */
package com.zaltatro.ktv.android.request;

/**************************************************************** 
 * @Title: RequestCallback                                      * 
 * @Description: 网络请求的结果监听                                * 
 ****************************************************************/
public interface RequestCallback<T> {

	public void onSuccess(T entity);

	public void onError(int errorCode, String err, ErrorType errorType);
}
