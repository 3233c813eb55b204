/*
 * Binds a list of PackageInfo packages to rows showing size, price, an optional bonus description
 * and a buy image. getView inflates each row once, gives every child explicit layout params sized
 * with Helper.getdpbypx, and caches the children in a ViewHolder for reuse. Each bind attaches a
 * new click listener to the buy image, which passes the row position to
 * FlowRechargeActivity.generateOrderInfo. The adapter must therefore be built with that activity
 * as its context. updateData swaps the list and redraws the rows.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtevik.FlowRechargeActivity;
import com.obtevik.R;
import com.entity.PackageInfo;
import com.quavenor.Helper;

import java.util.List;

public class RechargeAdapter extends BaseAdapter {

	private Context mContext;
	private List<PackageInfo> mInfo;
	private LayoutInflater mInflater;
	/**
	 * Scratch params reused while laying out a newly inflated row; each child gets its own new
	 * instance, so no two children share one.
	 */
	private RelativeLayout.LayoutParams rl_params = null;
	private LinearLayout.LayoutParams ll_params = null;
	private View.OnClickListener onClickListener;
	private boolean mEnable;

	public RechargeAdapter(Context context, List<PackageInfo> info,
			boolean enable) {
		this.mContext = context;
		this.mInfo = info;
		this.mEnable = enable;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list keeps the current packages, but the flag is still replaced and the rows still
	 * redraw.
	 */
	public void updateData(List<PackageInfo> info, boolean enable) {
		if (info != null) {
			mInfo = info;
		}
		mEnable =enable; 
		notifyDataSetChanged();
	}

	public int getCount() {
		return mInfo.size();
	}

	public Object getItem(int position) {
		return mInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the layout params below run only for a new view; a recycled view skips
		// straight to binding through its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recharge_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.container_rl = (RelativeLayout) convertView
					.findViewById(R.id.container);
			holder.sizeTxV = (TextView) convertView.findViewById(R.id.flow_size);
			holder.priceTxV = (TextView) convertView.findViewById(R.id.price);
			holder.give_TxV = (TextView) convertView.findViewById(R.id.give_tv);
			holder.descriptionTxV = (TextView) convertView
					.findViewById(R.id.description);
			holder.buyImgV = (ImageView) convertView.findViewById(R.id.buy);
			
			ll_params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Helper.getdpbypx(130, mContext));
			holder.container_rl.setLayoutParams(ll_params);

			// The size text sits at the left, centred vertically, and price, bonus and description
			// then follow in a chain, each placed RIGHT_OF the one before it.
			rl_params = new RelativeLayout.LayoutParams(
					Helper.getdpbypx(97, mContext), Helper.getdpbypx(56, mContext));
			rl_params.addRule(RelativeLayout.ALIGN_LEFT);
			rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
			rl_params.leftMargin = Helper.getdpbypx(24, mContext);
			holder.sizeTxV.setLayoutParams(rl_params);
			
			rl_params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
			rl_params.addRule(RelativeLayout.RIGHT_OF,R.id.flow_size);
			rl_params.leftMargin = Helper.getdpbypx(26, mContext);
			holder.priceTxV.setLayoutParams(rl_params);
			
			rl_params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
			rl_params.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.price);
			rl_params.addRule(RelativeLayout.RIGHT_OF,R.id.price);
			rl_params.leftMargin = Helper.getdpbypx(19, mContext);
			holder.give_TxV.setLayoutParams(rl_params);

			rl_params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_params.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.give_tv);
			rl_params.addRule(RelativeLayout.RIGHT_OF,R.id.give_tv);
			
			holder.descriptionTxV.setLayoutParams(rl_params);

			
			// The buy image is pinned to the right edge, apart from the chain.
			rl_params = new RelativeLayout.LayoutParams(
					Helper.getdpbypx(85, mContext), Helper.getdpbypx(46, mContext));
			rl_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
			rl_params.rightMargin = Helper.getdpbypx(23, mContext);
			holder.buyImgV.setLayoutParams(rl_params);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PackageInfo info = mInfo.get(position);
		
		holder.sizeTxV.setText(info.getSize());
		holder.priceTxV.setText(info.getPrice());

		// An empty description clears the text and hides the bonus label; otherwise the unit is
		// appended, so "20" shows as "20M".
		String tip = info.getDescription();
		holder.descriptionTxV.setText(tip.isEmpty() ? "" : tip + "M");
		holder.give_TxV.setVisibility(tip.isEmpty() ? View.GONE
				: View.VISIBLE);


		// The listener is rebuilt on each bind so that a recycled view reports its current
		// position, not the one it was first created for.
		onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				((FlowRechargeActivity) mContext).generateOrderInfo(position);
			}
		};
		holder.buyImgV.setOnClickListener(onClickListener);

		return convertView;
	}

	class ViewHolder {
		RelativeLayout container_rl;
		TextView sizeTxV;
		TextView priceTxV;
		TextView give_TxV;
		TextView descriptionTxV;
		ImageView buyImgV;
	}
}
