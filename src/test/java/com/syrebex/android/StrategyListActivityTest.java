/*
 * Checks the article list, a group with one embedded list per tab, and the article page against a
 * TestServer that answers "articles" and "articles/5". Each tab asks for its type, and the footer
 * row loads the next page. A failed load-more must ask for the same page again. The article page
 * is expected to wrap the article's title, time and content between the note_header.html and
 * note_footer.html assets. The dates it shows are built with SimpleDateFormat from TIME in
 * seconds.
 */
package com.syrebex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syrebex.custom.XListView;
import com.syrebex.init.Constant;
import com.syrebex.testing.TestServer;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StrategyListActivityTest {

	/**
	 * Given in seconds; date() multiplies it by 1000 because Date takes milliseconds.
	 */
	private static final long TIME = 1577880000L;
	/**
	 * The later reply list adds a copy of this with articleId 6, made by replacing ":5,", so a row
	 * can be told apart by its id.
	 */
	private static final String ARTICLE = "{\"articleId\":5,\"title\":\"入门\",\"description\":\"简介\",\"content\":\"<p>正文</p>\",\"hotCount\":15,\"updateTime\":" + TIME + "}";
	private TestServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	private static String date(String format) {
		// Uses the default time zone and locale, like the formatted dates the code under test is
		// expected to show.
		return new SimpleDateFormat(format).format(new Date(TIME * 1000));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private ListAdapter list(ActivityGroup a, int tab, int rows) {
		a.findViewById(tab).performClick();
		XListView list = a.getLocalActivityManager().getCurrentActivity().findViewById(R.id.strategy_list);
		// The count includes one header and one footer, so n rows give n + 2.
		TestServer.await(() -> list.getAdapter().getCount() == rows + 2);
		return list.getAdapter();
	}

	private static void loadMore(ListAdapter adapter) {
		// The last position is the footer, which loads the next page.
		adapter.getView(adapter.getCount() - 1, null, null).performClick();
	}

	@Test
	public void tabsLoadTheirTypeLoadMoreAppendsAndATapOpensTheArticle() throws Exception {
		server = new TestServer().answer("articles", "[" + ARTICLE + "," + ARTICLE.replace(":5,", ":6,") + "]").start();
		ActivityGroup a = Robolectric.buildActivity(StrategyListActivity.class).setup().get();
		int[] tabs = {R.id.text1, R.id.text2, R.id.text3};
		for (int type = 1; type <= 3; type++) {
			ListAdapter adapter = list(a, tabs[type - 1], 2);
			// Each tab makes two calls, its first page and one load-more, so for type 2 the first
			// page is call 2 and the next page is call 3.
			TestServer.Call first = server.calls("articles").get(2 * type - 2);
			assertEquals(type + "/0/20", first.param("type") + "/" + first.param("page") + "/" + first.param("size"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			loadMore(adapter);
			// Two pages of two articles plus the header and footer give 6.
			TestServer.await(() -> adapter.getCount() == 6);
			assertEquals("1", server.calls("articles").get(2 * type - 1).param("page"));
			// Position 4 is the fourth article, which is the second article of page 2 with id 6.
			View row = adapter.getView(4, null, null);
			assertEquals("入门|简介|热度(15°)|" + date("yyyy-MM-dd"), text(row, R.id.name_tv) + "|"
					+ text(row, R.id.des_tv) + "|" + text(row, R.id.hot_tv) + "|" + text(row, R.id.time_tv));
			row.performClick();
			assertEquals(6, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("articleId", 0));
		}
		a.findViewById(R.id.back_btn).performClick();
		assertTrue(a.isFinishing());

		server.answer("articles/5", ARTICLE);
		Intent open = new Intent(a, StrategyActivity.class).putExtra("articleId", 5);
		StrategyActivity s = Robolectric.buildActivity(StrategyActivity.class, open).setup().get();
		WebView web = s.findViewById(R.id.webview);
		TestServer.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		String header = asset("note_header.html"), footer = asset("note_footer.html");
		// The check depends on the assets' form: the header ends on an open <h1> and the footer
		// closes the article div and the page.
		assertTrue(header.trim().endsWith("<h1>") && footer.trim().startsWith("</div>") && footer.trim().endsWith("</html>"));
		assertTrue(html.startsWith(header + "入门</h1>"));
		// The article page shows the update time down to the minute, while the list row shows only
		// the day.
		assertTrue(html.contains(date("yyyy-MM-dd HH:mm")));
		assertTrue(html.endsWith("<div class=\"article\"><p>正文</p>" + footer));
		s.findViewById(R.id.back_btn).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void failedOrBadLoadsShowTheirToasts() throws Exception {
		server = new TestServer().answer("articles", 500, "x").start();
		ActivityGroup a = Robolectric.buildActivity(StrategyListActivity.class).setup().get();
		// The first tab loads by itself when the group opens, and a 500 answer there gives
		// NetError.
		TestServer.await(() -> Constant.NetError.equals(ShadowToast.getTextOfLatestToast()));
		server.answer("articles", "x");
		// Clicking tab 1 again loads once more; with the bad body it shows no rows, only the
		// header and the footer.
		ListAdapter adapter = list(a, R.id.text1, 0);
		loadMore(adapter);
		TestServer.await(() -> Constant.DataError.equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog has to be closed even after a failed load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.answer("articles", "[" + ARTICLE + "]");
		loadMore(adapter);
		// After the failures one article loads, so the count is 1 row + 2.
		TestServer.await(() -> adapter.getCount() == 3);

		server.answer("articles/5", 404, "x");
		Robolectric.buildActivity(StrategyActivity.class, new Intent().putExtra("articleId", 5)).setup();
		// For the article page, an error status gives NetError and a body that is not JSON gives
		// DataError.
		TestServer.await(() -> Constant.NetError.equals(ShadowToast.getTextOfLatestToast()));
		server.answer("articles/5", "x");
		Robolectric.buildActivity(StrategyActivity.class, new Intent().putExtra("articleId", 5)).setup();
		TestServer.await(() -> Constant.DataError.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		server = new TestServer().answer("articles", "[" + ARTICLE + "]").start();
		ActivityGroup a = Robolectric.buildActivity(StrategyListActivity.class).setup().get();
		for (int tab : new int[] {R.id.text2, R.id.text3}) {
			ListAdapter adapter = list(a, tab, 1);
			server.answer("articles", 500, "x");
			int toasts = ShadowToast.shownToastCount();
			loadMore(adapter);
			TestServer.await(() -> ShadowToast.shownToastCount() > toasts);
			server.answer("articles", "[" + ARTICLE + "]");
			loadMore(adapter);
			TestServer.await(() -> adapter.getCount() == 4);
			// Even after a failed page-1 request, the successful retry asks for page 1 again, not
			// page 2.
			assertEquals("1", server.calls.get(server.calls.size() - 1).param("page"));
		}
	}
}
