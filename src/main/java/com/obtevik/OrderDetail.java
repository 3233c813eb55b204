/*
 * Shows one month of phone recharge orders fetched from a server, as rows that slide open to close
 * or delete an order. onCreate picks the month from the launching intent and builds the list URL.
 * initView sizes the views and starts getOrderRecord, whose GET response parseData turns into
 * MessageItem rows for SlideAdapter. Tapping a row's holder goes through onClick, which reads the
 * row index from SilderListView.DeleteNum, redraws that row and calls closeOrder. closeOrder sends
 * a DELETE and then changes the row according to the status it holds when the answer arrives. Pull
 * to refresh runs the same fetch again through onRefresh.
 */
package com.obtevik;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavenor.AdsApplication;
import com.quavenor.Helper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.utils.ViewParamsUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * The activity is its own listener for row clicks, for the back, switch and holder buttons, and
 * for the list's pull to refresh.
 */
public class OrderDetail extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,SilderListView.OnRefreshListener{
	/**
	 * Backing rows for SlideAdapter. Their indexes are list positions, and DeleteNum,
	 * showFailedOnce and closeOrder all index into this list.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<OrderDetail.MessageItem>();
	private SlideAdapter mListViewAdapter = null;
	private SilderListView mListView;
	private TextView title,price,time,phoneNumber,nameandlocation,Num;
	private TextView orderdetail_first,orderdetail_second;
	private MessageItem item;
	private String name,status_flag;
	MotionEvent event;
	private ImageView top_back;
	private String url = null;
	/**
	 * Data keeps the last parsed list response. Code keeps the last DELETE response, and only its
	 * code field is read.
	 */
	private OrderDataHistory Data = null;
	private OrderDataHistory Code = null;
	private Handler handler;
	private String month = null;
	private boolean isCreate = false;
	private RelativeLayout orderdetail_titlebar = null;
	private RelativeLayout chooseBar = null;
	private RelativeLayout orderdetail_item_rl = null;
	private RelativeLayout orderdetail_top_back_btn_rl = null;
	private Date date = null;
	private Handler handler_progress = new Handler();
	private ObjectAnimator objectAnimator = null;
	private ImageView load_bg = null;
	private ImageView loading_progress = null;
	private RelativeLayout.LayoutParams rl_params = null;
	private String url_time ;
	private String month_have = null;
	private boolean flag = true;
	/**
	 * Holds the status that showFailedOnce replaced with 10, so that getView can put it back after
	 * one draw.
	 */
	private int currentStatus = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);		
		Helper.initSystemBar(this);
		if(month==null)
        {
        	Intent intent = getIntent();
        	month_have = intent.getStringExtra("month_have");
        	System.out.println("month_have" + month_have);
        	if(month_have != null)
        	{
        		// "Flow_true" uses the current month. "Order_true" takes the month from the
        		// "month" extra.
        		if(month_have.equals("Flow_true"))
        		{
        			// Calendar.MONTH counts from 0, so adding 1 gives the range 1 to 12.
        			int month_int =Calendar.getInstance().get(Calendar.MONTH)+1;
        			month = month_int+"";
        			flag = false;
        		}
        		else if(month_have.equals("Order_true"))
        		{
        			month = intent.getStringExtra("month");
        		}

        	}
        }
		// month must be plain digits such as "3" or "11".
		int month_number = Integer.parseInt(month);
		Calendar c=Calendar.getInstance();
		int year=c.get(Calendar.YEAR);
		// The month is padded to two digits after the current year. Month "3" gives the year
		// followed by "03", and month "11" gives the year followed by "11".
		if(month_number<10)
		{
			url_time = year+"0"+month;
		}
		else if(month_number>=10)
		{
			url_time = year+month;
		}
		// The token is appended as a query parameter, and the same token is used again by
		// closeOrder.
		url = "https://api.recharge.example/billion/orders?month="+url_time + "&token="
				+ AdsApplication.getInstance().getNativeToken();

		System.out.println(url);
		// Lets onWindowFocusChanged size the title bar once, on the first focus after creation.
		isCreate = true;
		initView();
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	private void initView()
	{

		mListView = (SilderListView)findViewById(R.id.list);
		mListView.setOverScrollMode(mListView.OVER_SCROLL_NEVER); //隐藏ListView的上拉和下拉提示
		top_back = (ImageView)findViewById(R.id.orderdetail_top_back_btn);
		top_back.setLayoutParams(ViewParamsUtils.getBtnParams(this));
		orderdetail_top_back_btn_rl = (RelativeLayout)findViewById(R.id.orderdetail_top_back_btn_rl);
		orderdetail_top_back_btn_rl.setLayoutParams(ViewParamsUtils.getBtnRlParams(this));
		orderdetail_top_back_btn_rl.setOnClickListener(this);
		chooseBar = (RelativeLayout)findViewById(R.id.orderdetail_chooseBar);
		 LinearLayout.LayoutParams chooseBar_params = new LinearLayout.LayoutParams(
				   LayoutParams.MATCH_PARENT,Helper.getdpbypx(80, this));
		 chooseBar.setLayoutParams(chooseBar_params);
		 orderdetail_second = (TextView)findViewById(R.id.orderdetail_second);
	     RelativeLayout.LayoutParams order_second_params = new RelativeLayout.LayoutParams(
	    		LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	     order_second_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	     order_second_params.addRule(RelativeLayout.CENTER_VERTICAL);
	     orderdetail_second.setTextSize(14);
	     order_second_params.rightMargin = Helper.getdpbypx(40, this);
		orderdetail_second.setLayoutParams(order_second_params);
		orderdetail_second.setOnClickListener(this);
		orderdetail_first = (TextView)findViewById(R.id.orderdetail_first);
	     RelativeLayout.LayoutParams order_first_params = new RelativeLayout.LayoutParams(
	    		LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	     order_first_params.addRule(RelativeLayout.CENTER_VERTICAL);
	     orderdetail_first.setTextSize(14);
	     order_first_params.leftMargin = Helper.getdpbypx(45, this);
		 orderdetail_first.setLayoutParams(order_first_params);
		 orderdetail_first.setOnClickListener(this);
		 //加载动画
		 load_bg = (ImageView) findViewById(R.id.orderdetail_load_bg);
			loading_progress = (ImageView) findViewById(R.id.orderdetail_loading_progress);
			// Both loader images share one 100 by 100 centred params object, so they sit on top of
			// each other.
			rl_params = new RelativeLayout.LayoutParams(
			    				Helper.getdpbypx(100, this), Helper.getdpbypx(100, this));
			rl_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			load_bg.setLayoutParams(rl_params);
			loading_progress.setLayoutParams(rl_params);
		// Called last because showLoadingProgress needs load_bg and loading_progress already
		// found.
		getOrderRecord();
		 
	}
	private void getOrderRecord()
	{
		showLoadingProgress(true);
		HttpUtils http = new HttpUtils();
		// A cache expiry of zero keeps a reload or refresh from being answered by a cached
		// response.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Only a result that Helper.realSuccess accepts reaches parseData; any
						// other answer leaves the rows as they are.
						showLoadingProgress(false);
						if(result!=null)
						{
							if(Helper.realSuccess(result))
							{
								parseData(result);
							} 
						} 
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("订单查询失败了");
						error.printStackTrace();
						showLoadingProgress(false);
					}
				});
	}
	/**
	 * Maps the JSON onto OrderDataHistory and copies each order into a MessageItem. Package size
	 * and price become text, and phone fields come from the nested phone object.
	 */
	private void parseData(String result)
	{
		Gson gson = new Gson();
		Helper.PrintLog("orderdetail_result = "+result );
		System.out.println("result" + result);
		Data = gson.fromJson(result, OrderDataHistory.class);
		// mMessageItems is cleared here, when the new rows arrive, so a reload does not double the
		// rows and a failed one keeps them. A new adapter is attached on every load.
		mMessageItems.clear();
		for(int i = 0; i < Data.items.size(); i++){
			MessageItem item = new MessageItem();
				item.title = Data.items.get(i).package_size + "";
				// payprice is a float, so 29.9 becomes "29.9", which getView shows as "-29.9".
				item.price = Data.items.get(i).payprice + "";
				item.time = Data.items.get(i).time;
				item.phoneNumber = Data.items.get(i).phone.number;
				item.status_flag = Data.items.get(i).status;
				item.phone_location = Data.items.get(i).phone.location;
				item.order_num = Data.items.get(i).order_num;
				item.phone_telName = Data.items.get(i).phone.isp_name;
				item.order_type = Data.items.get(i).order_type;
				mMessageItems.add(item);
			}
		 
		    
			// The listeners are set again here on every load, together with the new adapter.
			mListViewAdapter = new SlideAdapter();
			mListView.setAdapter(mListViewAdapter);		
			mListView.setOnRefreshListener(this);
			mListView.setOnItemClickListener(this);
	}
	/**
	 * Looks up a contact display name by an exact phone number match and returns the first match's
	 * name, or null.
	 */
	private String getContact(Context context,String phoneNumber)
	{
		String contactName = null;
		String[] projection = { 
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER };
		ContentResolver cr = getContentResolver();
		
		// data1 is the number column of phone rows. An exact match means "12345678901" and
		// "123-4567-8901" are different keys, which is why getView tries both forms.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection, "data1 = ?",
				new String[] { String.valueOf(phoneNumber) }, null);
		if(cursor != null){
			System.out.println("test2");
			cursor.moveToPosition(0);
			// With no matching row, reading at position 0 throws inside this try. The exception is
			// swallowed and contactName stays null.
			try {
				int nameFieldColumnIndex = cursor.getColumnIndex(projection[0]);
				contactName = cursor.getString(nameFieldColumnIndex);
			} catch (Exception e) {
			}
			cursor.close();
		}
		return contactName;
	}
	/**
	 * Adapter over mMessageItems. The row actions address their row by the list's static
	 * DeleteNum, except DeleteItem and update, which take the row that a close was sent for.
	 */
	private class SlideAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		SlideAdapter(){
			super();
			mInflater = getLayoutInflater();
		}
		/**
		 * Removes the row at deleteNum and redraws.
		 */
		public void DeleteItem(int deleteNum)
	    {
			if(mMessageItems.size() != 0)
			{
				mMessageItems.remove(deleteNum);
			}

	      notifyDataSetChanged();
	      mListView.invalidate();
	    }        
	    /**
	     * Marks the row at deleteNum as status 6, which is drawn as a failed order with a delete
	     * button.
	     */
	    public void update(int deleteNum)
	    {
		    mMessageItems.get(deleteNum).status_flag = 6;
		    notifyDataSetChanged();
		    mListView.invalidate();
	    }
	    public void redraw()
	    {
	         notifyDataSetChanged();
	        mListView.invalidate();
	    }
	    /**
	     * Takes the row from SilderListView.DeleteNum, saves its status in currentStatus and sets
	     * it to 10, then redraws.
	     */
	    public void showFailedOnce()
	    {
	    	int DeleteNumber = SilderListView.DeleteNum;
	    	currentStatus = mMessageItems.get(DeleteNumber).status_flag;
	    	mMessageItems.get(DeleteNumber).status_flag = 10;
	         notifyDataSetChanged();
	         mListView.invalidate();
	    }
		@Override
		public int getCount() {
			return mMessageItems.size();
		}
		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are SliderView wrappers around list_item. A new one gets its ViewHolder stored
			// as the tag, and a recycled one reuses that tag.
			SliderView slideView = (SliderView) convertView;
			final ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.list_item, null);
				// The row, title and time views are sized only when a row is inflated. Recycled
				// rows keep that sizing.
				orderdetail_item_rl = (RelativeLayout)itemView.findViewById(R.id.orderdetail_item_rl);
				RelativeLayout.LayoutParams orderdetail_item_rl_params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,Helper.getdpbypx(80, OrderDetail.this));
				orderdetail_item_rl.setLayoutParams(orderdetail_item_rl_params);
				title = (TextView)itemView.findViewById(R.id.title);
				RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				title.setTextSize(16);
				title.setPadding(Helper.getdpbypx(28, OrderDetail.this), 0, 0, 0);
				title.setLayoutParams(title_params);
				time = (TextView)itemView.findViewById(R.id.time);
				RelativeLayout.LayoutParams time_params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				time.setTextSize(12);
				time.setPadding(Helper.getdpbypx(28, OrderDetail.this), Helper.getdpbypx(45, OrderDetail.this),0,0);
				time.setLayoutParams(time_params);
				slideView = new SliderView(OrderDetail.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder)slideView.getTag();
			}			
			item = mMessageItems.get(position);
			slideView.shrink();
			name = getContact(OrderDetail.this, item.phoneNumber);	
			//第一次查找电话没有结果时，按格式化后的号码再查
			if(name == null || name.isEmpty())
			{
				// Retry with the 3-4-4 dashed form that formatPhoneNumber builds.
				name = getContact(OrderDetail.this, formatPhoneNumber(item.phoneNumber));	
			}

			holder.icon.setImageResource(item.iconRes);
			// A recycled row may come from a status 2/3/5/7 order, which hides the holder and
			// stops the swipe; every other status has them.
			holder.deleteHolder.setVisibility(View.VISIBLE);
			slideView.setSlideViewEnable(true);
			// Type 1 is shown as a paid recharge with a minus price, and type 100 with a price of
			// -0.0. Any other type keeps the title and price of the row's previous use.
			if(item.order_type == 1)
			{
				holder.title.setText("充值" + item.title+ "M ");
				holder.price.setText("-"+item.price);
			}
			else if(item.order_type == 100)
			{
				holder.title.setText("赠送" + item.title+ "M ");
				holder.price.setText("-0.0");			
			}
			holder.price.setTextSize(18);
			// With no contact name, the number is followed by location and carrier in brackets.
			// With a name, location or carrier is left out when it is null.
			if (name==null) {
				holder.phoneNumber.setText(item.phoneNumber+" ");
				holder.nameandlocation.setText("("+item.phone_location+item.phone_telName+")");
			}
			else {
				if (item.phone_location == null) {
					holder.phoneNumber.setText(item.phoneNumber+ " ");
					holder.nameandlocation.setText(name);
				}
				else if(item.phone_telName == null)
				{
					holder.phoneNumber.setText(item.phoneNumber + " ");
					holder.nameandlocation.setText(name+"("+item.phone_location+")");
				}
				else {
					holder.phoneNumber.setText(item.phoneNumber+ " ");
					holder.nameandlocation.setText(name+"("+item.phone_location+item.phone_telName+")");

				}
			}
			// Statuses 1, 4, 6, 8 and 10 keep the holder. Only 1 labels it "关闭" and only 6 and 10
			// label it "删除"; the others keep the label from the row's previous use.
			if(item.status_flag == 1)
			{
				holder.status.setText("等待付款");
				holder.status.setTextColor(getResources().getColor(R.color.yello_order));
				holder.deleteHolder_text.setText("关闭");
				holder.deleteHolder_text.setTextSize(15);
			}
			else if(item.status_flag == 2 || item.status_flag == 3)
			{
				holder.status.setText("正在充值");
				holder.status.setTextColor(getResources().getColor(R.color.yello_order));
				holder.deleteHolder.setVisibility(View.GONE);
				// This replaces the list's touch listener each time a status 2 or 3 row is bound.
				mListView.setOnTouchListener(new View.OnTouchListener() {
					//由列表自身继续处理下拉刷新
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						 switch (ev.getAction()) {  
					        case MotionEvent.ACTION_DOWN: {  
					        	System.out.println("父类的监听事件 输出");
					            if (mListView.firstVisibleItem == 0) {  
					            	mListView.isRecorded = true;  
					            	mListView.startY = (int) ev.getY();  
					            }  
					            break;  
					        }  
					        case MotionEvent.ACTION_UP:  
					        case MotionEvent.ACTION_CANCEL:  
					        	// On release, state 1 goes back to 0, and state 2 moves to 3 and
					        	// starts onRefresh, each time redrawing the header.
					        	if (mListView.state == 1) {
					        		mListView.state = 0;
					        		mListView.refreshHeaderViewByState();
					        	} else if (mListView.state == 2) {
					        		mListView.state = 3;
					        		mListView.refreshHeaderViewByState();
					        		mListView.onRefresh();
					        	}
					        	mListView.isRecorded = false;
					            break;  
					        // ACTION_MOVE has no break and falls into default, which only breaks.
					        case MotionEvent.ACTION_MOVE: {  
					            // 判断是否手动刷新  
					        	mListView.whenMove(ev);  
					            
					        }  
					        default:  
					            break;  
					        }  
						// Returning false leaves the event to the list's own handling as well.
						return false;
					}
				});
				slideView.setSlideViewEnable(false);
			}
			else if(item.status_flag == 4)
			{
				holder.status.setText("订购成功");
				holder.status.setTextColor(getResources().getColor(R.color.grey_order));
				holder.deleteHolder_text.setTextSize(15);
			}
			else if(item.status_flag == 5 || item.status_flag == 7)
			{
				holder.status.setText("失败 正在退款");
				holder.status.setTextColor(getResources().getColor(R.color.yello_order));
				holder.deleteHolder.setVisibility(View.GONE);
				// The same list touch handling as for statuses 2 and 3, installed again for
				// refunding rows.
				mListView.setOnTouchListener(new View.OnTouchListener() {
					//由列表自身继续处理下拉刷新
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						 switch (ev.getAction()) {  
					        case MotionEvent.ACTION_DOWN: {  
					        	System.out.println("父类的监听事件 输出");
					            if (mListView.firstVisibleItem == 0) {  
					            	mListView.isRecorded = true;  
					            	mListView.startY = (int) ev.getY();  
					            }  
					            break;  
					        }  
					        case MotionEvent.ACTION_UP:  
					        case MotionEvent.ACTION_CANCEL:  
					        	if (mListView.state == 1) {
					        		mListView.state = 0;
					        		mListView.refreshHeaderViewByState();
					        	} else if (mListView.state == 2) {
					        		mListView.state = 3;
					        		mListView.refreshHeaderViewByState();
					        		mListView.onRefresh();
					        	}
					        	mListView.isRecorded = false;
					            break;  
					        case MotionEvent.ACTION_MOVE: {  
					            // 判断是否手动刷新  
					        	mListView.whenMove(ev);
					        }  
					        default:  
					            break;  
					        }  
						return false;
					}
				});
				slideView.setSlideViewEnable(false);
			}
			else if(item.status_flag == 8)
			{
				holder.status.setText("退款成功");
				holder.status.setTextColor(getResources().getColor(R.color.grey_order));
				holder.deleteHolder_text.setTextSize(15);
			}
			else if(item.status_flag == 6)
			{
				holder.status.setText("交易失败");
				holder.status.setTextColor(getResources().getColor(R.color.grey_order));
				holder.deleteHolder_text.setTextSize(15);
				holder.deleteHolder_text.setText("删除");
			}
			else if(item.status_flag == 10)
			{
				holder.status.setText("交易失败");
				holder.status.setTextColor(getResources().getColor(R.color.grey_order));
				holder.deleteHolder_text.setTextSize(15);
				holder.deleteHolder_text.setText("删除");
				// Status 10 is a one-draw marker set by showFailedOnce. The row is drawn as failed once,
				// then the status saved in currentStatus is written back, so the later delete
				// response still sees the original value.
				if(currentStatus !=0)
				{
					item.status_flag = currentStatus;					
				}

			}
			// item.time must match "yyyy-MM-dd HH:mm:ss". Its parts are cut out as padded strings
			// and compared with today's padded parts.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");// 这里定义了日期时间的格式         
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");//截取年
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM");//截取月
			SimpleDateFormat sdf3 = new SimpleDateFormat("dd");//截取天
			SimpleDateFormat sdf4 = new SimpleDateFormat("HH");//截取小时         
			SimpleDateFormat sdf5 = new SimpleDateFormat("mm");//截取分钟
			try {
				date = sdf.parse(item.time);
			} catch (ParseException e) {
				e.printStackTrace();
			}   
			String year = sdf1.format(date);
			String month = sdf2.format(date);
			String day = sdf3.format(date);
			String hour = sdf4.format(date);
			String minute = sdf5.format(date);
			Calendar c = Calendar.getInstance();
			int year_c = c.get(Calendar.YEAR);
			int month_c = c.get(Calendar.MONTH)+1;
			int day_c = c.get(Calendar.DAY_OF_MONTH);
			String year_c_str = year_c+"";
			String month_c_str = "";
			String day_c_str = "";
			// The padding makes the current month and day match sdf2 and sdf3 output, so 7 becomes
			// "07".
			if(month_c<10)
			{
				month_c_str = "0"+month_c;
			}
			else{
				month_c_str = month_c+"";
			}
			if(day_c<10)
			{
				day_c_str = "0"+day_c;
			}
			else{
				day_c_str = day_c+"";
			}
			// An order from today at 09:05 shows "今天  09:05   " and the order number. Any other
			// day shows month-day, for example "07-14", and the order number.
			if(year.equals(year_c_str)&& month.equals(month_c_str) && day.equals(day_c_str))
			{
				holder.time.setText("今天"+"  "+hour+":"+minute+"   "+item.order_num);
			}
			else{
				holder.time.setText(month+"-"+day+"   "+item.order_num);
			}
			// The holder's click goes to onClick, which finds the row through DeleteNum and not
			// through this position.
			holder.deleteHolder.setOnClickListener(OrderDetail.this);
			return slideView;
		}

	}
	/**
	 * Caches one row's views, found in the SliderView, so rebinding needs no repeated lookups.
	 */
	private class ViewHolder {
		public TextView title;
		public TextView nameandlocation;
		public TextView time;
		public TextView phoneNumber;
		public TextView price;
		public ImageView icon;
		public TextView status;
		public TextView Num;
		public ViewGroup deleteHolder;
		public TextView deleteHolder_text;
		ViewHolder(View view) {
			icon = (ImageView)view.findViewById(R.id.icon);
			title = (TextView)view.findViewById(R.id.title);
			price = (TextView)view.findViewById(R.id.orderdetail_price);
			time = (TextView)view.findViewById(R.id.time);
			phoneNumber=(TextView)view.findViewById(R.id.phoneNumber);
			nameandlocation=(TextView)view.findViewById(R.id.nameandlocation);
			status=(TextView)view.findViewById(R.id.status);
			Num = (TextView)view.findViewById(R.id.Num);
			deleteHolder = (ViewGroup)view.findViewById(R.id.holder);
			deleteHolder_text = (TextView)view.findViewById(R.id.delete);
		}
	}
	/**
	 * One display row. parseData fills title, price, time, phone fields, status_flag, order_num
	 * and order_type.
	 */
	public class MessageItem {
		public String title;
		public String nameandlocation;
		public String price;
		public String time;
		public String phoneNumber;
		public int status_flag;
		public int iconRes;
		public String location;
		public String status;
		public String order_num;
		public int order_type;
		public String phone_location;
		public String phone_telName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	
	}
	/**
	 * The holder branch closes or deletes the row at DeleteNum. The back button and
	 * orderdetail_second both set Order.Judecreate first; the second also starts Order before
	 * finishing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.holder) {
			item = mMessageItems.get(mListView.DeleteNum);
			int i = item.status_flag;
			System.out.println("item.status_flag" + i);
			if(i == 1)
			{
				// An unpaid order, status 1, is drawn as failed for one frame before the close
				// request goes out.
				mListViewAdapter.showFailedOnce();
			}
			else {
				mListViewAdapter.redraw();
			}
		    // closeOrder gets the index as a final value, so its callback still addresses this row
		    // even if DeleteNum changes.
		    closeOrder(mListView.DeleteNum);
		}
		else if(v.getId() == R.id.orderdetail_top_back_btn_rl)
		{
			Order.Judecreate = true;
			finish();
		}
		else if(v.getId() == R.id.orderdetail_second)
		{
			Order.Judecreate = true;
			Intent intent = new Intent();
			intent.setClass(OrderDetail.this, Order.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(isCreate)
		{
			Helper.initSystemBar(this);
			// The title bar is 110 high with a top margin equal to the status bar height, so it
			// sits below the status bar.
			orderdetail_titlebar = (RelativeLayout)findViewById(R.id.orderdetail_titlebar);
			LinearLayout.LayoutParams orderdetail_titlebar_params = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT,Helper.getdpbypx(110, this));
			orderdetail_titlebar_params.topMargin = Helper.getStatusBarHeight(this);
			orderdetail_titlebar.setLayoutParams(orderdetail_titlebar_params);
			isCreate = false;
		}

	}
	/**
	 * Gson target for both responses. The list response fills code and items, and the DELETE
	 * response is read only for code.
	 */
	public class OrderDataHistory{
		public String code;
		public ArrayList<Items> items;
		public class Items{
			public int package_size;
			public float payprice;
			public String order_num;
			public int order_type;
			public String time;
			public int status;
			public PhoneInformation phone;
		}
		public class PhoneInformation{
			public String isp_name;
			public String number;
			public String location;	
		}
	}
	/**
	 * Sends a DELETE for the order at DeleteNum, with the order number in the path and in a JSON
	 * body together with the token.
	 */
	private void closeOrder(final int DeleteNum)
	{
		System.out.println("DeleteNum******" +DeleteNum);
		HttpUtils http = new HttpUtils();
		String token = AdsApplication.getInstance().getNativeToken();
		String url = "https://api.recharge.example/billion/orders/"+mMessageItems.get(DeleteNum).order_num + "?token="+token;
		RequestParams params = new RequestParams();
		// LinkedHashMap keeps insertion order, so the body is {"order_num":…,"token":…}.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("order_num", mMessageItems.get(DeleteNum).order_num);
		map.put("token", token);
		Gson gson = new Gson();
		String closeOrder = gson.toJson(map);
		System.out.println("该订单正在删除" + mMessageItems.get(DeleteNum).order_num);
		try {
			params.setBodyEntity(new StringEntity(closeOrder));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println("删除成功" + result);
				Gson gson = new Gson();
				Code = gson.fromJson(result, OrderDataHistory.class);

				// Reads the row passed to closeOrder, even if another row has been touched since.
				// The branch follows the status that row holds when the response arrives; a code
				// other than "0" leaves the row as it was.
				item = mMessageItems.get(DeleteNum);
				int i = item.status_flag;
				System.out.println(i+"***********");
				// Code is null when the body is empty. Only code "0" counts as success.
				if(Code == null || !"0".equals(Code.code))
				{
					mListViewAdapter.redraw();
				}
				else if(item.status_flag == 1)
				{
					 // A closed unpaid order stays in the list as status 6, failed, and can then
					 // be deleted with a second tap.
					 mListViewAdapter.update(DeleteNum);
				}
				else if(item.status_flag == 4||item.status_flag == 6||item.status_flag == 8)
				{
					// Statuses 4, 6 and 8 are removed from the list on success.
					mListViewAdapter.DeleteItem(DeleteNum);
					System.out.println("SilderListView.DeleteNum"+mListView.DeleteNum);
				}
				else {
					mListViewAdapter.redraw();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("删除失败" + msg);
				error.printStackTrace();
			}
		});
		
	}

	/**
	 * Shows both loader images and spins loading_progress through 360 degrees every 2000 ms
	 * without end. Hiding cancels only the last animator created.
	 */
	private void showLoadingProgress(boolean bShow) {
		if (bShow) {
			objectAnimator = ObjectAnimator.ofFloat(loading_progress, "rotation", 0f,360f).setDuration(2000);
			objectAnimator.setInterpolator(new LinearInterpolator());
			objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			objectAnimator.start();
			load_bg.setVisibility(View.VISIBLE);
			loading_progress.setVisibility(View.VISIBLE);
		} else {
			load_bg.setVisibility(View.GONE);
			loading_progress.setVisibility(View.GONE);
			if (objectAnimator != null) {
				objectAnimator.cancel();
			}
		}
	}
	/**
	 * Builds the 3-4-4 dashed form, so "12345678901" becomes "123-4567-8901". A shorter input
	 * stops at the first substring that runs out, so "12345" gives "123-".
	 */
	private String  formatPhoneNumber(String phone)
	{
		StringBuilder stringBuilder = new StringBuilder();
		try {
			stringBuilder.append(phone.substring(0, 3));
			stringBuilder.append("-");
			stringBuilder.append(phone.substring(3, 7));
			stringBuilder.append("-");
			stringBuilder.append(phone.substring(7, 11));
		} catch (IndexOutOfBoundsException e) {
		}

		return stringBuilder.toString();
	}

	/**
	 * Starts a new fetch, and parseData replaces the rows and adapter when it returns.
	 */
	@Override
	public void onRefresh() {
    // parseData rebuilds the list from scratch. onRefreshComplete runs at once, before the
    // asynchronous fetch returns.
		getOrderRecord();
		mListView.onRefreshComplete();
		
	}

}
