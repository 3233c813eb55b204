/*
 * Listens for connectivity-change broadcasts. After re-initialising AdsNetworkInfo with the
 * received context, it copies the current network type into the shared traffic statistics
 * singleton, but only while a connection is up.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.entity.AdsTrafficStatistics;
import com.utils.AdsNetworkInfo;

public class AdsNetChangeReceiver extends BroadcastReceiver {	
	private Context mcontext = null;
	private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String sAction = intent.getAction();
		// Broadcasts without an action or a context are dropped, so init never gets a null
		// context.
		if (null == sAction || null == context)
			return;
		mcontext = context;
		if (sAction.equals(CONNECTIVITY_CHANGE_ACTION)) {
			AdsNetworkInfo.init(mcontext);
			// On disconnect nothing is written, so the last recorded network type stays in place.
			if(AdsNetworkInfo.isNetworkConnected())
			{
				AdsTrafficStatistics.singleTrafficStatistics().setNetworkType(AdsNetworkInfo.getNetworkType());
			}
			
		}
	}

}
