/*
 * Shows a list of emergency records fetched from the server, with a keyword search and a camera
 * capture that hands the photo to an alarm-sending screen. onCreateView builds the views and
 * adapter, sets the list type from the fragment arguments, then calls requestDatas. Each request
 * callback replaces the shared emergencylist field and notifies Tab2Adapter, which reads that
 * field on every call. takePhoto stores photoPath and file, and onActivityResult reads them once
 * the camera returns.
 */
package com.lanrenix.emergency.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.constants.C;
import com.lanrenix.emergency.mgr.EmergencyListMgr;
import com.lanrenix.emergency.model.EmergencyItemBean;
import com.lanrenix.emergency.ui.ChatActivity;
import com.lanrenix.emergency.ui.EmergencyActivity;
import com.lanrenix.emergency.ui.SendAlarmActivity;
import com.lanrenix.emergency.ui.ShowLocationActivity;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.BitmapUtil;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Needs a host activity that extends BaseActivity, because the request methods cast getActivity()
 * to it to show and hide the progress dialog.
 */
public class Tab2Fragment extends Fragment implements View.OnClickListener {
	private LinearLayout llSearch;
	private ListView listView;
	private EditText etSearch;
	private Button btnGoEmergency;
	private Button btnSearch;
	private TextView tvTitle;
	
	/**
	 * Each successful response assigns a new list here rather than filling the old one. This works
	 * because the adapter and the item click listener both read the field at the moment they run.
	 */
	private List<EmergencyItemBean> emergencylist;
	private Tab2Adapter adapter;
	/**
	 * Sent as the "type" parameter by requestDatas and autoRequestDatas but not by requestSearch.
	 * If the arguments exist but hold no "type" key, Bundle.getString returns null and that null
	 * is sent.
	 */
	private String type;
	
