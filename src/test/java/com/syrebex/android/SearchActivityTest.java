/*
 * Walks the search tab inside the tab group: the search screen is itself an ActivityGroup that
 * embeds one form per tab. The helpers work in a chain: open shows the search group, form switches
 * to one of its forms, and pick chooses a dialog item on that form. submit then asserts the intent
 * for ProductListActivity that the form starts. The class list of the third form comes from the
 * "clazz" endpoint. Tests wait for it by reading the form's private field "titles" until it is
 * set.
 */
package com.syrebex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syrebex.android.search.Search1Activity;
import com.syrebex.android.tab.TabActivityGroup;
import com.syrebex.testing.TestServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Each class has an index, which is sent, and a title, which is shown.
	 */
	private static final String CLAZZ = "[{\"index\":7,\"title\":\"股票型\"},{\"index\":9,\"title\":\"债券型\"}]";
	private TestServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityGroup open(int status, String clazz) throws Exception {
		server = new TestServer().answer("clazz", status, clazz).start();
		ActivityGroup tabs = Robolectric.buildActivity(TabActivityGroup.class).setup().get();
		tabs.findViewById(R.id.radio_button1).performClick();
		// radio_button1 switches the tab group to the search group, which becomes the current
		// local activity.
		return (ActivityGroup) tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static Activity form(ActivityGroup search, int tab) {
		search.findViewById(tab).performClick();
		return search.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Returns the dialog so that its item list can be checked after the click.
	 */
	private static AlertDialog pick(Activity form, int view, int item) {
		form.findViewById(view).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
		return d;
	}

	private static String[] items(AlertDialog d) {
		return Arrays.stream(shadowOf(d).getItems()).map(CharSequence::toString).toArray(String[]::new);
	}

	private static Intent submit(Activity form, String keyword) {
		((EditText) form.findViewById(R.id.et3)).setText(keyword);
		form.findViewById(R.id.commit_search).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("search", false));
		assertEquals(keyword, i.getStringExtra("keyword"));
		return i;
	}

	private static void awaitClazz(Activity form) {
		// Reads the private field "titles" through reflection, because nothing on screen shows
		// that the class list has arrived.
		TestServer.await(() -> ReflectionHelpers.getField(form, "titles") != null);
	}

	@Test
	public void form1PickersFillThePricesAndSubmitASearch() throws Exception {
		ActivityGroup search = open(200, "[]");
		Activity f = form(search, R.id.text1);
		assertTrue(f instanceof Search1Activity);
		// The form's decor view is the first child of vPager, which shows how the group hosts it.
		assertSame(f.getWindow().getDecorView(), ((ViewGroup) search.findViewById(R.id.vPager)).getChildAt(0));
		assertEquals("5-10万", items(pick(f, R.id.price_ll, 2))[2]);
		assertEquals("12个月以上", items(pick(f, R.id.time_ll, 4))[4]);
		assertEquals("10", ((EditText) f.findViewById(R.id.et1)).getText().toString());
		Intent i = submit(f, "信托");
		assertEquals("1", i.getStringExtra("type"));
		// The type, fund and term extras are taken from the picks made on form 1 above.
		assertEquals("10", i.getStringExtra("fund"));
		assertEquals("24", i.getStringExtra("term"));
		form(search, R.id.text3);
		// Going back to tab 1 returns the same form instance, so its picks are kept.
		assertSame(f, form(search, R.id.text1));
	}

	@Test
	public void form3ListsServerClassesAfterUnrestrictedAndSendsThePick() throws Exception {
		Activity f = form(open(200, CLAZZ), R.id.text3);
		awaitClazz(f);
		AlertDialog d = pick(f, R.id.clazz_ll, 2);
		// "不限" is placed before the server classes, so item 2 is the second class.
		assertArrayEquals(new String[] {"不限", "股票型", "债券型"}, items(d));
		assertEquals("债券型", ((EditText) f.findViewById(R.id.et2)).getText().toString());
		pick(f, R.id.price_ll, 2);
		Intent i = submit(f, "");
		assertEquals("3", i.getStringExtra("type"));
		// Picking "债券型" sends its index 9 rather than its position.
		assertEquals("9", i.getStringExtra("clazz"));
		assertEquals("5", i.getStringExtra("fund"));
		f.findViewById(R.id.et2).performClick();
		// Reopening the picker keeps the previous choice checked.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The "不限" entry is sent as "0".
		assertEquals("0", submit(f, "基金").getStringExtra("clazz"));
	}

	@Test
	public void form3WithoutClassesShowsTheRetryToastAndReloads() throws Exception {
		Activity f = form(open(500, "x"), R.id.text3);
		TestServer.await(() -> server.calls("clazz").size() == 1);
		f.findViewById(R.id.clazz_ll).performClick();
		// With no class list loaded, the tap shows the retry toast and opens no dialog.
		assertEquals("网络请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A submit without classes leaves out the clazz extra completely.
		assertFalse(submit(f, "").hasExtra("clazz"));
		// A second request to "clazz" shows that the form loaded the list again after the failure.
		TestServer.await(() -> server.calls("clazz").size() == 2);
		server.answer("clazz", CLAZZ);
		f.findViewById(R.id.et2).performClick();
		awaitClazz(f);
		f.findViewById(R.id.clazz_ll).performClick();
		// Once the list has loaded, the dialog shows "不限" plus the two server classes.
		assertEquals(3, items(ShadowAlertDialog.getLatestAlertDialog()).length);
	}
}
