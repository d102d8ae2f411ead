/*
 * Checks the consultation form. A blank name and then a malformed mobile are refused with toasts
 * before any request is sent. A valid pair is POSTed as form fields to the consultant path, and
 * the screen closes with a thank-you toast. A 500 answer gives the network error toast and leaves
 * the screen open.
 */
package com.syrebex.android.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syrebex.android.R;
import com.syrebex.init.Constant;
import com.syrebex.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhonePmActivityTest {

	/**
	 * Sets both fields and then clicks submit, so each call replaces the previous input
	 * completely.
	 */
	private static void submit(Activity a, String name, String mobile) {
		((EditText) a.findViewById(R.id.usr_name)).setText(name);
		((EditText) a.findViewById(R.id.usr_mobile)).setText(mobile);
		a.findViewById(R.id.commit_phone_pm).performClick();
	}

	@Test
	public void formRefusesBadInputPostsAGoodPairAndCloses() throws Exception {
		TestServer server = new TestServer().answer("consultant", "{}").start();
		Activity a = Robolectric.buildActivity(PhonePmActivity.class).setup().get();
		submit(a, "", "13800138000");
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		// This mobile number has only ten digits.
		submit(a, "张三", "1380013800");
		assertEquals(Constant.MobileNumberError, ShadowToast.getTextOfLatestToast());
		// Neither refused submission reached the server.
		assertTrue(server.calls.isEmpty());
		submit(a, "张三", "13800138000");
		// The post runs in the background; await idles the main looper until the screen finishes.
		TestServer.await(a::isFinishing);
		TestServer.Call call = server.calls("consultant").get(0);
		assertEquals("POST", call.method);
		assertEquals("张三", call.param("name"));
		assertEquals("13800138000", call.param("mobile"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("感谢您的咨询"));
		server.stop();

		// A second server answers 500, for the failure path on a fresh screen.
		server = new TestServer().answer("consultant", 500, "x").start();
		Activity failing = Robolectric.buildActivity(PhonePmActivity.class).setup().get();
		submit(failing, "张三", "13800138000");
		TestServer.await(() -> Constant.NetError.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(failing.isFinishing());
		server.stop();
	}
}
