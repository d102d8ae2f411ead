/*
 * Checks that every radio button puts its screen into the container as its only child, that child
 * being the screen's decor view. The sequence goes back to the first tab at the end, so switching
 * back is covered too.
 */
package com.syrebex.android.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;

import com.syrebex.android.BuyTogetherActivity;
import com.syrebex.android.MainActivity;
import com.syrebex.android.PersonalActivity;
import com.syrebex.android.R;
import com.syrebex.android.SearchActivity;
import com.syrebex.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabActivityGroupTest {

	@Test
	public void eachRadioButtonShowsItsScreen() throws Exception {
		// Started so that requests made by the tab screens reach the proxy instead of the network.
		TestServer server = new TestServer().start();
		TabActivityGroup tabs = Robolectric.buildActivity(TabActivityGroup.class).setup().get();
		ViewGroup container = tabs.findViewById(R.id.container);
		// Index 0 is not clicked, because setup already shows the first tab; the last entry
		// returns to it.
		int[] ids = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button3, R.id.radio_button4, R.id.radio_button0};
		Class<?>[] screens = {MainActivity.class, SearchActivity.class, PersonalActivity.class, BuyTogetherActivity.class, MainActivity.class};
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				tabs.findViewById(ids[i]).performClick();
			}
			Activity current = tabs.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], current.getClass());
			// One child after every switch means the previous screen's view is removed, not
			// stacked.
			assertEquals(1, container.getChildCount());
			assertSame(current.getWindow().getDecorView(), container.getChildAt(0));
		}
		server.stop();
	}
}
