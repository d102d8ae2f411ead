/*
 * Checks the product detail screen and the screens it opens, against a TestServer that serves a
 * detail record for product 7 and one document file. Each test builds the detail screen from a
 * minimal Product passed as an Intent extra and waits until the name view is filled. It then
 * clicks through to child screens. Robolectric only records started Intents, so each one is built
 * into its Activity by hand.
 */
package com.syrebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrebex.android.more.PhonePmActivity;
import com.syrebex.init.Constant;
import com.syrebex.model.Product;
import com.syrebex.testing.TestServer;
import com.syrebex.utils.JsonTools;
import com.syrebex.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		// The two yield rows put the shortest term, highest yield and lowest price in different
		// rows, so the display's choices can be told apart. One attached file is listed.
		server = new TestServer().answer("products/7", "{\"productSpeed\":\"快\",\"userPrice\":1.5,\"currencyPrice\":0.5,"
				+ "\"content\":\"<p>C</p>\",\"feature\":\"<p>F</p>\",\"yields\":[{\"term\":3,\"yield\":6,\"price\":50000},"
				+ "{\"term\":0,\"yield\":6.5,\"price\":100000}],\"files\":[{\"fileName\":\"a.pdf\",\"fileTmp\":\"t.pdf\",\"createTime\":1400000000}]}")
				.answer("upload/201405/t.pdf", "PDF").start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private DetailActivity detail() {
		// Only identity and brand fields are set here; the yields, HTML and file list reach the
		// screen from the server answer.
		Product p = JsonTools.fromJson("{\"productId\":7,\"productName\":\"稳盈\",\"brandId\":2,\"level\":4,"
				+ "\"brand\":{\"brandId\":2,\"brandName\":\"华信\"}}", Product.class);
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("product", p)).setup().get();
		// The name view stays empty until the screen fills it, so nothing is checked before that.
		TestServer.await(() -> text(d, R.id.name_tv).length() > 0);
		return d;
	}

	/**
	 * Clicks a view, requires that the next started Intent targets cls, and builds that Activity
	 * from the Intent.
	 */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	@Test
	public void loadsProductByIdAndShowsShortestTermHighestYieldLowestPrice() {
		DetailActivity d = detail();
		// Exactly one detail request is made per screen.
		assertEquals(1, server.calls("products/7").size());
		// The title is the brand name, a hyphen, then the product name.
		assertEquals("华信-稳盈", text(d, R.id.name_tv));
		// Each figure is chosen across all yields on its own, not from one row. Term 0 (活期) is the
		// shortest, 6.5 the highest yield, and 50000 (5万) the lowest price.
		assertEquals("活期", text(d, R.id.tv_num1));
		assertEquals("6.5", text(d, R.id.tv_num2));
		assertEquals("5万起购", text(d, R.id.tv_3));
		assertEquals("云帆币：每满5万，赠250", text(d, R.id.des_tv2));
		// Without a product extra, the screen ends up showing the network error toast.
		Robolectric.buildActivity(DetailActivity.class, new Intent()).setup();
		TestServer.await(() -> Constant.NetError.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bookOpensLoginWithoutTokenAndOrderFormWithOne() {
		DetailActivity d = detail();
		// With no stored token, booking leads to the login screen.
		open(d, R.id.book_btn, LoginActivity.class);
		// Once a token pair is saved, the same button opens the order form, carrying the product
		// with id 7.
		Utils.saveToken2Sp(d, "abcdefghijklmnopqrstuv", "c2VjcmV0");
		d.findViewById(R.id.book_btn).performClick();
		Intent it = shadowOf(d).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(7, ((Product) it.getSerializableExtra("product")).getProductId());
	}

	@Test
	public void featuresAndProductHtmlGoToTheWebView() {
		DetailActivity d = detail();
		// item1 shows the feature HTML and item2 the content HTML, each through a WebView.
		Activity t = open(d, R.id.item1, DetailTraitActivity.class);
		assertEquals("<p>F</p>", shadowOf((WebView) t.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
		Activity c = open(d, R.id.item2, DetailProductActivity.class);
		assertEquals("<p>C</p>", shadowOf((WebView) c.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void yieldTableHasOneLinePerRow() {
		LinearLayout ll = (LinearLayout) open(detail(), R.id.info_img, DetailInfoActivity.class).findViewById(R.id.v_ll);
		// One text line per yield row, in the order received. Each line gives the months or 活期,
		// the price in units of 10000 (万), and the yield with one decimal, so 6 prints as 6.0.
		assertEquals(2, ll.getChildCount());
		assertEquals("3个月，5万起购，6.0％", ((TextView) ll.getChildAt(0)).getText().toString());
		assertEquals("活期，10万起购，6.5％", ((TextView) ll.getChildAt(1)).getText().toString());
	}

	@Test
	public void calculatorGivesEarningsOrAsksForBothFields() {
		// With only the amount filled, the calculator asks for complete input instead of
		// calculating.
		Activity c = open(detail(), R.id.cal_ll, DetailCalculateActivity.class);
		((TextView) c.findViewById(R.id.et1)).setText("10000");
		c.findViewById(R.id.btn1).performClick();
		assertEquals("请输入完整数据", ShadowToast.getTextOfLatestToast());
		((TextView) c.findViewById(R.id.et2)).setText("90");
		c.findViewById(R.id.btn1).performClick();
		// Once both fields are filled, the result is shown with two decimals.
		assertEquals("600.00", text(c, R.id.tv1));
	}

	@Test
	public void documentDownloadsIntoSdFolderThenOpensWithoutRequest() throws Exception {
		Activity doc = open(detail(), R.id.item3, DocListActivity.class);
		ListView lv = (ListView) doc.findViewById(R.id.doc_list);
		// Builds the first row straight from the adapter, outside the list's layout.
		View r = lv.getAdapter().getView(0, null, lv);
		assertEquals("a.pdf", ((TextView) r.findViewById(R.id.doc_tv)).getText().toString());
		// The first click downloads fileTmp from the server and saves it under fileName in the
		// app's syrebex folder. It then starts a view Intent for the saved file.
		r.performClick();
		// A one-element array lets the lambda store the Intent it found.
		Intent[] it = new Intent[1];
		TestServer.await(() -> (it[0] = shadowOf(doc).getNextStartedActivity()) != null);
		File f = new File(Environment.getExternalStorageDirectory(), "syrebex/a.pdf");
		assertEquals(Intent.ACTION_VIEW, it[0].getAction());
		assertEquals(f.getPath(), it[0].getData().getPath());
		assertEquals("PDF", new String(Files.readAllBytes(f.toPath())));
		// A second click opens the saved copy without a new request, so the server's count stays
		// at one.
		r.performClick();
		assertEquals(f.getPath(), shadowOf(doc).getNextStartedActivity().getData().getPath());
		assertEquals(1, server.calls("upload/201405/t.pdf").size());
	}

	@Test
	public void phoneDialogDialsOrOpensConsultantForm() {
		DetailActivity d = detail();
		d.findViewById(R.id.phone_btn).performClick();
		// Dialog item 0 places a call; item 1 opens the consultant form and closes the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent it = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, it.getAction());
		assertEquals("tel:4000000000", it.getDataString());
		d.findViewById(R.id.phone_btn).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dlg).clickOnItem(1);
		assertEquals(PhonePmActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!dlg.isShowing());
	}
}
