/*
 * Builds the left slide menu, a logo and two buttons for settings and about-us, laid out in code
 * with Helper.getdpbypx sizes. The inflated view is kept in mView, so a repeated onCreateView
 * reuses it and only re-attaches the button touch listeners. onTouch handles touches on the
 * buttons and tells taps from drags. A tap logs a MobclickAgent event and opens SetActivity or
 * NewAboutUsActivity, while a leftward drag toggles the static FlowRechargeActivity.menu, as does
 * a leftward swipe on the menu background.
 */
package com.obtevik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavenor.Helper;
import com.quavenor.OpDef;
import com.umeng.analytics.MobclickAgent;

public class MenuLeftFragment extends Fragment implements OnTouchListener{
	private View mView;
	private ImageView logo = null;
	
	private ImageButton setting = null, aboutus = null;
	/**
	 * Static, so each onCreateView overwrites it, and it keeps its value after the fragment is
	 * gone.
	 */
	public static FragmentActivity mActivity;
	private ImageView redot = null;
	private ImageView fence1,fence2;
	/**
	 * Touch start point shared by the background swipe listener and onTouch; the background
	 * listener updates only startX.
	 */
	float startX = 0, startY = 0;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// Views and their layout are built only on the first call; later calls reuse mView as it
		// is.
		if (mView == null) {
			initView(inflater, container);
		}
		setting.setOnTouchListener(this);
		aboutus.setOnTouchListener(this);
		
		return mView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.leftmenu_fragment, container, false);
		logo = (ImageView) mView.findViewById(R.id.logo);
		setting = (ImageButton) mView.findViewById(R.id.setting_newMenu);
		aboutus = (ImageButton) mView.findViewById(R.id.aboutus_newMenu);
		fence1 = (ImageView) mView.findViewById(R.id.newMenu_fence1);
		fence2 = (ImageView) mView.findViewById(R.id.newMenu_fence2);
		
		RelativeLayout.LayoutParams logo_params = new RelativeLayout.LayoutParams (Helper.getdpbypx(256, getActivity()),Helper.getdpbypx(236, getActivity())); 
		logo_params.topMargin = Helper.getdpbypx(175, getActivity());
		logo_params.bottomMargin = Helper.getdpbypx(63, getActivity());
		logo_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logo.setLayoutParams(logo_params);

		// Each divider and button is placed BELOW the view above it, chaining logo, divider,
		// setting, divider and about-us down the menu.
		RelativeLayout.LayoutParams fence1_params = new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, Helper.getdpbypx(1, getActivity())); 
		fence1_params.addRule(RelativeLayout.BELOW, R.id.logo);
		fence1.setLayoutParams(fence1_params);
		
		RelativeLayout.LayoutParams setting_params = new RelativeLayout.LayoutParams (Helper.getdpbypx(510, getActivity()),Helper.getdpbypx(110, getActivity())); 
		setting_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setting_params.addRule(RelativeLayout.BELOW, R.id.newMenu_fence1);
		setting.setLayoutParams(setting_params);
		
		RelativeLayout.LayoutParams fence2_params = new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, Helper.getdpbypx(1, getActivity())); 
		fence2_params.addRule(RelativeLayout.BELOW, R.id.setting_newMenu);
		fence2.setLayoutParams(fence2_params);
		
		RelativeLayout.LayoutParams aboutus_params = new RelativeLayout.LayoutParams (Helper.getdpbypx(510, getActivity()),Helper.getdpbypx(110, getActivity())); 
		aboutus_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		aboutus_params.addRule(RelativeLayout.BELOW, R.id.newMenu_fence2);
		aboutus.setLayoutParams(aboutus_params);
		
		mView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					break;

				case MotionEvent.ACTION_UP:
					// Example: down at x=300 and up at x=200 gives -100, which is below -50, so
					// the menu toggles; a short or rightward swipe is ignored.
					int scollValue = (int) (event.getX() - startX);
					System.out.println("偏移量是" + scollValue);
					if (scollValue < -50) {
						FlowRechargeActivity.menu.toggle();
					}
					break;
				}
				// Returning true for ACTION_DOWN keeps the gesture with this view, which is how
				// the later ACTION_UP reaches the listener.
				return true;
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			
			break;

		case MotionEvent.ACTION_UP:	
			// The distance is truncated to an int. With w=3 and h=3, sqrt(18) is about 4.24 and
			// becomes 4, a tap. With w=3 and h=4 it is 5, not below 5, so the touch is a drag, and
			// since w is not below -50 nothing happens.
			int w = (int) (event.getX() - startX);
			int h = (int) (event.getY() - startY);

			// a short movement counts as a tap
			int distance = (int) Math.sqrt((w * w + h * h));
			if (distance < 5) {
				switch (v.getId()) {
				case R.id.setting_newMenu:
					MobclickAgent.onEvent(getActivity().getApplicationContext(), OpDef.clickMenuSet);
					Intent intent_set = new Intent(getActivity().getApplicationContext() ,SetActivity.class );
					startActivity(intent_set);
					// The activity starts first, then performClick runs and its result becomes the
					// return value.
					return v.performClick();
				case R.id.aboutus_newMenu:
					MobclickAgent.onEvent(getActivity().getApplicationContext(), OpDef.clickMenuAboutUs);
					Intent intent_about = new Intent(getActivity().getApplicationContext() ,NewAboutUsActivity.class );
					startActivity(intent_about);
					return v.performClick();

				
				default:
					return v.performClick();
				}
			} else {
				
				// Only a leftward move beyond 50 px acts; other drags do nothing.
				if (w < -50) {
					FlowRechargeActivity.menu.toggle();
				}
			}
		}
		// Every event other than a tap-length ACTION_UP ends here and is consumed without a click.
		return true;

	}
}
