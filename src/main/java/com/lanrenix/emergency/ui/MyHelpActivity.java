/*
 * Shows the current user's help requests in a list loaded from the server, and opens a chat, chat
 * list or map screen from a row. onCreate builds the list and its adapter, then sends a first
 * request behind a progress dialog. onStart sends the same request without a dialog each time the
 * screen becomes visible. Both callbacks replace the helplist field and notify MyAdapter, which
 * reads that field directly, so the rows show whichever response arrived last.
 */
package com.lanrenix.emergency.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.mgr.HelpListMgr;
import com.lanrenix.emergency.model.HelpItemBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyHelpActivity extends BaseActivity {

	private TextView tvTitle;// 标题
	private ListView listView;// 列表
	/**
	 * Replaced as a whole by each successful response rather than appended to; the adapter and the
	 * click listener read the field each time, so they see the current list.
	 */
	private List<HelpItemBean> helplist;
	private MyAdapter adapter;

	private int[] icons = new int[] { R.drawable.icon1, R.drawable.icon2, R.drawable.icon3, R.drawable.icon4, R.drawable.icon5,
			R.drawable.icon6, R.drawable.icon7, R.drawable.icon8, R.drawable.icon9, R.drawable.icon10, R.drawable.icon11 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_alarm);
		initData();
		initView();
	}

	private void initData() {
		helplist = new ArrayList<HelpItemBean>();
		adapter = new MyAdapter();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		// The launching intent must carry an extras bundle, or getExtras() returns null and this
		// line throws.
		String title = this.getIntent().getExtras().getString("title");
		tvTitle.setText(title);
		listView = (ListView) findViewById(R.id.list_view);
		helplist = new ArrayList<HelpItemBean>();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Bounds check against the current list, which a response may have replaced since
				// the row was drawn.
				if (position < helplist.size()) {
					HelpItemBean helpItem = helplist.get(position);
					String clientId = SPUtils.getString(MyHelpActivity.this, "clientId", "");
					String publisher = helpItem.getPublisher();
					// Items whose publisher matches the saved clientId open the conversation list
					// for that request. Anyone else's item opens a single chat titled with the
					// publisher's name and tagged with type "help".
					if (publisher.equals(clientId)) {
						Intent intent = new Intent(MyHelpActivity.this, ChatListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", helpItem.getId());
						bundle.putString("title", helpItem.getTitle());
						bundle.putString("content", helpItem.getTitle());
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MyHelpActivity.this, ChatActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", helpItem.getId());
						bundle.putString("title", helpItem.getPublisher_xm());
						bundle.putString("content", helpItem.getTitle());
						bundle.putString("type", "help");
						intent.putExtras(bundle);
						startActivity(intent);
					}

				}
			}

		});
		requestDatas();
	}

	private void requestDatas() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String clientId = SPUtils.getString(MyHelpActivity.this, "clientId", "");
		// Falls back to 23.0 and 113.0 when no position was saved; each value is sent as its
		// decimal string, such as "23.0".
		float xAxis = SPUtils.getFloat(MyHelpActivity.this, "xAxis", 23.0f);
		float yAxis = SPUtils.getFloat(MyHelpActivity.this, "yAxis", 113.0f);
		Log.i("Emergency", "Tab1Fragment xAxis=" + xAxis);
		Log.i("Emergency", "Tab1Fragment yAxis=" + yAxis);
		paramsMap.put("clientId", clientId);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));
		// Only the first page of at most 10 items is asked for; no later page is fetched anywhere
		// in this class.
		paramsMap.put("pageNum", String.valueOf(1));
		paramsMap.put("pageSize", String.valueOf(10));
		showProgressDialog("正在加载...");
		HttpUtils.httpPost(MyHelpActivity.this, "http://app.emergency.example/YJGL/app/getMyHelpList.do", paramsMap, new StringCallBack.HttpCallBack() {

			@Override
			public void httpfalse(String result) {
				Log.i("Emergency", "getMyHelpList result = ERROR!!!!!");
				// Dismissed on failure as well as success, so the dialog does not stay up after a
				// failed request.
				dismissProgressDialog();
			}

			@Override
			public void httpSucc(String result, Object request) {
				dismissProgressDialog();
				Log.i("Emergency", "getMyHelpList result =" + result);
				try {
					JSONArray datas = new JSONArray(result);
					// An empty array leaves the previous rows on screen; otherwise HelpListMgr
					// turns the array into beans and the new list is shown.
					if (datas != null && datas.length() > 0) {
						helplist = new HelpListMgr(MyHelpActivity.this).getList(datas);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// A body that is not a JSON array is only printed, and the list stays as it
					// was.
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Sends the same parameters as requestDatas, with no progress dialog and no coordinate
	 * logging.
	 */
	private void autoRequestDatas() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String clientId = SPUtils.getString(MyHelpActivity.this, "clientId", "");
		float xAxis = SPUtils.getFloat(MyHelpActivity.this, "xAxis", 23.0f);
		float yAxis = SPUtils.getFloat(MyHelpActivity.this, "yAxis", 113.0f);
		paramsMap.put("clientId", clientId);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));
		paramsMap.put("pageNum", String.valueOf(1));
		paramsMap.put("pageSize", String.valueOf(10));
		HttpUtils.httpPost(MyHelpActivity.this, "http://app.emergency.example/YJGL/app/getMyHelpList.do", paramsMap, new StringCallBack.HttpCallBack() {

			@Override
			public void httpfalse(String result) {
				Log.i("Emergency", "getMyHelpList result = ERROR!!!!!");
			}

			@Override
			public void httpSucc(String result, Object request) {
				Log.i("Emergency", "getMyHelpList result =" + result);

					JSONArray datas;
					try {
						datas = new JSONArray(result);
						// Unlike requestDatas, this replaces the list whatever the array's length,
						// so what an empty array shows depends on HelpListMgr.
						helplist = new HelpListMgr(MyHelpActivity.this).getList(datas);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}

			}

		});
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the field on each call, so calling notifyDataSetChanged after the field is
			// reassigned is enough to show the new data.
			return helplist.size();
		}

		@Override
		public HelpItemBean getItem(int position) {
			return helplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are inflated and looked up only for a new row; recycled rows get their cached
			// ViewHolder back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyHelpActivity.this).inflate(
						R.layout.tab1_list_cell, null);
				viewHolder.ivHeadPortrait = (ImageView) convertView
						.findViewById(R.id.iv_head_portrait);
				viewHolder.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.tvDistance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.tvUnread = (TextView) convertView
						.findViewById(R.id.tvUnread);
				viewHolder.btnLoc = (Button) convertView.findViewById(R.id.btnLoc);
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HelpItemBean helpItem = getItem(position);
			// Resets a recycled row's image before Glide loads, so the previous row's portrait
			// does not linger.
			viewHolder.ivHeadPortrait.setImageResource(R.drawable.default_head);
			viewHolder.tvUsername.setText(helpItem.getPublisher_xm());
			viewHolder.tvContent.setText(helpItem.getTitle());
			viewHolder.tvDistance.setText("直线距离"+helpItem.getDistance());
			viewHolder.tvTime.setText(helpItem.getPubtime());
			int countUnread = helpItem.getCount_unread();
			// Both branches are needed because recycled rows keep their old visibility; a count of
			// 3 shows the badge with "3", and a count of 0 hides it.
			if (countUnread == 0) {
				viewHolder.tvUnread.setVisibility(View.GONE);
			} else {
				viewHolder.tvUnread.setVisibility(View.VISIBLE);
				viewHolder.tvUnread.setText(String.valueOf(countUnread));
			}
			// Copied into finals at bind time, and the listener is replaced on every bind, so a
			// recycled button opens this row's location. Xaxis is passed as latitude and Yaxis as
			// longitude.
			final String latitude = String.valueOf(helpItem.getXaxis());
			final String longitude = String.valueOf(helpItem.getYaxis());
			final String title = helpItem.getTitle();
			viewHolder.btnLoc.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyHelpActivity.this, ShowLocationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("latitude", latitude);
					bundle.putString("longitude", longitude);
					bundle.putString("type", "help");
					bundle.putString("title", title);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
				
			});
			// The portrait path is appended to the server base with no separator added.
			String imageUrl = "http://app.emergency.example/YJGL" + helpItem.getPortrait();
			Glide.with(MyHelpActivity.this)
			.load(imageUrl)
			.centerCrop()
			.crossFade()
			.placeholder(R.drawable.default_head)
			.into(viewHolder.ivHeadPortrait);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView ivHeadPortrait;
		TextView tvUsername;
		TextView tvContent;
		TextView tvDistance;
		TextView tvTime;
		Button btnReply;
		Button btnLoc;
		TextView tvUnread;
	}

	@Override
	public void onStart() {
		// The fetch starts before super.onStart. Because onStart follows onCreate, the first
		// launch sends two requests, one from each method.
		autoRequestDatas();
		super.onStart();
	}

}
