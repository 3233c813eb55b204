package com.obtevik;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavenor.Helper;

/**
 * One row of the order list: the item view with the close/delete holder hidden on its right.
 * SilderListView hands it the sideways drags; a left drag reveals the holder.
 */
public class SliderView extends LinearLayout {
	private LinearLayout mViewContent;
	private RelativeLayout mHolder;
	private int mHolderWidth;
	private int mLastX;
	private boolean mEnable = true;

	public SliderView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolder = (RelativeLayout) findViewById(R.id.holder);
		mHolderWidth = Helper.getdpbypx(150, context);
		mHolder.setLayoutParams(new LinearLayout.LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
	}

	// The item fills the row, so the holder starts off-screen on the right.
	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setSlideViewEnable(boolean enable) {
		mEnable = enable;
		if (!enable) {
			shrink();
		}
	}

	public void shrink() {
		scrollTo(0, 0);
	}

	/**
	 * A drag forwarded by the list: the row follows the finger between shut (0) and open
	 * (holder width), and the release snaps it open past half the holder, else shut.
	 */
	public void onRequireTouchEvent(MotionEvent ev) {
		if (!mEnable) {
			return;
		}
		int x = (int) ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int scrollX = getScrollX() + mLastX - x;
			scrollTo(Math.max(0, Math.min(scrollX, mHolderWidth)), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollTo(getScrollX() > mHolderWidth / 2 ? mHolderWidth : 0, 0);
			break;
		}
	}
}
