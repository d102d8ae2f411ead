/*
 * Progress callback that receives a total count, a current position and a notLoading flag.
 */
package com.syrebex.afinal.http.entityhandler;

public interface EntityCallBack {
	public void callBack(long count, long current, boolean notLoading);
}
