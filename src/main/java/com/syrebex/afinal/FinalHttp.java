/*
 * Runs HTTP requests on a cached thread pool and reports through an AjaxCallBack; onLoading,
 * onSuccess and onFailure are posted to the main looper. get, post and download all go through
 * send. Whether form params exist picks the method, and whether a target path exists picks the
 * result type: a UTF-8 string, or a File written with throttled progress. Headers from addHeader
 * belong to the instance and apply to every later request.
 */
package com.syrebex.afinal;

import android.os.Handler;
import android.os.Looper;

import com.syrebex.afinal.exception.HttpException;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.afinal.http.AjaxParams;
import com.syrebex.afinal.http.entityhandler.EntityCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在后台线程里发请求，回调都回到主线程。
 */
public class FinalHttp {

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Worker threads read this when each request starts. Insertion order is kept, and an entry
	 * with a null value is skipped rather than sent.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		send(url, null, null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		// Null params become an empty form, so the request is still a POST, with an empty body.
		send(url, params == null ? new AjaxParams() : params, null, callBack);
	}

	public void download(String url, String target, AjaxCallBack<File> callBack) {
		send(url, null, target, callBack);
	}

	private <T> void send(final String url, final AjaxParams params,
			final String target, final AjaxCallBack<T> callBack) {
		// Called synchronously on the caller's thread before the request is queued, unlike the
		// other callbacks.
		callBack.onStart();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						if (entry.getValue() != null) {
							conn.setRequestProperty(entry.getKey(), entry.getValue());
						}
					}
					// Params decide the method: get and download pass null and so keep the
					// connection's default GET.
					if (params != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(params.toString().getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					// Any status outside 200 to 299 fails without reading the body; errorNo
					// carries the status code and strMsg the reason phrase.
					if (code < 200 || code >= 300) {
						failure(callBack, new HttpException(), code, conn.getResponseMessage());
						return;
					}
					InputStream in = conn.getInputStream();
					try {
						if (target == null) {
							// For get and post the whole body is buffered and decoded as UTF-8,
							// and no progress is reported.
							success(callBack, new String(read(in, -1, null, null), "UTF-8"));
						} else {
							File file = new File(target);
							// getContentLength is -1 when the server sends no length, and read
							// passes that -1 on as the total until its final call.
							read(in, conn.getContentLength(), new FileOutputStream(file),
									loading(callBack));
							success(callBack, file);
						}
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// Covers URL, connection, I/O and file errors. errorNo is 0 here, and a null
					// message arrives as the text "null".
					failure(callBack, e, 0, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * 读完输入流：写到 out（下载），或返回读到的字节；下载时按 rate 毫秒报告进度。
	 */
	private static byte[] read(InputStream in, long count, OutputStream out,
			EntityCallBack entityCallBack) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// With out null, the bytes go to the in-memory buffer and are returned; when writing to a
		// file, the returned array is empty.
		OutputStream target = out == null ? bytes : out;
		try {
			byte[] buffer = new byte[4096];
			long current = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				target.write(buffer, 0, n);
				current += n;
				if (entityCallBack != null) {
					entityCallBack.callBack(count, current, false);
				}
			}
			if (entityCallBack != null) {
				// The last report always has the done flag set, and an unknown total is replaced
				// by the bytes read: count -1 after 10000 bytes gives callBack(10000, 10000,
				// true).
				entityCallBack.callBack(count < 0 ? current : count, current, true);
			}
		} finally {
			// The file stream is closed here on success and on error, so send does not close it
			// itself.
			target.close();
		}
		return bytes.toByteArray();
	}

	private EntityCallBack loading(final AjaxCallBack<?> callBack) {
		return new EntityCallBack() {
			// Starts at 0, so the first chunk is reported when progress is on. After that, a chunk
			// is reported only once rate ms have passed: with rate 1000 and chunks at 0, 300 and
			// 1100 ms, the first and third post onLoading.
			private long last = 0;

			@Override
			public void callBack(final long count, final long current, boolean notLoading) {
				long now = System.currentTimeMillis();
				// The final call (notLoading true) skips the throttle, so the last count is
				// reported whenever progress is on.
				if (callBack.isProgress() && (notLoading || now - last >= callBack.getRate())) {
					last = now;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(count, current);
						}
					});
				}
			}
		};
	}

	/**
	 * The cast is unchecked: get and post deliver a String and download a File, so the callback's
	 * T must match the call used.
	 */
	@SuppressWarnings("unchecked")
	private <T> void success(final AjaxCallBack<T> callBack, final Object t) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess((T) t);
			}
		});
	}

	private void failure(final AjaxCallBack<?> callBack, final Throwable t,
			final int errorNo, final String strMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
