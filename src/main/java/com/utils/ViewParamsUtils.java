/*
 * Builds fresh layout parameters for a title bar row, a button area and a back button. Every size
 * goes through Helper.getdpbypx with the caller's context.
 */
package com.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavenor.Helper;

public class ViewParamsUtils {
	public static LinearLayout.LayoutParams getTitleParams(Context context){
		LinearLayout.LayoutParams top_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Helper.getdpbypx(110,context)) ;
		return top_layout_params;
	}

	
	public static RelativeLayout.LayoutParams getBtnRlParams(Context context){
		RelativeLayout.LayoutParams top_layout_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(150,context),RelativeLayout.LayoutParams.MATCH_PARENT) ;
		return top_layout_params;
	}
	

	public static RelativeLayout.LayoutParams getBtnParams(Context context){
		// The 22 by 39 button sits 33 units from the parent's left edge and is centred vertically,
		// so these rules expect a RelativeLayout parent.
		RelativeLayout.LayoutParams top_back_btn_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(22,context),Helper.getdpbypx(39,context)) ;
		top_back_btn_params.leftMargin = Helper.getdpbypx(33,context);
		
		top_back_btn_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		top_back_btn_params.addRule(RelativeLayout.CENTER_VERTICAL);
		return top_back_btn_params;
	}
}
