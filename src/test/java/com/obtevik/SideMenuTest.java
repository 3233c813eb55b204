/*
 * Drives the side menu of FlowRechargeActivity through the SlidingMenu that getSlidingMenu()
 * returns, taking the visibility of leftmenu_frame as open or closed. The single test opens the
 * menu by button, taps the menu fragment's entries and checks the next started activity, then
 * closes and reopens the menu by swipes. touch() sends DOWN, one MOVE and UP at a fixed height, so
 * the whole distance arrives in one step.
 */
package com.obtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The side menu opens from the top-left button and a sideways drag, its buttons open Settings and About, a left swipe closes it. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void topLeftButtonOpensTheMenuWhoseButtonsOpenSettingsAndAbout() {
		FlowRechargeActivity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		View frame = activity.findViewById(R.id.leftmenu_frame);
		assertFalse(frame.isShown());
		activity.findViewById(R.id.top_back_btn).performClick();
		assertTrue(frame.isShown());
		// Idled so the menu fragment is attached and has a view before the fragment manager is
		// asked for it.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getSupportFragmentManager().findFragmentById(R.id.leftmenu_frame).getView();
		ShadowActivity shadow = shadowOf(activity);
		touch(root.findViewById(R.id.setting_newMenu), 20, 20, 20);
		assertEquals(SetActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		touch(root.findViewById(R.id.aboutus_newMenu), 20, 20, 20);
		assertEquals(NewAboutUsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(frame.isShown());

		// a 60 px leftward swipe inside the menu (it is only 227 px wide here)
		touch(root, 200, 140, 5);
		assertFalse(frame.isShown());

		// the tap area around the button, then sideways drags on the content: leftward beside the open menu, rightward
		activity.findViewById(R.id.top_back_btn_rl).performClick();
		assertTrue(frame.isShown());
		// From x 310 to 250 is a 60 px leftward drag that starts right of the 227 px menu and
		// closes it; from 20 to 200 is a 180 px rightward drag that opens it again.
		touch(activity.getSlidingMenu(), 310, 250, 300);
		assertFalse(frame.isShown());
		touch(activity.getSlidingMenu(), 20, 200, 300);
		assertTrue(frame.isShown());
	}

	/** DOWN, one MOVE to the release point, UP. */
	private static void touch(View view, float downX, float upX, float y) {
		// The MOVE already carries the full distance, so a drag must be recognised on that single
		// event; the UP only repeats its position.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, upX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, upX, y, 0));
	}
}
