/*
 * Drives the login and registration screens against a TestServer. A known mobile number goes to
 * the password screen; an unknown one goes to password setup and then registration with a code.
 * Both paths end with the token saved and every screen in the chain finished with result 20001.
 * Helpers here reproduce the app's request encoding so the tests can check what is sent. Passwords
 * are XORed with an MD5 key and Base64-encoded, while the login after registration sends a nested
 * MD5 hex sign instead.
 */
package com.syrebex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrebex.init.Constant;
import com.syrebex.testing.TestServer;
import com.syrebex.utils.Utils;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * M is the mobile number used throughout. TOKEN is the login answer, and its access token
	 * "abc" appears in the saved Authorization value.
	 */
	private static final String M = "13800138000", TOKEN = "{\"accessToken\":\"abc\",\"tokenSecret\":\"c2VjcmV0\"}";
	private TestServer server;
	private Activity login;
	private ActivityController<RegisterActivity> reg;

	@Before
	public void setUp() {
		// loginActs is static and outlives a single test, so it is emptied first.
		LoginActivity.loginActs.clear();
	}

	@After
	public void tearDown() {
		// The registration screen is built through a kept controller so it can be destroyed here
		// once the test ends.
		if (reg != null) {
			reg.destroy();
		}
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static Intent next(Activity a) {
		// peek leaves the Intent queued while waiting; get then takes it.
		TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static byte[] md5(String s) throws Exception {
		return MessageDigest.getInstance("MD5").digest(s.getBytes());
	}

	/**
	 * Reverses the app's password encoding. It decodes Base64 with the MIME decoder, which
	 * tolerates line breaks, then XORs with the MD5 of n repeated every 16 bytes, so byte index 17
	 * uses key byte 1.
	 */
	private static String unxor(String s, String n) throws Exception {
		byte[] b = Base64.getMimeDecoder().decode(s), k = md5(n);
		for (int i = 0; i < b.length; i++) {
			b[i] ^= k[i % k.length];
		}
		return new String(b);
	}

	private static String md5hex(String s) throws Exception {
		// Lowercase hex, 32 characters.
		return HexFormat.of().formatHex(md5(s));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Serves the given exist flag plus fixed login, code and register answers, then enters M and
	 * taps login. It checks that the lookup sent the mobile and that the next screen, of class
	 * next, receives it as the mobile extra.
	 */
	private Intent login(boolean exist, Class<?> next) throws Exception {
		server = new TestServer().answer("user/exist", "{\"exist\":" + exist + "}").answer("user/login", TOKEN)
				.answer("user/code", "{}").answer("user/register", "{}").start();
		login = start(LoginActivity.class, new Intent());
		type(login, R.id.usr_et, M);
		click(login, R.id.login_btn);
		Intent i = next(login);
		assertEquals(next.getName(), i.getComponent().getClassName());
		assertEquals(M, server.calls("user/exist").get(0).param("mobile"));
		assertEquals(M, i.getStringExtra("mobile"));
		return i;
	}

	private static void loggedIn(Activity... acts) {
		// Waits for the stored mobile, then requires a token header starting with "51DY abc:".
		// Each given screen must be finishing with result code 20001.
		TestServer.await(() -> Utils.getMobile4Sp(acts[0]) != null);
		assertTrue(Utils.getToken4Sp(acts[0]).startsWith("51DY abc:"));
		assertEquals(M, Utils.getMobile4Sp(acts[0]));
		for (Activity a : acts) {
			assertTrue(a.isFinishing());
			assertEquals(20001, shadowOf(a).getResultCode());
		}
	}

	@Test
	public void knownMobileLogsInWithSignedPassword() throws Exception {
		Activity pwd = start(PwdActivity.class, login(true, PwdActivity.class));
		type(pwd, R.id.pwd_et, "secret1");
		click(pwd, R.id.login_btn);
		loggedIn(login, pwd);
		TestServer.Call call = server.calls("user/login").get(0);
		assertEquals(M, call.param("mobile"));
		// sign is the password XORed with the MD5 of ts, and ts is the current time in seconds,
		// within 10 s of the test's clock.
		assertEquals("secret1", unxor(call.param("sign"), call.param("ts")));
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(call.param("ts"))) < 10);
	}

	@Test
	public void loginRefusesBadMobileEmptyAndWrongPassword() throws Exception {
		server = new TestServer().answer("user/login", 401, "no").start();
		Activity login = start(LoginActivity.class, new Intent());
		// Ten digits starting with 2 fail the mobile check without any request.
		type(login, R.id.usr_et, "2380013800");
		click(login, R.id.login_btn);
		assertEquals(Constant.MobileNumberError, toast());
		Activity pwd = start(PwdActivity.class, new Intent().putExtra("mobile", M));
		// An empty password is refused before any request is made.
		click(pwd, R.id.login_btn);
		assertEquals(Constant.PwdError, toast());
		assertTrue(server.calls.isEmpty());
		type(pwd, R.id.pwd_et, "bad");
		click(pwd, R.id.login_btn);
		// A 401 from login gives the password-data error; the screen stays open and no token is
		// stored.
		TestServer.await(() -> Constant.PwdDataError.equals(toast()));
		assertFalse(pwd.isFinishing());
		assertNull(Utils.getToken4Sp(pwd));
	}

	@Test
	public void newMobileSetsPasswordRegistersWithCodeAndLogsIn() throws Exception {
		Activity set = start(PwdSetActivity.class, login(false, PwdSetActivity.class));
		assertEquals(M, ((TextView) set.findViewById(R.id.mobile)).getText().toString());
		type(set, R.id.pwd_et1, "secret1");
		type(set, R.id.pwd_et2, "secret1");
		click(set, R.id.login_btn);
		Intent i = next(set);
		assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
		reg = Robolectric.buildActivity(RegisterActivity.class, i).setup();
		Activity r = reg.get();
		Button code = r.findViewById(R.id.code_btn);
		// Opening registration requests a code at once. The button then shows a countdown in the
		// fifties and stops being clickable.
		TestServer.await(() -> code.getText().toString().matches("5\\d秒后重新获取"));
		assertFalse(code.isClickable());
		assertEquals(M, server.calls("user/code").get(0).param("mobile"));
		type(r, R.id.code_et, "123456");
		click(r, R.id.register_btn);
		loggedIn(login, set, r);
		TestServer.Call call = server.calls("user/register").get(0);
		assertEquals(M, call.param("mobile"));
		assertEquals("123456", call.param("code"));
		// Registration sends the password XORed with the MD5 of the code.
		assertEquals("secret1", unxor(call.param("pass"), "123456"));
		call = server.calls("user/login").get(0);
		assertEquals(M, call.param("mobile"));
		// The login that follows signs with md5hex(md5hex(password) + "-" + ts), unlike the XOR
		// sign used on the password screen.
		assertEquals(md5hex(md5hex("secret1") + "-" + call.param("ts")), call.param("sign"));
	}

	@Test
	public void setPasswordAndRegisterRefuseBadInput() throws Exception {
		server = new TestServer().answer("user/code", "{}").start();
		Activity set = start(PwdSetActivity.class, new Intent().putExtra("mobile", M));
		type(set, R.id.pwd_et1, "secret1");
		type(set, R.id.pwd_et2, "secret2");
		click(set, R.id.login_btn);
		// A mismatch and a five-character password, below the 6 to 12 range, are each refused with
		// a toast, and no screen is started.
		assertEquals("两次密码输入不一致", toast());
		type(set, R.id.pwd_et1, "short");
		type(set, R.id.pwd_et2, "short");
		click(set, R.id.login_btn);
		assertEquals("密码长度为6～12位", toast());
		assertNull(shadowOf(set).getNextStartedActivity());
		reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("mobile", M).putExtra("pwd", "secret1")).setup();
		Activity r = reg.get();
		// Waits until the code request has started before tapping register.
		TestServer.await(() -> !r.findViewById(R.id.code_btn).isClickable());
		click(r, R.id.register_btn);
		// An empty code is refused. With a code entered but the agreement box unchecked,
		// registration is still refused and never sent.
		assertEquals(Constant.CodeError, toast());
		type(r, R.id.code_et, "123456");
		((CheckBox) r.findViewById(R.id.cb)).setChecked(false);
		click(r, R.id.register_btn);
		TestServer.await(() -> toast().startsWith("请先阅读并同意"));
		assertTrue(server.calls("user/register").isEmpty());
	}
}
