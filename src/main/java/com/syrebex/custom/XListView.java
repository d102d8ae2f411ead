/*
 * A ListView whose header grows as the user pulls down at the top, and whose footer loads more
 * when pulled up or tapped. onTouchEvent tracks vertical finger movement, resizing the header or
 * adding to an upward pull, and on release decides whether to start a refresh or a load. The
 * listener does that work and then calls stopRefresh or stopLoadMore. Every touch event is still
 * passed on to ListView.
 */
package com.syrebex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrebex.android.R;

/*
 * 下拉刷新、上拉（或点击底部）加载更多的列表
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;

	private View headerContent, headerArrow, headerProgress;
	private TextView headerHint, headerTime;
	private View footerView, footerContent, footerProgress;
	private TextView footerHint;

	// 下拉或上拉超过这个高度才触发
	private int threshold;
	private float lastY = -1;
	private float pullUp = 0;
	private boolean refreshing = false, loadingMore = false, pullLoadEnable = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60dp in pixels, e.g. 120 at density 2.0; pull-down and pull-up distances are both
		// compared with it.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress.setVisibility(View.INVISIBLE);
		// Height 0 keeps the header hidden until a pull.
		setHeaderHeight(0);
		addHeaderView(header);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView);
		// The footer starts hidden and not clickable.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Hiding the content and clearing clickable blocks both tap and pull loading. loadingMore
		// is left as it is.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerView.setClickable(enable);
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls have no effect.
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
			headerProgress.setVisibility(View.INVISIBLE);
			headerArrow.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Clamped at 0, so an upward drag cannot give a negative height.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	private void startRefresh() {
		refreshing = true;
		// Pins the header at the threshold height while loading; refreshing blocks header drags
		// until stopRefresh.
		setHeaderHeight(threshold);
		headerArrow.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Refuses to start while a load is running or while loading is disabled.
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setVisibility(View.GONE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start point; -1 means no gesture is being tracked.
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 列表项先拿到 DOWN 时这里只收到 MOVE
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header follows the finger only at the top of the list, while it is open or the
			// finger moves down. Movement is damped: a 90px drag adds 50px.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				headerHint.setText(getHeaderHeight() > threshold
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the first row in view while the header changes size.
				setSelection(0);
			} else if (pullLoadEnable && !loadingMore
					&& getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// dy is negative when moving up, so pullUp grows with the upward distance.
				pullUp -= dy;
				footerHint.setText(pullUp > threshold
						? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		// Every other action lands here too, ending the gesture and judging the pull.
		default:
			// ACTION_UP / ACTION_CANCEL
			lastY = -1;
			if (!refreshing) {
				// Past the threshold the refresh starts; otherwise the header collapses back to 0.
				if (getHeaderHeight() > threshold) {
					startRefresh();
				} else {
					setHeaderHeight(0);
					headerHint.setText(R.string.xlistview_header_hint_normal);
				}
			}
			// pullUp only grows while loading is allowed, so crossing the threshold starts a load;
			// it is reset for the next gesture.
			if (pullUp > threshold) {
				startLoadMore();
			} else if (!loadingMore) {
				footerHint.setText(R.string.xlistview_footer_hint_normal);
			}
			pullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
