/*
 * Cycles a ViewFlipper of banner images on a main-thread timer and keeps a row of dots in step.
 * start rebuilds the images and dots, loads images for banners that have a file name, and starts
 * the timer. turn then advances one page per period and reposts itself until stopTimer removes it.
 */
package com.syrebex.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.syrebex.afinal.FinalBitmap;
import com.syrebex.android.R;
import com.syrebex.init.Urls;
import com.syrebex.model.Banner;

import java.util.ArrayList;
import java.util.List;

/*
 * 首页轮播图：定时翻到下一张，下方圆点标出当前一张
 */
public class MyImgScroll extends ViewFlipper {

	private List<View> ovals = new ArrayList<View>();
	private int focusedDrawable, normalDrawable, scrollMillis;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * May be called again (e.g. after the banners loaded); the old images and dots are replaced.
	 */
	public void start(Activity activity, List<ImageView> imageViews,
			List<Banner> banners, int scrollMillis, LinearLayout ovalLayout,
			int ovalItemLayout, int ovalItemId, int focusedDrawable,
			int normalDrawable) {
		// Removes any pending turn first, so a restart does not leave two timers running.
		stopTimer();
		removeAllViews();
		this.focusedDrawable = focusedDrawable;
		this.normalDrawable = normalDrawable;

		FinalBitmap fb = FinalBitmap.create(activity);
		// Each banner shows the launcher icon until its own download finishes.
		fb.configLoadingImage(R.drawable.ic_launcher);
		for (int i = 0; i < imageViews.size(); i++) {
			addView(imageViews.get(i));
			// banners is read at the same index as imageViews, so it needs at least as many
			// entries.
			Banner banner = banners.get(i);
			// 占位的空 Banner 没有图片
			if (banner.getImage() != null && banner.getImage().length() > 0) {
				fb.display(imageViews.get(i), Urls.getIconUrl(banner.getImage(),
						banner.getCreateTime()));
			}
		}

		ovals.clear();
		ovalLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// One dot per image, collected in order so that dot i matches child i.
		for (int i = 0; i < imageViews.size(); i++) {
			View item = inflater.inflate(ovalItemLayout, ovalLayout, false);
			ovalLayout.addView(item);
			ovals.add(item.findViewById(ovalItemId));
		}

		this.scrollMillis = scrollMillis;
		setDisplayedChild(0);
		showOvals();
		startTimer();
	}

	/**
	 * 翻到下一张并更新圆点
	 */
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			// Wraps by modulo: with three children, child 2 goes to 0.
			setDisplayedChild((getDisplayedChild() + 1) % getChildCount());
			showOvals();
			// scrollMillis is read on each repost, so a period set by a later start applies from
			// the next turn.
			handler.postDelayed(this, scrollMillis);
		}
	};

	private void showOvals() {
		int current = getDisplayedChild();
		for (int i = 0; i < ovals.size(); i++) {
			ovals.get(i).setBackgroundResource(
					i == current ? focusedDrawable : normalDrawable);
		}
	}

	public void startTimer() {
		stopTimer();
		// With one image or none, no timer is posted.
		if (getChildCount() > 1) {
			handler.postDelayed(turn, scrollMillis);
		}
	}

	public void stopTimer() {
		handler.removeCallbacks(turn);
	}
}
