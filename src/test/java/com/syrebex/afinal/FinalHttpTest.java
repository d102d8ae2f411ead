/*
 * Exercises FinalHttp and HttpDownloader under Robolectric against a TestServer that is started
 * before each test and stopped after it. Each request's callbacks append to a shared results list.
 * The test then waits with TestServer.await until the expected entries are there before asserting,
 * instead of assuming they arrived before the call returned.
 */
package com.syrebex.afinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.syrebex.afinal.exception.HttpException;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.afinal.http.AjaxParams;
import com.syrebex.testing.TestServer;
import com.syrebex.utils.HttpDownloader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinalHttpTest {

	private TestServer server;
	/**
	 * Holds callback events in arrival order. JUnit makes a new instance for each test, so every
	 * test starts with an empty list.
	 */
	private final List<Object> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Registers a two-line text body, a 401 answer and a 10000-byte zero-filled file.
		server = new TestServer().answer("page", "line1\nline2").answer("secret", 401, "no")
				.answer("file.bin", new byte[10000]).start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Turns each callback into one list entry. Success adds the value itself; progress adds
	 * "loading current/count"; failure adds the exception's simple class name and error number, so
	 * a 401 shows as "HttpException 401".
	 */
	private <T> AjaxCallBack<T> record() {
		return new AjaxCallBack<T>() {
			@Override
			public void onLoading(long count, long current) {
				results.add("loading " + current + "/" + count);
			}

			@Override
			public void onSuccess(T t) {
				results.add(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				results.add(t.getClass().getSimpleName() + " " + errorNo);
			}
		};
	}

	@Test
	public void getGivesTheBodyAndFailuresGiveTheStatus() {
		new FinalHttp().get("http://api.app.example/page", record());
		TestServer.await(() -> results.size() == 1);
		assertEquals("line1\nline2", results.get(0));
		// The second request's failure arrives after the first request's success, so it sits at
		// index 1.
		new FinalHttp().get("http://api.app.example/secret", record());
		TestServer.await(() -> results.size() == 2);
		assertEquals(HttpException.class.getSimpleName() + " 401", results.get(1));
	}

	@Test
	public void postSendsTheFormAndHeaders() {
		AjaxParams params = new AjaxParams();
		// A non-ASCII value containing a space checks that form encoding survives the round trip.
		params.put("name", "张 三");
		params.put("mobile", "13800138000");
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", "51DY x");
		// A header added with a null value must not be sent at all.
		fh.addHeader("X-None", null);
		fh.post("http://api.app.example/page", params, record());
		TestServer.await(() -> results.size() == 1);
		TestServer.Call call = server.calls("page").get(0);
		assertEquals("POST", call.method);
		assertEquals("张 三", call.param("name"));
		assertEquals("13800138000", call.param("mobile"));
		assertEquals("51DY x", call.headers.getFirst("Authorization"));
		assertTrue(!call.headers.containsKey("X-None"));
	}

	@Test
	public void downloadWritesTheFileAndReportsProgress() {
		File target = new File(Environment.getExternalStorageDirectory(), "file.bin");
		// Success hands over the target File, so waiting until results contains it waits for the
		// whole download.
		new FinalHttp().download("http://api.app.example/file.bin", target.getPath(), record());
		TestServer.await(() -> results.contains(target));
		assertEquals(10000, target.length());
		// Progress must reach the full size, 10000 of 10000.
		assertTrue(results.contains("loading 10000/10000"));
	}

	@Test
	public void httpDownloaderReadsPagesAndStoresFilesOnce() throws Exception {
		HttpDownloader downloader = new HttpDownloader();
		// download returns the body with a newline after every line, including the last, and null
		// for a missing page.
		assertEquals("line1\nline2\n", downloader.download("http://api.app.example/page"));
		assertNull(downloader.download("http://api.app.example/missing"));
		// downFile returns 0 after writing, 1 when the target already exists, and -1 when the
		// download fails. The stored bytes equal the body exactly, without the extra newline.
		assertEquals(0, downloader.downFile("http://api.app.example/page", "dl/", "a.txt"));
		assertEquals("line1\nline2", new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "dl/a.txt").toPath())));
		assertEquals(1, downloader.downFile("http://api.app.example/page", "dl/", "a.txt"));
		assertEquals(-1, downloader.downFile("http://api.app.example/missing", "dl/", "b.txt"));
	}
}
