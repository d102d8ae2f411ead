/*
 * Exercises the product list, the search list and the product row adapter against a TestServer
 * that serves the recommend, all, search and ranks endpoints. It checks the query parameters of
 * each request by its index in server.calls(path). Index 0 is always the load the activity makes
 * when it opens, and each click or gesture after that adds the next index. The XListView adapter
 * wraps one header row and one footer row around the products. The helpers rows, row and more
 * therefore shift their indices by that header and footer, and more taps the footer to load the
 * next page.
 */
package com.syrebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrebex.adapter.ProductListAdapter;
import com.syrebex.custom.XListView;
import com.syrebex.init.Constant;
import com.syrebex.model.Product;
import com.syrebex.testing.TestServer;
import com.syrebex.utils.JsonTools;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

	/**
	 * One product with brandId 2, plus two brands, so a row can be checked to show the name of the
	 * brand whose id matches.
	 */
	static final String ONE = "{\"products\":[{\"productId\":7,\"productName\":\"稳盈\",\"productShortName\":\"稳\",\"brandId\":2}],"
			+ "\"brands\":[{\"brandId\":1,\"brandName\":\"甲\"},{\"brandId\":2,\"brandName\":\"华信\"}]}";
	/**
	 * Two products and no brands; it is served for "all", so a switch to that list shows up as two
	 * rows.
	 */
	static final String TWO = "{\"products\":[{\"productId\":8,\"productName\":\"A\"},{\"productId\":9,\"productName\":\"B\"}],\"brands\":[]}";

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		// Routes can be answered again after start, which is how the error test swaps in a bad
		// body and a 500.
		server = new TestServer().answer("products/recommend", ONE).answer("products/all", TWO)
				.answer("products/search", ONE).answer("ranks", "[{\"id\":5,\"name\":\"AAA级\"}]").start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		// Returns once rows appear or a toast appears, so screens whose first load fails still
		// come back to the test.
		TestServer.await(() -> rows(a) > 0 || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	private ProductListActivity list() {
		// With cate "1" and type "1" the list opens on the recommend endpoint.
		return start(ProductListActivity.class, new Intent().putExtra("cate", "1").putExtra("type", "1"));
	}

	private static XListView lv(Activity a) {
		return (XListView) a.findViewById(R.id.product_list);
	}

	private static int rows(Activity a) {
		// Leaves out the header and the footer: a single product gives a count of 3 and 1 row.
		return lv(a).getAdapter().getCount() - 2;
	}

	private static View row(Activity a, int i) {
		// Offset by one to skip the header.
		return lv(a).getAdapter().getView(i + 1, null, lv(a));
	}

	private String param(String path, int i, String name) {
		// Waits until the request with that index has arrived before reading it, since requests
		// run asynchronously.
		TestServer.await(() -> server.calls(path).size() > i);
		return server.calls(path).get(i).param(name);
	}

	/**
	 * The last adapter position is the footer, and clicking it loads the next page.
	 */
	private static void more(Activity a) {
		ListAdapter ad = lv(a).getAdapter();
		ad.getView(ad.getCount() - 1, null, lv(a)).performClick();
	}

	private static void touch(View v, int action, float y) {
		// Takes x 10 and y as given, with time 0 and no meta state.
		v.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void opensRecommendedListWithBrandsAndTapOpensDetail() {
		ProductListActivity a = list();
		assertEquals(1, rows(a));
		TestServer.Call c = server.calls("products/recommend").get(0);
		assertEquals("0", c.param("page"));
		assertEquals("20", c.param("size"));
		assertEquals("1", c.param("cate"));
		assertEquals("全国", c.param("prov"));
		// The first load has no sort order and uses the default province.
		assertNull(c.param("order"));
		assertEquals("1", param("ranks", 0, "cate"));
		View r = row(a, 0);
		// The row joins the matched brand name and the short name with "-".
		assertEquals("华信-稳", ((TextView) r.findViewById(R.id.name_tv)).getText().toString());
		r.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, ((Product) next.getSerializableExtra("product")).getProductId());
	}

	@Test
	public void allButtonLoadsAllUrl() {
		ProductListActivity a = list();
		a.findViewById(R.id.top_right_btn).performClick();
		TestServer.await(() -> rows(a) == 2);
		assertEquals("0", param("products/all", 0, "page"));
		assertEquals("1", param("products/all", 0, "cate"));
		// The all list resets the page to 0 and sends filter "0" when no rank has been picked.
		assertEquals("0", param("products/all", 0, "filter"));
	}

	@Test
	public void sortColumnSendsLdThenLa() {
		ProductListActivity a = list();
		a.findViewById(R.id.f_rl1).performClick();
		// Index 0 is the opening load, so the first tap on the column is call 1 with "Ld" and the
		// second is call 2 with "La".
		assertEquals("Ld", param("products/recommend", 1, "order"));
		a.findViewById(R.id.f_rl1).performClick();
		assertEquals("La", param("products/recommend", 2, "order"));
		// Changing the sort starts again from page 0.
		assertEquals("0", param("products/recommend", 2, "page"));
	}

	@Test
	public void rankPickedInPopupReloadsWithItsFilter() {
		ProductListActivity a = list();
		a.findViewById(R.id.f_rl0).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView pl = (ListView) p.getContentView().findViewById(R.id.pop_list);
		TestServer.await(() -> pl.getAdapter().getCount() == 1);
		View r = pl.getAdapter().getView(0, null, pl);
		assertEquals("AAA级", ((TextView) r.findViewById(R.id.tv)).getText().toString());
		r.performClick();
		// Picking the rank with id 5 reloads through the all endpoint with filter 5 and closes the
		// popup.
		assertEquals("5", param("products/all", 0, "filter"));
		TestServer.await(() -> rows(a) == 2);
		assertFalse(p.isShowing());
		more(a);
		assertEquals("1", param("products/all", 1, "page"));
		// The next page keeps the picked filter.
		assertEquals("5", param("products/all", 1, "filter"));
	}

	@Test
	public void recycledRowShowsOnlyItsOwnProduct() {
		ArrayList<Product> products = new ArrayList<>();
		for (String p : new String[] {"{\"category\":6,\"term\":12,\"level\":4,\"brand\":{\"brandName\":\"华信\"}}",
				"{\"category\":4,\"term\":30}", "{\"category\":1,\"term\":12}"}) {
			products.add(JsonTools.fromJson(p, Product.class));
		}
		ProductListAdapter adapter = new ProductListAdapter(RuntimeEnvironment.getApplication(), products);
		View v = null;
		for (int i = 0; i < products.size(); i++) {
			// One view is reused for all three products, so the assertions below catch values left
			// over from earlier rows.
			v = adapter.getView(i, v, null);
		}
		assertEquals("投资期限|预期年化收益|12个月", ((TextView) v.findViewById(R.id.textView1)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.textView2)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.tv_num1)).getText() + ((TextView) v.findViewById(R.id.m_des)).getText());
		// The first product had level 4, but the last one has no level, so the rating must be
		// reset to 0.
		assertEquals(0f, ((RatingBar) v.findViewById(R.id.room_ratingbar)).getRating(), 0f);
	}

	@Test
	public void loadMoreAppendsPage1AndPullDownRefreshesPage0() {
		ProductListActivity a = list();
		more(a);
		// Page 1 is added to the one row already shown, which gives 2 rows.
		TestServer.await(() -> rows(a) == 2);
		assertEquals("1", param("products/recommend", 1, "page"));
		// A drag from y 10 down to 400 counts as pull-to-refresh: it asks for page 0 and replaces
		// the list, so the count goes back to 1.
		touch(lv(a), MotionEvent.ACTION_DOWN, 10);
		touch(lv(a), MotionEvent.ACTION_MOVE, 400);
		touch(lv(a), MotionEvent.ACTION_UP, 400);
		assertEquals("0", param("products/recommend", 2, "page"));
		TestServer.await(() -> rows(a) == 1);
	}

	@Test
	public void badBodyShowsDataErrorAndFailureNetError() {
		server.answer("products/recommend", "x");
		ProductListActivity a = list();
		// A body that is not JSON gives DataError, while an HTTP 500 gives NetError.
		assertEquals(Constant.DataError, ShadowToast.getTextOfLatestToast());
		server.answer("products/recommend", 500, "x");
		more(a);
		TestServer.await(() -> Constant.NetError.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchListsRequestSearchUrlWithTheExtras() {
		Intent it = new Intent().putExtra("term", "6").putExtra("fund", "5").putExtra("type", "2")
				.putExtra("keyword", "稳").putExtra("clazz", "3");
		ProductSearchActivity s = start(ProductSearchActivity.class, it);
		assertEquals(1, rows(s));
		TestServer.Call c = server.calls("products/search").get(0);
		// The search screen sends each intent extra on as a query parameter of the same name.
		for (String k : new String[] {"term", "fund", "type", "keyword", "clazz"}) {
			assertEquals(it.getStringExtra(k), c.param(k));
		}
		assertEquals("20", c.param("size"));
		// The flag "search" makes the plain list use the search endpoint and hide its title bar.
		ProductListActivity l = start(ProductListActivity.class, new Intent(it).putExtra("search", true));
		assertEquals(1, rows(l));
		assertEquals("稳", param("products/search", 1, "keyword"));
		assertEquals(View.GONE, l.findViewById(R.id.title_ll).getVisibility());
	}
}
