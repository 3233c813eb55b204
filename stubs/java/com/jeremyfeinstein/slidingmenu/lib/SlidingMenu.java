// Stand-in for the SlidingMenu library's SlidingMenu: holds a behind (menu) view and an above
// (content) view; toggle() opens or closes the menu at once. While open, the menu is visible and
// takes touches and the content is slid right by the menu's width and takes none; while closed the
// menu is gone. In the full-screen touch mode a sideways drag on the content, past the touch slop
// and more sideways than up or down, toggles it too: rightward while closed, leftward on the content
// beside the open menu. The transformers are called with the open fraction (0 or 1) while drawing.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mBehind;
	private View mAbove;
	private int mBehindOffset;
	private float mPercentOpen;
	private CanvasTransformer mBehindTransformer;
	private CanvasTransformer mAboveTransformer;
	private int mTouchModeAbove;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The above (content) view. */
	public void setContent(View view) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = view;
		addView(view);
	}

	/** The behind (menu) view, drawn under the content. */
	public void setMenu(View view) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = view;
		view.setVisibility(mPercentOpen > 0 ? VISIBLE : GONE);
		addView(view, 0);
	}

	// Only the left mode and the full-screen touch mode exist here; fading and the menu's scroll
	// scale are not drawn.
	public void setMode(int mode) {
	}

	/**
	 * In this stub only TOUCHMODE_FULLSCREEN enables dragging, and any other value, such as the
	 * library's margin mode, gives no drag at all; the library lets the content be dragged from
	 * its edge in margin mode.
	 */
	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindScrollScale(float scale) {
	}

	/** The menu is this view's width less the offset. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mBehindTransformer = transformer;
	}

	public void setAboveCanvasTransformer(CanvasTransformer transformer) {
		mAboveTransformer = transformer;
	}

	public void toggle() {
		mPercentOpen = mPercentOpen > 0 ? 0 : 1;
		if (mBehind != null) {
			mBehind.setVisibility(mPercentOpen > 0 ? VISIBLE : GONE);
		}
		slideAbove();
		invalidate();
	}

	private int behindWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideAbove() {
		if (mAbove != null) {
			mAbove.setTranslationX(behindWidth() * mPercentOpen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mBehind != null) {
			mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
		}
		if (mAbove != null) {
			mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mBehind != null) {
			mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		}
		if (mAbove != null) {
			mAbove.layout(0, 0, r - l, b - t);
		}
		slideAbove();
	}

	/** Whether this event makes the gesture a drag that toggles the menu (full-screen touch mode). */
	private boolean dragged(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (mTouchModeAbove == TOUCHMODE_FULLSCREEN && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && dx > 0 == (mPercentOpen == 0)) {
				toggle();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// the content takes no touches while the menu is open, and no sideways drag while it is closed
		return mPercentOpen > 0 ? ev.getX() >= behindWidth() : dragged(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In this stub a tap on the content beside the open menu is swallowed and leaves the menu
		// open; in the library such a tap closes the menu.
		return dragged(event) || mPercentOpen > 0 || mTouchModeAbove == TOUCHMODE_FULLSCREEN;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		CanvasTransformer transformer = child == mBehind ? mBehindTransformer
				: child == mAbove ? mAboveTransformer : null;
		if (transformer == null) {
			return super.drawChild(canvas, child, drawingTime);
		}
		int count = canvas.save();
		transformer.transformCanvas(canvas, mPercentOpen);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return more;
	}
}
