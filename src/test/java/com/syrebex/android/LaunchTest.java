/*
 * Covers start-up. The splash screen asks the server for the current version, offers an update
 * when the answer is newer, and then moves to the guide on first run or to the tab group
 * afterwards. Each scenario builds a fresh SplashActivity against a fresh TestServer. It reads the
 * next screen from the Intent the splash started before finishing.
 */
package com.syrebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ViewFlipper;

import com.syrebex.android.tab.TabActivityGroup;
import com.syrebex.testing.TestServer;
import com.syrebex.utils.AndroidFileUtil;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private TestServer server;

	@After
	public void tearDown() {
		// The null check is needed because guideStartSavesFlagAndOpensHome never starts a server.
		if (server != null) {
			server.stop();
		}
	}

	private Activity splash(String version) throws Exception {
		// Serves the given version answer and a 2000-byte package for the update download.
		server = new TestServer().answer("config/version", version)
				.answer("app.apk", new byte[2000]).start();
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private static String next(Activity a) {
		// Advances the main looper two seconds per poll until the splash finishes, so delayed
		// navigation runs. The started Intent is read only after that.
		TestServer.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return a.isFinishing();
		});
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashGoesToGuideOnFirstRunThenHome() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DYApplication);
		assertEquals(GuideActivity.class.getName(), next(splash("{\"v_code\":1}")));
		// One version request per launch.
		assertEquals(1, server.calls("config/version").size());
		// Marking the first run as done by hand sends the next launch to the tab group.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref",
				Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		// Stopped here because splash overwrites the server field with a new server.
		server.stop();
		assertEquals(TabActivityGroup.class.getName(), next(splash("{\"v_code\":1}")));
		server.stop();
		// A server with no answers makes the version check fail; start-up must still move on to
		// the tab group.
		server = new TestServer().start();
		Activity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(TabActivityGroup.class.getName(), next(failed));
	}

	@Test
	public void newerVersionOffersUpdate() throws Exception {
		String answer = "{\"v_code\":2,\"v_name\":\"2.0\",\"content\":\"新功能\",\"url\":\"http://api.app.example/app.apk\"}";
		Activity a = splash(answer);
		// v_code 2 brings up an update dialog, where v_code 1 went straight on. The dialog's
		// message includes v_name.
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(update).getMessage().toString().contains("2.0"));
		// Declining continues as on a first run, to the guide.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(GuideActivity.class.getName(), next(a));
		server.stop();
		a = splash(answer);
		// Waits for a dialog other than the previous launch's, because getLatestAlertDialog keeps
		// returning the old one until a new one is shown.
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != update);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting shows a progress dialog, which closes after the single package download.
		TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		TestServer.await(() -> !progress.isShowing());
		assertEquals(1, server.calls("app.apk").size());
		// Afterwards no syrebex.apk remains in the app's external folder, and start-up still
		// continues to the guide.
		assertFalse(new File(AndroidFileUtil.getSDCardDir() + "syrebex.apk").exists());
		assertEquals(GuideActivity.class.getName(), next(a));
		server.stop();
		// This server has no package answer, so the download fails. The app still requests the
		// package once and then moves on.
		server = new TestServer().answer("config/version", answer).start();
		Activity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits for a dialog that is not the earlier progress dialog.
		TestServer.await(() -> ShadowDialog.getLatestDialog() != progress);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(GuideActivity.class.getName(), next(failed));
		assertEquals(1, server.calls("app.apk").size());
	}

	@Test
	public void guideStartSavesFlagAndOpensHome() {
		Activity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewFlipper pages = a.findViewById(R.id.viewpager);
		// Five clicks on the flipper must leave its last page showing.
		for (int i = 0; i < 5; i++) {
			pages.performClick();
		}
		assertEquals(pages.getChildCount() - 1, pages.getDisplayedChild());
		a.findViewById(R.id.iv_start_weibo).performClick();
		// Starting from the last page clears isFirstIn, opens the tab group and finishes the
		// guide.
		assertFalse(a.getSharedPreferences("first_pref", Context.MODE_PRIVATE)
				.getBoolean("isFirstIn", true));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TabActivityGroup.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
