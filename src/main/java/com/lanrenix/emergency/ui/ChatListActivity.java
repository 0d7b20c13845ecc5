/*
 * Shows one help request with its text and first image, the helpers who answered it, and a reply
 * thread, switching between the helper list and the thread from the title bar's right button.
 * onCreate reads the intent extras, builds the two adapters and views, then posts three requests
 * whose callbacks fill helperlist, replyList and the request details; onStart refreshes the helper
 * list each time the screen becomes visible. Replies are appended to replyList before they are
 * posted and removed again if the post fails. A photo reply runs camera, then compression, upload
 * and a reply carrying the uploaded paths, with photoPath kept across re-creation.
 */
package com.lanrenix.emergency.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.constants.C;
import com.lanrenix.emergency.mgr.HelpInfoMgr;
import com.lanrenix.emergency.mgr.HelperListMgr;
import com.lanrenix.emergency.mgr.RegResultMgr;
import com.lanrenix.emergency.mgr.ReplyListMgr;
import com.lanrenix.emergency.mgr.UploadResultMgr;
import com.lanrenix.emergency.model.HelpInfoBean;
import com.lanrenix.emergency.model.HelperItemBean;
import com.lanrenix.emergency.model.RegResultBean;
import com.lanrenix.emergency.model.ReplyItemBean;
import com.lanrenix.emergency.model.UploadResultBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.BitmapUtil;
import com.lanrenix.emergency.utils.DateUtil;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListActivity extends BaseActivity {

	/**
	 * Id of the help request, read from the "id" extra; every request this screen sends is keyed
	 * by it.
	 */
	private String helpId;
	private String title;
	/**
	 * Replaced wholesale by each helper-list response, so MyAdapter always reads this field rather
	 * than holding its own copy.
	 */
	private List<HelperItemBean> helperlist;
	/**
	 * Filled by requestAllReply and grown or shrunk by sendReply; ChatAdapter renders it directly,
	 * so each change must be followed by notifyDataSetChanged.
	 */
	private List<ReplyItemBean> replyList;
	private LinearLayout llChat; 
	private LinearLayout llHelpList; 
	private MyAdapter adapter;
	private TextView tvTitle;
	private TextView tvHelpTitle;
	private TextView tvHelpContent;
	private ImageView ivImage;
	private ChatAdapter chatAdapter;
	private Button btnRight;
	private ListView listView;
	private ListView chatlistView;
	private Button btnReply;
	private EditText etReply;
    private String replyListUrl;
	private String replyForUrl;
    /**
     * Replyer the next reply is addressed to: a tap on a left portrait sets it, sendReply adds it
     * as the "helper" parameter when non-null, and a text send clears it; location and image sends
     * leave it set.
     */
    private String helper;
    /**
     * Parameter name under which helpId is sent to both the reply-list and the reply endpoints.
     */
    private String keyId;
    private Button btnSendImg;
    private Button btnSendLoc;
    /**
     * File the camera writes into; null until a photo is started, and saved in onSaveInstanceState
     * so the result can still be found if the activity is re-created.
     */
    private String photoPath = null;
    private File file = null;
    
    
    /**
     * Views of one helper row; a fresh one is built per row because getView inflates a new cell
     * each call.
     */
    class ViewHolder {
		Button btnLoc;
		Button btnReply;
		ImageView ivHeadPortrait;
		TextView tvUsername;
		TextView tvContent;
		TextView tvDistance;
		TextView tvUnread;
		TextView tvTime;
	}
    
    /**
     * Views of one reply row, holding both the left (incoming) and right (outgoing) bubbles, which
     * getView shows or hides by reply type.
     */
    class ChatViewHolder {
    	public LinearLayout mLlChatLeft;
    	public LinearLayout mLlChatRight;
    	public TextView     mTvFrom;
    	public TextView     mTvTo;
    	public TextView 	 mTvNameLeft;
    	public TextView 	 mTvNameRight;
    	public ImageView    mIvFrom;
    	public ImageView    mIvTo;
    	public ImageView mIvLefPortrait;
    	public ImageView mIvRightPortrait;
    	public LinearLayout mLlBigChatLeft;
    	public LinearLayout mLlBigChatRight;
    	public LinearLayout llFromLoc;
    	public LinearLayout llToLoc;
    	public TextView tvFromAddName;
    	public TextView tvFromAddress;
    	public ImageView ivFromLoc;
    	public TextView tvToAddName;
    	public TextView tvToAddress;
    	public ImageView ivToLoc;

	}
    
    /**
     * Adapter over helperlist for the helper list view.
     */
    class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return helperlist.size();
		}

		@Override
		public HelperItemBean getItem(int position) {
			return helperlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is ignored, so every row is set
			// up from scratch here.
			View cellView = LayoutInflater.from(ChatListActivity.this).inflate(R.layout.tab1_list_cell, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.ivHeadPortrait = (ImageView) cellView.findViewById(R.id.iv_head_portrait);
			viewHolder.tvUsername = (TextView) cellView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) cellView.findViewById(R.id.tv_content);
			viewHolder.tvDistance = (TextView) cellView.findViewById(R.id.tv_distance);
			viewHolder.tvUnread = (TextView) cellView.findViewById(R.id.tvUnread);
			viewHolder.tvTime = (TextView) cellView.findViewById(R.id.tv_time);
			viewHolder.btnLoc = (Button) cellView.findViewById(R.id.btnLoc);
			final HelperItemBean helperItem = getItem(position);
			viewHolder.ivHeadPortrait.setImageResource(R.drawable.default_head);
			viewHolder.tvUsername.setText(helperItem.getReplyer_xm());
			viewHolder.tvContent.setText(helperItem.getLast_reply());
			viewHolder.tvDistance.setText(helperItem.getDistance());
			//未读数目
			viewHolder.tvTime.setVisibility(View.GONE);
			int countUnread = helperItem.getCount_unread();
			// The unread badge appears only for a nonzero count; a count of 3, for example, shows
			// the text "3".
			if (countUnread == 0) {
				viewHolder.tvUnread.setVisibility(View.GONE);
			} else {
				viewHolder.tvUnread.setVisibility(View.VISIBLE);
				viewHolder.tvUnread.setText(String.valueOf(countUnread));
			}
			// Xaxis is passed on as latitude and Yaxis as longitude, both as strings, to the map
			// screen.
			final String latitude = String.valueOf(helperItem.getXaxis());
			final String longitude = String.valueOf(helperItem.getYaxis());
			viewHolder.btnLoc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatListActivity.this, ShowLocationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("latitude", latitude);
					bundle.putString("longitude", longitude);
					bundle.putString("type", "help");
					bundle.putString("title", title);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			// Portrait values are relative paths joined to the server base before Glide loads
			// them; the default head shows until the load ends.
			String imageUrl = "http://app.emergency-host.example/YJGL" + helperItem.getPortrait();
			Glide.with(ChatListActivity.this).load(imageUrl).centerCrop().crossFade().placeholder(R.drawable.default_head).into(viewHolder.ivHeadPortrait);
			return cellView;
		}
	} 
    
    /**
     * Adapter over replyList that draws incoming replies on the left and the user's own replies on
     * the right.
     */
    class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replyList.size();
		}

		@Override
		public ReplyItemBean getItem(int position) {
			return replyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({"ViewHolder", "NewApi"})
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cellView = LayoutInflater.from(ChatListActivity.this).inflate(R.layout.chat_list_cell, null);
			ChatViewHolder holder = new ChatViewHolder();
			holder.mIvLefPortrait= (ImageView) cellView.findViewById(R.id.ivLefPortrait);
			holder.mLlChatLeft = (LinearLayout) cellView.findViewById(R.id.llChatLeft);
			holder.mTvFrom = (TextView) cellView.findViewById(R.id.tvFrom);
			holder.mIvFrom = (ImageView) cellView.findViewById(R.id.ivFrom);
			holder.mLlChatRight = (LinearLayout) cellView.findViewById(R.id.llChatRight);
			holder.mTvTo = (TextView) cellView.findViewById(R.id.tvTo);
			holder.mIvTo = (ImageView) cellView.findViewById(R.id.ivTo);
			holder.mIvRightPortrait= (ImageView) cellView.findViewById(R.id.ivRightPortrait);
			holder.mLlBigChatLeft = (LinearLayout) cellView.findViewById(R.id.llBigChatLeft);
			holder.mTvNameLeft  = (TextView) cellView.findViewById(R.id.tvNameLeft);
			holder.mLlBigChatRight = (LinearLayout) cellView.findViewById(R.id.llBigChatRight);
			holder.mTvNameRight  = (TextView) cellView.findViewById(R.id.tvNameRight);
			holder.llFromLoc = (LinearLayout) cellView.findViewById(R.id.llFromLoc);
			holder.llToLoc = (LinearLayout) cellView.findViewById(R.id.llToLoc);
			holder.tvFromAddName = (TextView) cellView.findViewById(R.id.tvFromAddName);
			holder.tvFromAddress = (TextView) cellView.findViewById(R.id.tvFromAddress);
			holder.ivFromLoc = (ImageView) cellView.findViewById(R.id.ivFromLoc);
			holder.tvToAddName = (TextView) cellView.findViewById(R.id.tvToAddName);
			holder.tvToAddress = (TextView) cellView.findViewById(R.id.tvToAddress);
			holder.ivToLoc = (ImageView) cellView.findViewById(R.id.ivToLoc);
			final ReplyItemBean replyItemBean = getItem(position);
			String replyerName = replyItemBean.getHfzxm();
			String replyTime = replyItemBean.getReplytime();
			String type = replyItemBean.getType();
			// Content is chosen in a fixed order on both sides: a non-empty location wins over
			// images, and images win over plain text.
			if(type.equals(C.Type.CHAT_FROM)) {
				holder.mLlBigChatRight.setVisibility(View.GONE);
				holder.mIvRightPortrait.setVisibility(View.INVISIBLE);
				holder.mLlBigChatLeft.setVisibility(View.VISIBLE);
				holder.mIvLefPortrait.setVisibility(View.VISIBLE);
				holder.mTvNameLeft.setText(replyerName + "-" + replyTime);
				String location  = replyItemBean.getLocation();
				List<String> imageList = replyItemBean.getImagelist();
				if (!TextUtils.isEmpty(location)) {
					try {
						// The location is a JSON string with name, address, latitude and
						// longitude; if any key is missing getString throws, and the row keeps the
						// inflated layout's visibility for these views.
						JSONObject objLoc = new JSONObject(location);
						String name = objLoc.getString("name");
						String address = objLoc.getString("address");
						String latitude = objLoc.getString("latitude");
						String longitude  = objLoc.getString("longitude");
						holder.llFromLoc.setVisibility(View.VISIBLE);
						holder.mTvFrom.setVisibility(View.GONE);
						holder.tvFromAddName.setText(name);
						holder.tvFromAddress.setText(address);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (imageList != null && imageList.size() > 0) {
					// Only the first image is shown in the bubble.
					String imageUrl = "http://app.emergency-host.example/YJGL" + imageList.get(0);
					Glide.with(ChatListActivity.this)
										.load(imageUrl)
										.centerCrop().crossFade()
										.placeholder(R.drawable.photo)
										.into(holder.mIvFrom);
					holder.mIvFrom.setVisibility(View.VISIBLE);
					holder.mTvFrom.setVisibility(View.GONE);
				 } else {
					 holder.mIvFrom.setVisibility(View.GONE);
					 holder.mTvFrom.setVisibility(View.VISIBLE);
					 String content = replyItemBean.getContent();
					 // An empty text reply hides the text view, so the bubble shows only the name
					 // and time line.
					 if(content!=null && !TextUtils.isEmpty(content)) {
						 holder.mTvFrom.setText(replyItemBean.getContent());
						 holder.mTvFrom.setVisibility(View.VISIBLE);
					 } else {
						 holder.mTvFrom.setVisibility(View.GONE);
					 }
				 }
				String portaitUrl = "http://app.emergency-host.example/YJGL" + replyItemBean.getPortrait();
				Glide.with(ChatListActivity.this).load(portaitUrl).centerCrop().crossFade().placeholder(R.drawable.default_head).into(holder.mIvLefPortrait);
			} else if(type.equals(C.Type.CHAT_TO)) {
				holder.mLlBigChatRight.setVisibility(View.VISIBLE);
				holder.mIvRightPortrait.setVisibility(View.VISIBLE);
				holder.mLlBigChatLeft.setVisibility(View.GONE);
				holder.mIvLefPortrait.setVisibility(View.INVISIBLE);
				holder.mIvRightPortrait.setImageResource(R.drawable.default_head);
				holder.mTvNameRight.setText(replyerName + "-" + replyTime);
				List<String> imageList = replyItemBean.getImagelist();
				String location  = replyItemBean.getLocation();
				if (!TextUtils.isEmpty(location)) {
					try {
						JSONObject objLoc = new JSONObject(location);
						String name = objLoc.getString("name");
						String address = objLoc.getString("address");
						String latitude = objLoc.getString("latitude");
						String longitude  = objLoc.getString("longitude");
						holder.llToLoc.setVisibility(View.VISIBLE);
						holder.mTvTo.setVisibility(View.GONE);
						holder.tvToAddName.setText(name);
						holder.tvToAddress.setText(address);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (imageList != null && imageList.size() > 0) {
					//本地图片
					if (TextUtils.isEmpty(replyItemBean.getId())) {
						//local
						 String imageUrl = imageList.get(0);
						 Bitmap bm = BitmapUtil.getBitmap(imageUrl);
						 Drawable d = BitmapUtil.bitmapToDrawble(bm, ChatListActivity.this.mContext);
						 holder.mIvTo.setBackground(d);
					 } else {
						String imageUrl = "http://app.emergency-host.example/YJGL" + imageList.get(0);
						Glide.with(ChatListActivity.this)
											.load(imageUrl)
											.centerCrop().crossFade()
											.placeholder(R.drawable.photo)
											.into(holder.mIvTo);
						
					 }
					holder.mIvTo.setVisibility(View.VISIBLE);
					holder.mTvTo.setVisibility(View.GONE);
				 } else {
					 holder.mIvTo.setVisibility(View.GONE);
					 holder.mTvTo.setVisibility(View.VISIBLE);
					 String content = replyItemBean.getContent();
					 if(content!=null && !TextUtils.isEmpty(content)) {
						 holder.mTvTo.setText(replyItemBean.getContent());
						 holder.mTvTo.setVisibility(View.VISIBLE);
					 } else {
						 holder.mTvTo.setVisibility(View.GONE);
					 }
				 }
				String portaitUrl = "http://app.emergency-host.example/YJGL" + replyItemBean.getPortrait();
				// Locally built replies take their portrait from preferences, which may be null;
				// then the default head is shown instead of loading a URL ending in "null".
				if (replyItemBean.getPortrait() != null) {
					Glide.with(ChatListActivity.this).load(portaitUrl).centerCrop().crossFade().placeholder(R.drawable.default_head).into(holder.mIvRightPortrait);					
				} else {
					holder.mIvRightPortrait.setImageResource(R.drawable.default_head);
				}
			}
			//头像点击
			holder.mIvLefPortrait.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a helper's portrait addresses the next reply to that helper and
					// prefills the box with "@" and the helper's name; the prefix becomes part of
					// the sent text.
					ChatListActivity.this.helper = replyItemBean.getReplyer();  
				    ChatListActivity.this.etReply.setText("@" + replyItemBean.getReplyer_xm());
				}
			});
			// 头像长按
			holder.mIvLefPortrait.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A long press opens the one-to-one chat with that replyer for the same help
					// request, consuming the event so the tap listener does not also fire.
					Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", helpId); //helpId
					bundle.putString("title", replyItemBean.getReplyer_xm());
					bundle.putString("helper", replyItemBean.getReplyer());
					bundle.putString("type", "help");
					intent.putExtras(bundle);
					startActivity(intent);
					return true;
				}
			});
			
			return cellView;
		}
	} 

	/**
	 * The initialisation order matters: initData creates the lists and adapters that initView
	 * attaches, and both must exist before the request callbacks touch them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		initData();
		initView();
		// Because onStart also runs after onCreate, the helper list is fetched both here and by
		// autoRequestDatas when the screen first opens.
		requestDatas();
		requestHelpInfo();
		requestAllReply();
		// The camera's file, kept in case the screen was re-created while the camera was open
		if (savedInstanceState != null && savedInstanceState.getString("photoPath") != null) {
			photoPath = savedInstanceState.getString("photoPath");
			file = new File(photoPath);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	private void initData() {
		// The launching intent must carry extras with "id" and "title"; "helper" is optional and
		// read later by requestAllReply.
		helpId = getIntent().getExtras().getString("id");
		helperlist = new ArrayList<HelperItemBean>();
		replyList = new ArrayList<ReplyItemBean>();
		adapter = new MyAdapter();
		chatAdapter = new ChatAdapter();
		// Both URLs are fixed here and the help id key is "helpId", so requestAllReply and
		// sendReply build their parameters the same way.
		replyListUrl = "http://app.emergency-host.example/YJGL/app/getAllHelpReplyList.do";
		replyForUrl = "http://app.emergency-host.example/YJGL/app/replyForHelp.do";
		keyId = "helpId";
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvHelpTitle = (TextView) findViewById(R.id.tv_title);
		tvHelpContent = (TextView) findViewById(R.id.tv_content);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		btnRight = (Button) findViewById(R.id.btn_right);
		llChat = (LinearLayout) findViewById(R.id.llchat);
		llHelpList = (LinearLayout) findViewById(R.id.llhelplist);
		title = getIntent().getExtras().getString("title");
		// The title bar always reads as the helper list label, while the help request's own title
		// goes into the content header.
		tvTitle.setText("帮助者列表");
		tvHelpTitle.setText(title);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		// Tapping a helper opens the one-to-one chat for this request with that helper, passing
		// the same extras as the portrait long-press.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adv, View v, int position, long id) {
				HelperItemBean helperItem = helperlist.get(position);
				Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", helpId);
				bundle.putString("title", helperItem.getReplyer_xm());
				bundle.putString("helper", helperItem.getReplyer());
				bundle.putString("type", "help");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// The activity itself handles clicks for the right button and the three send buttons;
		// onClick dispatches on view id.
		btnRight.setOnClickListener(this);
		chatlistView = (ListView) findViewById(R.id.lv_reply);
		chatlistView.setAdapter(chatAdapter);
		chatlistView.setSelection(130);
		btnReply = (Button) findViewById(R.id.btn_reply);
		etReply = (EditText) findViewById(R.id.et_reply);
		btnSendImg = (Button) findViewById(R.id.btnSendImg);
		btnSendLoc = (Button) findViewById(R.id.btnSendLoc);
		
		btnReply.setOnClickListener(this);
		btnSendImg.setOnClickListener(this);
		btnSendLoc.setOnClickListener(this);
		// Only replies with a location open the map screen; rows without one, or with location
		// JSON missing a key, do nothing.
		chatlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adv, View v, int position, long id) {
				Intent intent = new Intent(ChatListActivity.this, ShowLocationActivity.class);
				Bundle bundle = new Bundle();
				ReplyItemBean replyItemBean = replyList.get(position);
				String location  = replyItemBean.getLocation();
				if (!TextUtils.isEmpty(location)) {
					try {
						JSONObject objLoc = new JSONObject(location);
						String name = objLoc.getString("name");
						String address = objLoc.getString("address");
						String latitude = objLoc.getString("latitude");
						String longitude  = objLoc.getString("longitude");
						bundle.putString("name", name);
						bundle.putString("address", address);
						bundle.putString("latitude", latitude);
						bundle.putString("longitude", longitude);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	 
	/**获取紧急求助信息
	 */
	private void requestHelpInfo() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String clientId = SPUtils.getString(getApplicationContext(), "clientId", "");
		// When no position is stored, fixed fallback values of 23.00 and 113.00 are sent instead.
		float xAxis = SPUtils.getFloat(this, "xAxis", (float) 23.00);
		float yAxis = SPUtils.getFloat(this, "yAxis", (float) 113.00);
		Log.i("Emergency", "ChatList xAxis=" + xAxis);
		Log.i("Emergency", "ChatList yAxis=" + yAxis);
		paramsMap.put("id", helpId);
		paramsMap.put("clientId", clientId);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));
		Log.i("Emergency", "ChatList helpId=" + helpId);
		Log.i("Emergency", "ChatList clientId=" + clientId);

		HttpUtils.httpPost(this, "http://app.emergency-host.example/YJGL/app/getHelpInfo.do", paramsMap, new StringCallBack.HttpCallBack() {
			
			@Override
			public void httpfalse(String result) {
				Log.e("Emergency", "getHelpInfo result = ERROR!!!!!");
				
			}
			
			@Override
			public void httpSucc(String result, Object object) {
				Log.i("Emergency", "getHelpInfo result =" + result);
				
				try {
					JSONObject obj = new JSONObject(result);
					HelpInfoBean helpInfo = new HelpInfoMgr(ChatListActivity.this).getModel(obj);
					// Fills the request's text and, when the request has images, shows the first
					// one; with no images the image view keeps its layout visibility.
					tvHelpContent.setText(helpInfo.getContent());
					List<String> imageList = helpInfo.getImagelist();
					if (imageList != null && imageList.size() > 0) {
						ivImage.setVisibility(View.VISIBLE);
						String imageUrl = "http://app.emergency-host.example/YJGL" + imageList.get(0);
						Glide.with(ChatListActivity.this).load(imageUrl).centerCrop().crossFade().placeholder(R.drawable.photo).into(ivImage);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}); 
		
	}

	//帮助者列表
	private void requestDatas() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String clientId = SPUtils.getString(getApplicationContext(), "clientId", "");
		paramsMap.put("helpId", helpId);
		paramsMap.put("clientId", clientId);
		HttpUtils.httpPost(this, "http://app.emergency-host.example/YJGL/app/getHelperList.do", paramsMap, new StringCallBack.HttpCallBack() {
			
			@Override
			public void httpfalse(String result) {
				Log.e("Emergency", "getHelperList result = ERROR!!!!!");
				
			}
			
			@Override
			public void httpSucc(String result, Object object) {
				Log.i("Emergency", "getHelperList result =" + result);
				
				try {
					JSONArray array = new JSONArray(result);
					// The parsed list replaces helperlist before the adapter is notified, since
					// MyAdapter reads the field on every call.
					helperlist = new HelperListMgr(ChatListActivity.this).getList(array);
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
			
	}
	
	/**
	 * Same request and handling as requestDatas, except that a failure is logged at info level; it
	 * is called from onStart so the list refreshes whenever the screen returns to view.
	 */
	private void autoRequestDatas() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String clientId = SPUtils.getString(getApplicationContext(), "clientId", "");
		paramsMap.put("helpId", helpId);
		paramsMap.put("clientId", clientId);
		HttpUtils.httpPost(this, "http://app.emergency-host.example/YJGL/app/getHelperList.do", paramsMap, new StringCallBack.HttpCallBack() {
			
			@Override
			public void httpfalse(String result) {
				Log.i("Emergency", "getHelperList result = ERROR!!!!!");
				
			}
			
			@Override
			public void httpSucc(String result, Object object) {
				Log.i("Emergency", "getHelperList result =" + result);
				
				try {
					JSONArray array = new JSONArray(result);
					helperlist = new HelperListMgr(ChatListActivity.this).getList(array);
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

    /**
     * Loads the whole reply thread for this request, narrowed to one helper when the launching
     * intent carried a "helper" extra; this local value is separate from the helper field used
     * when sending.
     */
    private void requestAllReply() {
    	Map<String, String> paramsMap = new HashMap<String, String>();
	    String helper = getIntent().getExtras().getString("helper"); 
		String clientId = SPUtils.getString(getApplicationContext(), "clientId", "");
		paramsMap.put(keyId, helpId);
		paramsMap.put("clientId", clientId);
		if (helper != null) {
			paramsMap.put("helper", helper);
			Log.i("Emergency", "getHelpReplyList helper =" + helper);
		}
		Log.i("Emergency", "getHelpReplyList helpId =" + helpId);
		Log.i("Emergency", "getHelpReplyList clientId =" + clientId);
		Log.i("Emergency", "getHelpReplyList replyListUrl =" + replyListUrl);
		// The progress dialog is dismissed in both callbacks, and before parsing on success, so a
		// malformed response still closes it.
		showProgressDialog("正在加载...");
		HttpUtils.httpPost(this, replyListUrl, paramsMap, new StringCallBack.HttpCallBack() {
			
			@Override
			public void httpfalse(String result) {
				Log.e("Emergency", "getHelpReplyList result = ERROR!!!!!");
				dismissProgressDialog();
			}
			
			@Override
			public void httpSucc(String result, Object object) {
				dismissProgressDialog();
				Log.i("Emergency", "getHelpReplyList result =" + result);
				
				try {
					JSONArray array = new JSONArray(result);
					replyList = new ReplyListMgr(ChatListActivity.this).getList(array);
					chatAdapter.notifyDataSetChanged();
					// Scrolls to the newest reply; for a list of 12 replies that is position 11.
					chatlistView.setSelection(replyList.size() - 1);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
			
	}
    
    /**
     * Runs every time the activity becomes visible, including on return from a one-to-one chat, so
     * unread counts and last replies stay current.
     */
    @Override
    protected void onStart() {
    	// 自动更新
    	autoRequestDatas();
    	super.onStart();
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_right:
				// Toggles between the thread and the helper list; if neither is visible the click
				// changes nothing.
				if (llChat.getVisibility() == View.VISIBLE) {
					llChat.setVisibility(View.GONE);
					llHelpList.setVisibility(View.VISIBLE);

				} else if (llHelpList.getVisibility() == View.VISIBLE) {
					llHelpList.setVisibility(View.GONE);
					llChat.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.btn_reply:
				String replyContent = etReply.getText().toString();
				// Blank text is rejected with a toast before anything is added to the thread.
				if(TextUtils.isEmpty(replyContent)) {
					showToast("请输入回复内容");
					return;
				}
				sendReply("content", replyContent);
				// The box and the addressed helper are cleared straight after the reply is queued,
				// not after the server answers.
				etReply.setText("");
				helper = null;
				break;
			case R.id.btnSendLoc:
				//发送自己的地址
				Intent intent = new Intent(this,SendLocationActivity.class);
				startActivityForResult(intent,C.Code.REQUEST_CODE_SEND_LOCACTION);
				
			break;
			case R.id.btnSendImg:
				//拍照发送
				photoPath = C.dir.CACHE_IMAGE_PATH + "reply" + System.currentTimeMillis() + ".jpg";
				file = new File(photoPath);
				file.getParentFile().mkdirs();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size image into this file instead of returning it in
				// the result intent, which is why onActivityResult reads photoPath rather than
				// data.
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(camera, C.Code.REQUEST_CODE_CAPTURE_CAMEIA);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed camera or location pick sends nothing; the result intent is only
		// read after this check.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == C.Code.REQUEST_CODE_CAPTURE_CAMEIA) {
			// The captured file is compressed in place at photoPath before upload, so the uploaded
			// file and the local bubble image are the same file.
			BitmapUtil.compressBitmap(photoPath);
			sendReplyPhoto();
		} else if (requestCode == C.Code.REQUEST_CODE_SEND_LOCACTION) {
			JSONObject objLoc = new JSONObject();
			try {
				// The picked location is re-packed into the JSON shape the reply renderer parses;
				// an extra missing from the result is left out of the object, because org.json
				// removes a key whose value is null.
				for (String key : new String[] {"latitude", "longitude", "name", "address"}) {
					objLoc.put(key, data.getStringExtra(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendReply("location", objLoc.toString());
		}
	}

	/**
	 * 上传照片，再以图片回复
	 */
	private void sendReplyPhoto() {
		// Only the single photo just taken is uploaded.
		ArrayList<String> imgPathList = new ArrayList<String>();
		imgPathList.add(photoPath);
		HttpUtils.uploadMutiFiles(this, "http://server.example/YJGL/app/upload.do", imgPathList, new StringCallBack.HttpCallBack() {
			
			@Override
			public void httpfalse(String result) {
				showToast("上传图片失败！");
			}
			
			@Override
			public void httpSucc(String result, Object object) {
				try {
					UploadResultBean uploadResult = new UploadResultMgr(ChatListActivity.this).getModel(new JSONObject(result));
					if (uploadResult.getCode().equals("1")) {
						// The upload must answer code "1"; its returned paths are then joined by
						// commas, so paths a.jpg and b.jpg become "a.jpg,b.jpg", and sent as the
						// imagePath reply.
						sendReply("imagePath", TextUtils.join(",", uploadResult.getPaths()));
					} else {
						showToast("图片回复失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
		
	/**
	* 回复帮助信息
	* @param key content, location 或 imagePath
	* @param content
	*/
	private void sendReply(final String key, final String content) {
		// The reply is shown at once as an outgoing message built from stored preferences, with a
		// fixed fallback name when none is stored.
		final ReplyItemBean replyItem = new ReplyItemBean();
		String portrait = SPUtils.getString(this,"portrait",null);
		String hfzxm = SPUtils.getString(this,"name","我");
		replyItem.setPortrait(portrait);
		replyItem.setContent(content);
		// For a location the JSON also goes into location so the bubble draws it as a place; for
		// an image the id is set empty and the image list points at the local photo, which selects
		// the local-file branch in ChatAdapter.
		if (key.equals("location")) {
			replyItem.setLocation(content);
		} else if (key.equals("imagePath")) {
			replyItem.setId("");
			replyItem.setImagelist(Arrays.asList(photoPath));
		}
		replyItem.setType(C.Type.CHAT_TO); 
		replyItem.setReplytime(DateUtil.getCurrentTodayTime());
		replyItem.setHfzxm(hfzxm);
		//发送前先加入本地消息
		replyList.add(replyItem);
		chatAdapter.notifyDataSetChanged();
		chatlistView.setSelection(replyList.size() - 1);
		Map<String, String> paramsMap = new HashMap<String, String>();
		String clientId = SPUtils.getString(getApplicationContext(), "clientId", "");
		paramsMap.put(keyId, helpId);
		float xAxis = SPUtils.getFloat(this, "xAxis", (float) 23.00);
		float yAxis = SPUtils.getFloat(this, "yAxis", (float) 113.00);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));
		paramsMap.put("clientId", clientId);
		if (helper != null) {
			paramsMap.put("helper", helper);
		}
		// The reply body goes under the caller's key, so each post carries one of content,
		// location or imagePath.
		paramsMap.put(key, content);
		Log.i("Emergency", "helpId = " + helpId);
		Log.i("Emergency", "clientId = " + clientId);
		Log.i("Emergency", "helper = " + helper);
		HttpUtils.httpPost(this, replyForUrl, paramsMap, new StringCallBack.HttpCallBack() {
			
			@Override
			public void httpfalse(String result) {
				Log.e("Emergency", "replyForHelp result = ERROR!!!!!");
				showToast("\"" + content + "\"回复失败！");
				// A network failure shows the failed text in a toast and removes the optimistic
				// entry from the thread.
				replyList.remove(replyItem);
				chatAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void httpSucc(String result, Object object) {
				Log.i("Emergency", "replyForHelp result =" + result);
				
				try {
					JSONObject obj = new JSONObject(result);
					RegResultBean regResult = new RegResultMgr(ChatListActivity.this).getModel(obj);
					// Any code other than "1" counts as failure and undoes the optimistic entry;
					// on success the local entry is kept as is and is not replaced with the
					// server's version.
					if (!regResult.getCode().equals("1")) {
						showToast("\"" + content + "\"回复失败！");
						//恢复listview的ui
						replyList.remove(replyItem);
						chatAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not valid JSON is treated like a rejected reply, so the
					// thread never keeps a message the server did not confirm.
					showToast("\"" + content + "\"回复失败！");
					replyList.remove(replyItem);
					chatAdapter.notifyDataSetChanged();
				}
				
			}
		});
	}
	
}
