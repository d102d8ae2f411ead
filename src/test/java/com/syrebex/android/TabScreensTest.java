/*
 * Robolectric tests drive the tab host and the screens it embeds against a TestServer proxy,
 * checking banner loading and rotation, tile navigation, login state, the intents of the more menu
 * and the province picker. Each test assigns a fresh server, either through tab() or directly, and
 * tearDown stops it. tab() starts the server before building TabActivityGroup, so any requests
 * made during setup already reach it. It then clicks a radio button and returns the screen now
 * embedded. Launched screens are read back with started(), which pops the next intent recorded by
 * the shadow application, so each click that starts something is followed by one started() read.
 */
package com.syrebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrebex.android.more.PhonePmActivity;
import com.syrebex.custom.MyImgScroll;
import com.syrebex.android.tab.TabActivityGroup;
import com.syrebex.model.Product;
import com.syrebex.testing.TestServer;
import com.syrebex.utils.Utils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

	/**
	 * Set by every test; tearDown calls stop() on it, so a test that never assigns it fails there.
	 */
	private TestServer server;
	/**
	 * Kept so tests can pause and resume the host, which makes the embedded screens show newly
	 * saved preferences.
	 */
	private ActivityController<TabActivityGroup> tabs;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Three banner entries: a product banner with an image, a link banner and an empty object.
	 * Only the image path is answered, with the bytes of a drawable from the app's own resources.
	 */
	private Activity tab(int radio) throws Exception {
		server = new TestServer().answer("banners", "[{\"type\":1,\"productId\":7,\"image\":\"a.png\",\"createTime\":1400000000},{\"type\":2,\"url\":\"http://www.app.example/x\"},{}]")
				.answer("upload/201405/a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/top_left.png"))).start();
		tabs = Robolectric.buildActivity(TabActivityGroup.class).setup();
		// The click changes the local activity manager's current activity, so the returned screen
		// belongs to that radio button.
		tabs.get().findViewById(radio).performClick();
		return tabs.get().getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Returns null when nothing has been started since the last read; the empty-banner check
	 * relies on this.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Clicks, then compares the class name of the next started intent; if nothing started, the
	 * call on null throws instead of failing neatly.
	 */
	private static void assertStarts(Class<?> screen, View v) {
		v.performClick();
		assertEquals(screen.getName(), started().getComponent().getClassName());
	}

	/**
	 * Reads the resource id the dot's background drawable was created from, which tells the
	 * highlighted dot from the others.
	 */
	private static int dotRes(ViewGroup dots, int i) {
		return shadowOf(dots.getChildAt(i).findViewById(R.id.ad_item_v).getBackground()).getCreatedFromResId();
	}

	@Test
	public void homeShowsBannersAndOpensTiles() throws Exception {
		Activity home = tab(R.id.radio_button0);
		MyImgScroll pager = home.findViewById(R.id.myvp);
		ViewGroup dots = home.findViewById(R.id.vb);
		// Idles until the pager holds one page per banner entry and the first page shows a
		// drawable twice as wide as it is tall.
		TestServer.await(() -> {
			Drawable d = pager.getChildCount() == 3 ? ((ImageView) pager.getChildAt(0)).getDrawable() : null;
			return d != null && d.getIntrinsicWidth() == 2 * d.getIntrinsicHeight();
		});
		// One image fetch plus the banner list makes two requests, so the link banner and the
		// empty entry download nothing.
		assertEquals(1, server.calls("upload/201405/a.png").size());
		assertEquals(2, server.calls.size());
		assertNull(((ImageView) pager.getChildAt(2)).getDrawable());
		assertEquals(3, dots.getChildCount());
		// While page 0 shows, dot 0 is the highlighted one and dot 1 is dark.
		assertEquals(R.drawable.white_dot2, dotRes(dots, 0));
		assertEquals(R.drawable.dark_dot2, dotRes(dots, 1));
		// Four seconds of main-looper time move the pager to page 1, and the highlight moves to
		// dot 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getDisplayedChild());
		assertEquals(R.drawable.white_dot2, dotRes(dots, 1));
		assertEquals(R.drawable.dark_dot2, dotRes(dots, 0));
		// Thirteen seconds in all bring the three-page pager back round to page 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(0, pager.getDisplayedChild());

		// The product banner opens the detail screen with a Product extra whose id comes from the
		// entry's productId, 7.
		pager.getChildAt(0).performClick();
		Intent detail = started();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, ((Product) detail.getSerializableExtra("product")).getProductId());
		pager.getChildAt(1).performClick();
		assertEquals("http://www.app.example/x", started().getDataString());
		// The empty entry has neither product nor url, so clicking it starts nothing.
		pager.getChildAt(2).performClick();
		assertNull(started());

		// Tiles and expected pairs are indexed together; for example, tile 4 must open the product
		// list with cate 12 and type 2.
		int[] tiles = {R.id.tab1_rl, R.id.tab2_rl, R.id.tab3_rl, R.id.tab4_rl, R.id.tab5_rl, R.id.tab6_rl, R.id.tab7_rl};
		String[] cateType = {"1/1", "2/1", "3/1", "12/2", "4/2", "6/3", "7/3"};
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent list = started();
			assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(cateType[i], list.getStringExtra("cate") + "/" + list.getStringExtra("type"));
		}
		// The eighth tile opens the strategy list, not the product list.
		assertStarts(StrategyListActivity.class, home.findViewById(R.id.tab8_rl));
	}

	@Test
	public void personalShowsLoginOrMobileAndLogsOut() throws Exception {
		Activity me = tab(R.id.radio_button3);
		View login = me.findViewById(R.id.login), logout = me.findViewById(R.id.logout_btn);
		TextView mobile = me.findViewById(R.id.mobile_tv);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals(View.GONE, mobile.getVisibility());
		assertStarts(LoginActivity.class, login);
		// The key is passed Base64-encoded, the form saveToken2Sp takes.
		Utils.saveToken2Sp(me, "abcdefghijklmnopqrstuv", Base64.encodeToString("k".getBytes(), Base64.NO_WRAP));
		Utils.saveMobile2Sp(me, "13800138000");
		// The visibility checks below depend on the screen reading the saved token and mobile
		// again during this pause and resume.
		tabs.pause().resume();
		assertEquals(View.VISIBLE, mobile.getVisibility());
		assertEquals("13800138000", mobile.getText().toString());
		assertEquals(View.GONE, login.getVisibility());
		assertStarts(OrderListActivity.class, me.findViewById(R.id.orderlist_btn));
		// Logging out clears the saved token and switches the screen back to the login view
		// without another resume.
		logout.performClick();
		assertNull(Utils.getToken4Sp(me));
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, logout.getVisibility());
	}

	@Test
	public void moreItemsStartTheirIntents() throws Exception {
		Activity more = tab(R.id.radio_button4);
		more.findViewById(R.id.phone_400).performClick();
		Intent call = started();
		// The hotline item places the call directly with ACTION_CALL instead of opening the
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000123456", call.getDataString());
		assertStarts(PhonePmActivity.class, more.findViewById(R.id.phone_pm));
		// Sharing opens an SMS with no recipient and a body containing a link.
		more.findViewById(R.id.to_friend).performClick();
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("http://"));
		assertStarts(AbsActivity.class, more.findViewById(R.id.to_abs));
		assertStarts(AboutActivity.class, more.findViewById(R.id.to_about));
		more.findViewById(R.id.to_update).performClick();
		assertEquals("敬请期待更新功能", ShadowToast.getTextOfLatestToast());
		// The account text goes onto the clipboard, and a toast confirms it.
		more.findViewById(R.id.to_weixin).performClick();
		ClipboardManager clip = (ClipboardManager) more.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("wxaccount01", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("公众号已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		more.findViewById(R.id.to_qq).performClick();
		assertTrue(started().getDataString().startsWith("mqqwpa://im/chat"));
		// From here, intents that no activity resolves are refused, so the second click takes the
		// branch where the app is missing and shows a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		more.findViewById(R.id.to_qq).performClick();
		assertEquals("请确认您是否安装qq", ShadowToast.getTextOfLatestToast());

		TextView prov = more.findViewById(R.id.abs_tv);
		// Saved index 3 selects entry 3 of provDesArray as the label.
		Utils.saveAbs2Sp(more, 3);
		tabs.pause().resume();
		assertEquals(more.getResources().getStringArray(R.array.provDesArray)[3], prov.getText().toString());
		// An index outside the array leaves the label at entry 3, the value saved before.
		Utils.saveAbs2Sp(more, 999);
		tabs.pause().resume();
		assertEquals(more.getResources().getStringArray(R.array.provDesArray)[3], prov.getText().toString());
	}

	@Test
	public void provincePickerSavesTheTappedIndexAndCloses() throws Exception {
		// The picker needs no answers; the server is assigned so that tearDown has something to
		// stop.
		server = new TestServer().start();
		// Saved before the activity is built, so row 2 starts checked.
		Utils.saveAbs2Sp(RuntimeEnvironment.getApplication(), 2);
		Activity picker = Robolectric.buildActivity(AbsActivity.class).setup().get();
		ListView list = picker.findViewById(R.id.abs_list);
		assertEquals(picker.getResources().getStringArray(R.array.provDesArray).length, list.getAdapter().getCount());
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.cb)).isChecked());
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.cb)).isChecked());
		assertEquals("北京", ((TextView) list.getChildAt(1).findViewById(R.id.tv)).getText().toString());
		// Tapping row 4 saves index 4 and finishes the picker at once.
		list.getChildAt(4).performClick();
		assertEquals(4, Utils.getAbs4Sp(picker));
		assertTrue(picker.isFinishing());
	}
}
