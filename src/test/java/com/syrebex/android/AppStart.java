/*
 * Walks the app from the splash screen and prints what each screen shows instead of asserting
 * anything. It follows each Activity the previous one started, taps through the guide, and on the
 * tab screen waits for a banner image before visiting tabs. Waiting pairs advances of
 * Robolectric's main-looper clock with short real sleeps, so work on other threads can finish.
 */
package com.syrebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syrebex.android.tab.TabActivityGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README, start.sh): launches the app's launcher screen against the
 * backend that -Dhttp.proxyHost/-Dhttp.proxyPort point at, follows the screens the app starts
 * itself, taps through the guide as a user would and prints each screen with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(screen);
		Intent next;
		// waitForNext returns null after about ten simulated seconds with no new Activity, which
		// ends the walk. Screens other than the guide and the tab group are built but not printed.
		while ((next = waitForNext()) != null) {
			screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
			if (screen instanceof GuideActivity) {
				ViewFlipper pages = screen.findViewById(R.id.viewpager);
				// Starting at 1 gives one click fewer than the page count, which moves from the
				// first page to the last. Each page is printed before its click, and the last page
				// after the loop.
				for (int i = 1; i < pages.getChildCount(); i++) {
					print(screen);
					pages.performClick();
				}
				print(screen);
				screen.findViewById(R.id.iv_start_weibo).performClick();
			} else if (screen instanceof TabActivityGroup) {
				// The tab group hosts its pages as child activities, so the home page's views are
				// reached through its LocalActivityManager.
				Activity home = ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity();
				ViewGroup dots = home.findViewById(R.id.vb);
				ViewGroup banners = home.findViewById(R.id.myvp);
				// Up to 100 rounds of 100 ms, about ten simulated seconds, for a banner image to
				// load.
				for (int i = 0; i < 100 && !bannersLoaded(banners); i++) {
					idle(100);
				}
				print(screen);
				System.out.println("  banners: " + banners.getChildCount() + ", dots: " + dots.getChildCount()
						+ ", loaded: " + bannersLoaded(banners));
				// Visits three tabs in turn, letting each settle for 500 ms before it is printed.
				for (int id : new int[] {R.id.radio_button1, R.id.radio_button3, R.id.radio_button4}) {
					screen.findViewById(id).performClick();
					idle(500);
					print(screen);
				}
				// Returning here ends the walk even if more activities were started.
				return;
			}
		}
	}

	private static boolean bannersLoaded(ViewGroup banners) {
		for (int i = 0; i < banners.getChildCount(); i++) {
			View view = banners.getChildAt(i);
			// A drawable wider than 10 pixels counts as loaded; an ImageView with no drawable, or
			// a narrower one, does not.
			if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
					&& ((ImageView) view).getDrawable().getIntrinsicWidth() > 10) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// Loads the class named in the Intent's component, so Robolectric can build the screen the
		// app asked for.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static Intent waitForNext() {
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			idle(100);
		}
		return null;
	}

	private static void idle(long millis) {
		// Runs the main-looper tasks due within the period, then sleeps 20 ms of real time so
		// worker threads can post their results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void print(Activity screen) {
		List<String> texts = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view hides its whole subtree, so it is skipped before descending.
		if (!view.isShown()) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels are collected as well; empty
		// texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
