/*
 * Holds progress settings and no-op hooks that callers override as needed.
 */
package com.syrebex.afinal.http;

/**
 * 请求回调：FinalHttp 在主线程依次调用 onStart、onLoading、onSuccess 或 onFailure。
 */
public abstract class AjaxCallBack<T> {

	private boolean progress = true;
	/**
	 * Minimum gap in milliseconds between onLoading reports; 1000 by default.
	 */
	private int rate = 1000;

	/**
	 * Returns this, so it can be chained where the callback is created.
	 */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