	/**
	 * Set together with file in takePhoto and read back in onActivityResult, so both must survive
	 * until the camera returns.
	 */
	private String photoPath;
	private File file;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_tab2, null);
		
		btnGoEmergency = (Button)view.findViewById(R.id.btn_go_emergency);
		btnSearch = (Button)view.findViewById(R.id.btnSearch);
		etSearch = (EditText)view.findViewById(R.id.etSearch);
		llSearch = (LinearLayout)view.findViewById(R.id.llSearch);
		tvTitle = (TextView)view.findViewById(R.id.title);
		btnGoEmergency.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		llSearch.setVisibility(View.GONE);//大厅搜索
		btnGoEmergency.setVisibility(View.GONE);
		
		//加载消息列表
		emergencylist = new ArrayList<EmergencyItemBean>();
		listView = (ListView)view.findViewById(R.id.list_view);
		adapter = new Tab2Adapter();
		listView.setAdapter(adapter);
		// The position indexes the current emergencylist, so a tap reads whatever list the last
		// successful response stored. ChatActivity always receives "emergency" as its type,
		// whatever this fragment's own type is.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				EmergencyItemBean mEmergencyItemBean = emergencylist.get(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", mEmergencyItemBean.getId());
				bundle.putString("title", mEmergencyItemBean.getTitle());
				bundle.putString("content", mEmergencyItemBean.getContent());
				bundle.putString("type", "emergency");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		// Default used when the fragment has no arguments; it is set before the arguments are read
		// so they can override it.
		type = "family";
		
		// Must run before requestDatas below, so the first request already carries the title and
		// type given by the caller.
		Bundle bundle = getArguments();
		if(bundle != null){
			String chatTitle = bundle.getString("title");
			tvTitle.setText(chatTitle);
			type = bundle.getString("type");
			Log.i("Emergency", "Tab2Fragment onCreateView type="+type);
		}
		requestDatas();
		return view;
	}
	
	/**
	 * Sends the same request as requestDatas but without the progress dialog. A bad response is
	 * only logged, so the list on screen keeps its old rows.
	 */
	private void autoRequestDatas(){
		Map<String, String> paramsMap = new HashMap<>();
		
		String clientId = SPUtils.getString(getActivity(), "clientId", "");
		// 23 and 113 are the fallbacks when no coordinate is stored. The float is sent through
		// String.valueOf, so a stored 23 goes out as "23.0".
		float xAxis = SPUtils.getFloat(getActivity(), "xAxis", 23);
		float yAxis = SPUtils.getFloat(getActivity(), "yAxis", 113);
		
		Log.i("Emergency", "Tab2Fragment xAxis="+xAxis);
		Log.i("Emergency", "Tab2Fragment yAxis="+yAxis);
		
		paramsMap.put("clientId", clientId);
		paramsMap.put("type", type);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));
		// Every request in this class asks for the first page of 10 records; no later page is
		// requested.
		paramsMap.put("pageNum", String.valueOf(1));
		paramsMap.put("pageSize", String.valueOf(10));

		Log.i("Emergency", "Tab2Fragment autoRequest type="+type);
		HttpUtils.httpPost(getActivity(), "http://api.example/YJGL/app/getEmergencyList.do", paramsMap, new StringCallBack.HttpCallBack() {
			
			@Override
			public void httpfalse(String result) {
				Log.i("Emergency", "getEmergencyList result = ERROR!!!!!");
			}
			
			@Override
			public void httpSucc(String result, Object request) {
				// Returns early if the fragment was detached before the response arrived, since
				// the code below needs an activity.
				if (getActivity() == null) return;
				Log.i("Emergency", "getEmergencyList result ="+ result);
				
				JSONArray array;
				try {
					array = new JSONArray(result);
					EmergencyListMgr mEmergencyListMgr = new EmergencyListMgr(getActivity());
					// The parsed list replaces the field before notifyDataSetChanged, so the
					// adapter's next getCount sees the new size.
					emergencylist = mEmergencyListMgr.getList(array);
					
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Used for the first load from onCreateView; the same parameters as autoRequestDatas, with a
	 * progress dialog shown around the call.
	 */
	private void requestDatas() {
		Map<String, String> paramsMap = new HashMap<>();
		
		String clientId = SPUtils.getString(getActivity(), "clientId", "");
		float xAxis = SPUtils.getFloat(getActivity(), "xAxis", 23);
		float yAxis = SPUtils.getFloat(getActivity(), "yAxis", 113);
		
		Log.i("Emergency", "Tab2Fragment xAxis="+xAxis);
		Log.i("Emergency", "Tab2Fragment yAxis="+yAxis);
		
		paramsMap.put("clientId", clientId);
		paramsMap.put("type", type);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));
		paramsMap.put("pageNum", String.valueOf(1));
		paramsMap.put("pageSize", String.valueOf(10));

		Log.i("Emergency", "Tab2Fragment requestDatas type="+type);
		((BaseActivity)getActivity()).dismissProgressDialog();
		((BaseActivity)getActivity()).showProgressDialog("正在加载...");
		HttpUtils.httpPost(getActivity(), "http://api.example/YJGL/app/getEmergencyList.do", paramsMap, new StringCallBack.HttpCallBack() {
			
			@Override
			public void httpfalse(String result) {
				// On failure only the dialog is closed; emergencylist keeps its previous contents
				// and no message is shown.
				if (getActivity() == null) return;
				Log.i("Emergency", "getEmergencyList result = ERROR!!!!!");
				((BaseActivity)getActivity()).dismissProgressDialog();
			}
			
			@Override
			public void httpSucc(String result, Object request) {
				if (getActivity() == null) return;
				((BaseActivity)getActivity()).dismissProgressDialog();
				Log.i("Emergency", "getEmergencyList result ="+ result);
				
				JSONArray array;
				try {
					// If the body is not a JSON array, the JSONException path leaves the old list
					// in place and shows a connection-failure toast.
					array = new JSONArray(result);
					EmergencyListMgr mEmergencyListMgr = new EmergencyListMgr(getActivity());
					emergencylist = mEmergencyListMgr.getList(array);
					
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "获取失败,连接服务器失败", Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	
	/**
	 * Calls the same endpoint as requestDatas but replaces the "type" parameter with "keyword".
	 * The results replace the whole list rather than being filtered from it.
	 */
	private void requestSearch(String key) {
		Map<String, String> paramsMap = new HashMap<>();
		
		String clientId = SPUtils.getString(getActivity(), "clientId", "");
		float xAxis = SPUtils.getFloat(getActivity(), "xAxis", 23);
		float yAxis = SPUtils.getFloat(getActivity(), "yAxis", 113);
		
		Log.i("Emergency", "Tab2Fragment xAxis="+xAxis);
		Log.i("Emergency", "Tab2Fragment yAxis="+yAxis);
		
		paramsMap.put("clientId", clientId);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));
		paramsMap.put("pageNum", String.valueOf(1));
		paramsMap.put("pageSize", String.valueOf(10));
		paramsMap.put("keyword", key);

		((BaseActivity)getActivity()).dismissProgressDialog();
		((BaseActivity)getActivity()).showProgressDialog("正在加载...");
		HttpUtils.httpPost(getActivity(), "http://api.example/YJGL/app/getEmergencyList.do", paramsMap, new StringCallBack.HttpCallBack() {
			
			@Override
			public void httpfalse(String result) {
				if (getActivity() == null) return;
				Log.i("Emergency", "getEmergencyList result = ERROR!!!!!");
				((BaseActivity)getActivity()).dismissProgressDialog();
			}
			
			@Override
			public void httpSucc(String result, Object request) {
				if (getActivity() == null) return;
				((BaseActivity)getActivity()).dismissProgressDialog();
				Log.i("Emergency", "getEmergencyList result ="+ result);
				
				JSONArray array;
				try {
					array = new JSONArray(result);
					EmergencyListMgr mEmergencyListMgr = new EmergencyListMgr(getActivity());
					emergencylist = mEmergencyListMgr.getList(array);
					
					adapter.notifyDataSetChanged();
					// Checked after the notify, so an empty result first clears the rows on screen
					// and then shows the no-results toast.
					if(emergencylist.size() == 0){
						Toast.makeText(getActivity(), "没有搜索到结果", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "获取失败,连接服务器失败", Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnSearch:
			String key = etSearch.getText().toString();
			// TextUtils.isEmpty treats both null and "" as empty, so no request is sent for blank
			// input. Whitespace such as " " still passes and is searched.
			if(!TextUtils.isEmpty(key)){
				requestSearch(key);
			}else{
				Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_go_emergency:
			Intent intent = new Intent(getActivity(), EmergencyActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Holds no data of its own; each method reads the outer emergencylist, so swapping that field
	 * is enough to change what is shown.
	 */
	class Tab2Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return emergencylist.size();
		}

		@Override
		public EmergencyItemBean getItem(int position) {
			return emergencylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is only the position and does not identify the record on the server.
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab1_list_cell, null);
			ViewHolder holder = new ViewHolder();
			holder.ivHeadPortrait = (ImageView)view.findViewById(R.id.iv_head_portrait);
			holder.tvUsername = (TextView)view.findViewById(R.id.tv_username);
			holder.tvContent = (TextView)view.findViewById(R.id.tv_content);
			holder.tvDistance = (TextView)view.findViewById(R.id.tv_distance);
			holder.tvUnread = (TextView)view.findViewById(R.id.tvUnread);
			// This is only a starting state; the unread-count check below always sets the badge to
			// GONE or VISIBLE.
			holder.tvUnread.setVisibility(View.INVISIBLE);
			holder.tvTime = (TextView)view.findViewById(R.id.tv_time);
			holder.tvCity = (TextView)view.findViewById(R.id.tv_city);
			holder.btnLoc = (Button)view.findViewById(R.id.btnLoc);
			
			EmergencyItemBean bean = getItem(position);
			String emergencyType = bean.getType();
			String content = bean.getContent();
			// A record with no content is shown as its type followed by a fixed suffix, so the row
			// is never left without text.
			if(content == null){
				content = emergencyType+"求救";
			}
			bean.getClzt();
					
			holder.ivHeadPortrait.setImageResource(R.drawable.default_head);
			holder.tvUsername.setText(bean.getName());
			holder.tvContent.setText(content);
			holder.tvDistance.setVisibility(View.INVISIBLE);
			holder.tvTime.setText(bean.getPubtime());
			holder.tvCity.setVisibility(View.VISIBLE);
			holder.tvCity.setText(bean.getCity());
			
			int unReadCount = bean.getCount_unread();
			// A count of 0 removes the badge from the layout. A count of 3 shows the text "3".
			if(unReadCount == 0){
				holder.tvUnread.setVisibility(View.GONE);
			}else{
				holder.tvUnread.setVisibility(View.VISIBLE);
				holder.tvUnread.setText(String.valueOf(unReadCount));
			}
			
			// The record's x value is passed as latitude and its y value as longitude. The values
			// are captured as finals so the click listener keeps this row's values. Title uses the
			// raw content, so the null fallback above does not apply to it.
			final String latitude = String.valueOf(bean.getXaxis());
			final String longitude =  String.valueOf(bean.getYaxis());
			final String title = bean.getContent();
			holder.btnLoc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ShowLocationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("latitude", latitude);
					bundle.putString("longitude", longitude);
					bundle.putString("type", "emergency");
					bundle.putString("title", title);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			//加载头像
			String url = "http://api.example/YJGL"+bean.getPortrait();
			// Binding Glide to the fragment ties the image load to the fragment's lifecycle. The
			// default head image shows until the download finishes.
			Glide.with(Tab2Fragment.this)
			.load(url)
			.centerCrop()
			.crossFade()
			.placeholder(R.drawable.default_head)
			.into(holder.ivHeadPortrait);
			return view;
		}
		
	}
	
	/**
	 * Filled again for every row inside getView; it holds the row's child views while that row is
	 * being bound.
	 */
	class ViewHolder{
		ImageView ivHeadPortrait;
		TextView tvUsername;
		Button btnLoc;
		Button btnReply;
		
		TextView tvContent;
		TextView tvDistance;
		TextView tvUnread;
		TextView tvTime;
		TextView tvCity;
	}
	
	
	/**
	 * The camera is told to write the full image to file through EXTRA_OUTPUT, so the photo is
	 * read from photoPath later and not from the result intent. Parent folders are created first
	 * so the camera has a place to write. Without mounted external storage, a toast is shown and
	 * no camera is started.
	 */
	private void takePhoto(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//启动相机
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoPath = makePhotoDir("emergency");
			file = new File(photoPath);
			File parent = file.getParentFile();
			if(!parent.exists()){
				parent.mkdirs();
			}
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(i, C.Code.REQUEST_CODE_CAPTURE_CAMEIA); 
		}else{
			Toast.makeText(getActivity(), "请先插好SD卡", Toast.LENGTH_LONG).show();
		}
	}
	
	private void pickPhoto(){
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code takes this path. On RESULT_OK the photo at photoPath is compressed and
		// its path is passed to SendAlarmActivity. Any other result deletes the file that was
		// prepared for the camera.
		if(resultCode == Activity.RESULT_OK){
			BitmapUtil.compressBitmap(photoPath);
			Intent intent = new Intent(getActivity(), SendAlarmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "emergency");
			bundle.putString("photoPath", photoPath);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			file.delete();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String makePhotoDir(String type){
		// The name is built from the cache folder, the given type and the current milliseconds.
		// For example, "emergency" at 12345 ms gives CACHE_IMAGE_PATH followed by
		// "emergency12345.jpg".
		return C.dir.CACHE_IMAGE_PATH + type + System.currentTimeMillis() + ".jpg";
	}
  
    @Override
    public void onStart() {
        super.onStart();
    }
}
