/*
 * Drives the order screen and the order list under Robolectric against a local TestServer, then
 * checks both what the screen shows and the requests the server recorded. Each test starts the
 * server with a canned answer for "orders" before it builds the activity. setUp stores the token
 * "abc" before that, so every request is expected to carry an Authorization header that starts
 * with "51DY abc:". A 401 answer must clear the stored token, show Constant.TokenError and start
 * LoginActivity; loginOpened checks all three.
 */
package com.syrebex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrebex.init.Constant;
import com.syrebex.model.Product;
import com.syrebex.testing.TestServer;
import com.syrebex.utils.JsonTools;
import com.syrebex.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Set by order() or inside the test itself; tearDown stops it, so every test has to start a
	 * server.
	 */
	private TestServer server;

	@Before
	public void setUp() {
		Utils.saveToken2Sp(RuntimeEnvironment.getApplication(), "abc", "c2VjcmV0");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Answers "orders" with the given status and body "{}", then opens OrderActivity for a product
	 * with two yield rows: 12 months from 50000 at 8.5, and term 0 from 10000 at 3.
	 */
	private Activity order(int status) throws Exception {
		server = new TestServer().answer("orders", status, "{}").start();
		Product p = JsonTools.fromJson("{\"productId\":7,\"userPrice\":2,\"currencyPrice\":0.5,\"yields\":"
				+ "[{\"term\":12,\"yield\":8.5,\"price\":50000},{\"term\":0,\"yield\":3,\"price\":10000}]}", Product.class);
		return Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("product", p)).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, String amount) {
		((TextView) a.findViewById(R.id.price_et)).setText(amount);
	}

	/**
	 * Returns the LoginActivity intent so a caller can send a result back to it, as the list test
	 * does.
	 */
	private static Intent loginOpened(Activity a) {
		TestServer.await(() -> Constant.TokenError.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Utils.getToken4Sp(a));
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		return login;
	}

	@Test
	public void orderStartsAtCheapestRowAndPostsWithHeader() throws Exception {
		Activity a = order(200);
		RadioGroup rg = a.findViewById(R.id.rate_rg);
		RadioButton r0 = (RadioButton) rg.getChildAt(0), r1 = (RadioButton) rg.getChildAt(1);
		assertEquals("满12个月，5万起购，收益率：8.5％", r0.getText().toString());
		assertEquals("活期，1万起购，3.0％", r1.getText().toString());
		// The term-0 row has the lower minimum of 10000, and it starts checked even though it is
		// listed second.
		assertTrue(r1.isChecked() && !r0.isChecked());
		TextView btn = a.findViewById(R.id.order_btn);
		assertFalse(btn.isClickable());
		// Amounts are typed in units of ten thousand: "0" leaves the button disabled, and "1"
		// reaches the 10000 minimum of the checked row.
		type(a, "0");
		assertFalse(btn.isClickable());
		type(a, "1");
		assertTrue(btn.isClickable());
		View c = btn.getRootView();
		// Both results grow with the amount: 1 gives 200 and 50, and the dialog pick below, which
		// is posted as fund 500000, gives 10000 and 2500.
		assertEquals("200元", text(c, R.id.result_tv));
		assertEquals("50", text(c, R.id.result_tv2));
		// The 12-month row needs 50000, so the same amount of 1 disables the button until the
		// term-0 row is checked again.
		r0.performClick();
		assertFalse(btn.isClickable());
		r1.performClick();
		a.findViewById(R.id.price_ll).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("10000元", text(c, R.id.result_tv));
		assertEquals("2500", text(c, R.id.result_tv2));
		btn.performClick();
		TestServer.await(() -> a.isFinishing());
		assertEquals(Constant.OrderSuccess, ShadowToast.getTextOfLatestToast());
		TestServer.Call call = server.calls("orders").get(0);
		assertEquals("POST", call.method);
		assertEquals("500000", call.param("fund"));
		// The rate is the checked row's yield with one decimal, so 3 is sent as "3.0".
		assertEquals("3.0", call.param("rate"));
		assertEquals("7", call.param("productId"));
		assertTrue(call.headers.getFirst("Authorization").startsWith("51DY abc:"));
	}

	@Test
	public void orderRefusesSmallAmountAndRejectedToken() throws Exception {
		Activity a = order(401);
		type(a, "1");
		// Emptying the field tests a blank amount: the click must show PriceError and send no
		// request at all.
		type(a, "");
		a.findViewById(R.id.order_btn).performClick();
		TestServer.await(() -> Constant.PriceError.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.calls.isEmpty());
		type(a, "1.5");
		a.findViewById(R.id.order_btn).performClick();
		loginOpened(a);
		// An amount of 1.5 is posted as 15000, and after the 401 the order screen stays open under
		// the login screen.
		assertEquals("15000", server.calls("orders").get(0).param("fund"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void orderListShowsServerOrdersWithHeader() throws Exception {
		// The second order has no funds or yield, so only its number and term are checked.
		server = new TestServer().answer("orders", "[{\"sn\":\"S1\",\"funds\":50000,\"term\":0,\"yield\":3.5,"
				+ "\"syrebexYield\":12,\"createTime\":0},{\"sn\":\"S2\",\"term\":6}]").start();
		Activity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.order_list);
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		assertTrue(server.calls("orders").get(0).headers.getFirst("Authorization").startsWith("51DY abc:"));
		View v = list.getAdapter().getView(0, null, list);
		assertEquals("预订编号：S1", text(v, R.id.tv1));
		assertEquals("预订金额：50000元", text(v, R.id.tv2));
		assertEquals("预订期限：活期", text(v, R.id.tv3));
		assertEquals("收益率：3.5%", text(v, R.id.tv4));
		// The expected gain is funds times yield percent: 50000 × 3.5 / 100 = 1750.
		assertEquals("预计收益：1750元", text(v, R.id.tv5));
		// Passing the first row's view back as convertView checks that a reused row is filled with
		// the second order.
		v = list.getAdapter().getView(1, v, list);
		assertEquals("预订编号：S2", text(v, R.id.tv1));
		assertEquals("预订期限：6月", text(v, R.id.tv3));
	}

	@Test
	public void orderListRejectedTokenOpensLogin() throws Exception {
		server = new TestServer().answer("orders", 401, "no").start();
		Activity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// Sending result code 20001 back to the login intent must make the list request orders a
		// second time.
		shadowOf(a).receiveResult(loginOpened(a), 20001, null);
		TestServer.await(() -> server.calls("orders").size() == 2);
	}
}
