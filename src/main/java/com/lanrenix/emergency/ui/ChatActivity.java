/*
 * Shows the reply thread for one help, alarm or emergency item and lets the user answer it with
 * text, a camera photo or a picked location. The "type" extra chooses which list and reply
 * endpoints are used and which request key carries the item id. On create the full list is loaded
 * once; after 2 s a runnable starts polling every 5 s and appends whatever the server returns.
 * Every outgoing reply is added to replyList at once and removed again if the request fails, the
 * response is not JSON, or its code is not "1". MyAdapter draws replyList as left or right bubbles
 * by item type, and the unsent text in the reply box is kept in SPUtils under the item id across
 * visits.
 */
package com.lanrenix.emergency.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.lanrenix.emergency.mgr.RegResultMgr;
import com.lanrenix.emergency.mgr.ReplyListMgr;
import com.lanrenix.emergency.mgr.UploadResultMgr;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button clicks are registered with this activity as the listener and handled in onClick, while
 * camera and location results come back through onActivityResult.
 */
public class ChatActivity extends BaseActivity {

	private TextView tvTitle;
	private ListView listView;
	private Button btnReply;
	private EditText etReply;
	/**
	 * Backing list for MyAdapter. requestDatas replaces the reference, while polling and the send
	 * methods add or remove items. The adapter reads this field on every call, so a replaced list
	 * is seen after notifyDataSetChanged.
	 */
	private List<ReplyItemBean> replyList;
	private MyAdapter adapter;
	private Button btnSendImg;
	/**
	 * Id of the shown item from the "id" extra; it is sent as the value of keyId and also used as
	 * the SPUtils key for the saved draft text.
	 */
	private String helpId;
	private String type;
	/**
	 * Set in initData from the type extra together with replyForUrl and keyId; if the type matches
	 * none of the three known values all three stay null.
	 */
	private String replyListUrl;
	private String replyForUrl;
	private String keyId;
	/**
	 * Path the camera writes its photo to; written to the saved state so onActivityResult still
	 * has it if the activity is re-created while the camera is open.
	 */
	private String photoPath;
	private File file;
	private Button btnSendLoc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// initData must run before initView, because initView binds the adapter created there and
		// reads helpId for the draft key.
		initData();
		initView();

		requestDatas();
		// The first polling tick runs 2000 ms after create; from then on the runnable reschedules
		// itself every 5000 ms.
		handler.postDelayed(runnable, 2000);
		// The camera's file, kept in case the screen was re-created while the camera was open
		if (savedInstanceState != null && savedInstanceState.getString("photoPath") != null) {
			photoPath = savedInstanceState.getString("photoPath");
			file = new File(photoPath);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// May store null when no photo was taken; onCreate checks for null before restoring it.
		outState.putString("photoPath", photoPath);
	}

	/**
	 * 此处进行初始化工作
	 */
	private void initData() {
		replyList = new ArrayList<ReplyItemBean>();
		// The extras bundle is read without a null check, so the activity must be started with
		// extras; "type" must be present, since equals is called on it.
		getIntent().getExtras().getString("content");
		helpId = getIntent().getExtras().getString("id");
		type = getIntent().getExtras().getString("type");
		// Each type maps to its own list URL, reply URL and parameter name, e.g. "alarm" sends the
		// item id under "alarmId".
		if (type.equals("help")) {
			replyListUrl = "http://server.example/YJGL/app/getHelpReplyList.do";
			replyForUrl = "http://server.example/YJGL/app/replyForHelp.do";
			keyId = "helpId";
		} else if (type.equals("alarm")) {
			replyListUrl = "http://server.example/YJGL/app/getAlarmReplyList.do";
			replyForUrl = "http://server.example/YJGL/app/replyForAlarm.do";
			keyId = "alarmId";
		} else if (type.equals("emergency")) {
			replyListUrl = "http://server.example/YJGL/app/getEmergencyReplyList.do";
			replyForUrl = "http://server.example/YJGL/app/replyForEmergency.do";
			keyId = "emergencyId";
		}
		// The adapter holds no copy of the data; it reads replyList from the activity each time it
		// is asked.
		adapter = new MyAdapter();

	}

	/**
	 * 此处做布局中的初始化
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		String title = getIntent().getExtras().getString("title");
		tvTitle.setText(title);
		listView = (ListView) findViewById(R.id.lv_reply);
		listView.setAdapter(adapter);
		listView.setSelection(130);
		btnReply = (Button) findViewById(R.id.btn_reply);
		etReply = (EditText) findViewById(R.id.et_reply);
		btnSendImg = (Button) findViewById(R.id.btnSendImg);
		btnSendLoc = (Button) findViewById(R.id.btnSendLoc);
		btnReply.setOnClickListener(this);
		btnSendImg.setOnClickListener(this);
		btnSendLoc.setOnClickListener(this);
		// Tapping a row opens the map screen when the item has a location, otherwise the image
		// screen when it has images. A location must be JSON with name, address, latitude and
		// longitude, or the exception is only logged and nothing opens.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(ChatActivity.this, ShowLocationActivity.class);
				Bundle bundle = new Bundle();
				ReplyItemBean replyItemBean = replyList.get(position);
				String location = replyItemBean.getLocation();
				List<String> imagelist = replyItemBean.getImagelist();
				if (!TextUtils.isEmpty(location)) {
					try {
						JSONObject objLoc = new JSONObject(location);
						String name = objLoc.getString("name");
						String address = objLoc.getString("address");
						String latitude = objLoc.getString("latitude");
						String longitude = objLoc.getString("longitude");
						bundle.putString("name", name);
						bundle.putString("address", address);
						bundle.putString("latitude", latitude);
						bundle.putString("longitude", longitude);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(imagelist != null && imagelist.size() > 0) {
					// Only the first image is shown, and the list entry is passed on as it is,
					// without the server prefix that getView adds.
					String imageUrl = imagelist.get(0);
					Intent i = new Intent(ChatActivity.this, ShowImageActivity.class);
					i.putExtra("imageUrl", imageUrl);
					startActivity(i);
				}

			}
		});
		// 初始化回复框已输入的内容
		String replyContent = SPUtils.getString(this, helpId, "");
		// Restores the draft saved under helpId by onKeyDown or onDestroy; with no saved draft the
		// box starts empty.
		etReply.setText(replyContent);
	}

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread and may touch the views directly.
	 */
	Handler handler = new Handler();
	/**
	 * Polling loop; each run reschedules itself, so it keeps going until removeCallbacks is called
	 * in onKeyDown or onDestroy.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			autoRequestDatas();
			handler.postDelayed(this, 5000);
		}
	};

	/**
	 * 发送指定的URL请求
	 */
	private void autoRequestDatas() {
		// Polling request with the same parameters as requestDatas plus the marker type=timerTask.
		// No progress dialog is shown, and failures are only logged, so a failed tick is skipped
		// quietly.
		Map<String, String> paramsMap = new HashMap<String, String>();
		String helper = getIntent().getExtras().getString("helper");
		String clientId = SPUtils.getString(getApplicationContext(), "clientId",
				"");
		paramsMap.put(keyId, helpId);
		paramsMap.put("clientId", clientId);
		if (helper != null) {
			paramsMap.put("helper", helper);
		}
		paramsMap.put("type", "timerTask"); // 用于自动更新时的处理
		HttpUtils.httpPost(this, replyListUrl, paramsMap,
				new StringCallBack.HttpCallBack() {

					@Override
					public void httpfalse(String result) {
						Log.i("Emergency", "getHelpReplyList result = ERROR!!!!!");
					}

					@Override
					public void httpSucc(String result, Object request) {
						Log.i("Emergency", "getHelpReplyList result ="
								+ result);
						try {
							JSONArray array = new JSONArray(result);
							List<ReplyItemBean> newReplyList = new ReplyListMgr(
									ChatActivity.this).getList(array);
							// Returned items are appended to the current list rather than
							// replacing it. An empty or null result leaves the list and the scroll
							// position as they are.
							if (newReplyList != null
									&& newReplyList.size() > 0) {
								replyList.addAll(newReplyList);
								adapter.notifyDataSetChanged();
								// Scrolls to the last row so newly arrived replies are visible.
								listView.setSelection(replyList.size() - 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 发送指定的URL请求
	 */
	private void requestDatas() {
		// Initial full load. A progress dialog is shown and dismissed on both the failure and the
		// success path.
		Map<String, String> paramsMap = new HashMap<String, String>();
		String helper = getIntent().getExtras().getString("helper");
		String clientId = SPUtils.getString(getApplicationContext(), "clientId",
				"");
		paramsMap.put(keyId, helpId);
		paramsMap.put("clientId", clientId);
		if (helper != null) {
			paramsMap.put("helper", helper);
		}
		showProgressDialog("正在加载...");
		HttpUtils.httpPost(this, replyListUrl, paramsMap,
				new StringCallBack.HttpCallBack() {

					@Override
					public void httpfalse(String result) {
						Log.e("Emergency", "getHelpReplyList result = ERROR!!!!!");
						dismissProgressDialog();
					}

					@Override
					public void httpSucc(String result, Object request) {
						dismissProgressDialog();
						Log.i("Emergency", "getHelpReplyList result ="
								+ result);
						try {
							JSONArray array = new JSONArray(result);
							// Replaces the whole list with the server's answer. Because the
							// adapter reads the field, notifyDataSetChanged is enough to show it.
							replyList = new ReplyListMgr(ChatActivity.this).getList(array);
							adapter.notifyDataSetChanged();
							listView.setSelection(replyList.size() - 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 提交指定的回复
	 * 
	 * @param content
	 */
	private void sendReply(final String content) {
		// The reply is shown before the server confirms it. The same final replyItem is captured
		// by the callbacks, so any of the three failure paths removes just that row again.
		final ReplyItemBean replyItem = new ReplyItemBean();
		String portrait = SPUtils.getString(this, "portrait", null);
		// Falls back to "我" as the shown name when none is stored.
		String hfzxm = SPUtils.getString(this, "name", "我");
		replyItem.setPortrait(portrait);
		replyItem.setContent(content);
		replyItem.setType(C.Type.CHAT_TO);
		replyItem.setReplytime(DateUtil.getCurrentTodayTime());
		replyItem.setHfzxm(hfzxm);
		replyList.add(replyItem);
		adapter.notifyDataSetChanged();
		listView.setSelection(replyList.size() - 1);
		Map<String, String> paramsMap = new HashMap<String, String>();
		String helper = getIntent().getExtras().getString("helper");
		String clientId = SPUtils.getString(getApplicationContext(), "clientId",
				"");
		// When nothing is stored the fallbacks 23 and 113 are used; String.valueOf turns 23f into
		// "23.0" for the request.
		float xAxis = SPUtils.getFloat(this, "xAxis", 23);
		float yAxis = SPUtils.getFloat(this, "yAxis", 113);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));
		paramsMap.put(keyId, helpId);
		paramsMap.put("clientId", clientId);
		if (helper != null) {
			paramsMap.put("helper", helper);
		}
		paramsMap.put("content", content);
		// These logs show which item, client and helper the reply is posted for.
		Log.i("Emergency", "helpId = " + helpId);
		Log.i("Emergency", "clientId = " + clientId);
		Log.i("Emergency", "helper = " + helper);
		HttpUtils.httpPost(this, replyForUrl, paramsMap,
				new StringCallBack.HttpCallBack() {

					@Override
					public void httpfalse(String result) {
						Log.e("Emergency", "replyForHelp result = ERROR!!!!!");
						showToast("\"" + content + "\"回复失败！");
						replyList.remove(replyItem);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void httpSucc(String result, Object request) {
						Log.i("Emergency", "replyForHelp result ="
								+ result);
						try {
							JSONObject obj = new JSONObject(result);
							RegResultBean regResult = new RegResultMgr(
									ChatActivity.this).getModel(obj);
							// Only code "1" counts as success; on success the optimistic row
							// simply stays as it was added.
							if (!regResult.getCode().equals("1")) {
								showToast("\"" + content + "\"回复失败！");
								replyList.remove(replyItem);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("\"" + content + "\"回复失败！");
							replyList.remove(replyItem);
							adapter.notifyDataSetChanged();
						}

					}
				});
	}

	/**
	 * Works in two stages: the file is uploaded first, then a reply is posted that carries the
	 * server paths returned by the upload. A failure at either stage shows a toast and removes the
	 * optimistic row.
	 */
	private void sendReplyPhoto(final String photoPath) {
		ArrayList<String> imgPathList = new ArrayList<String>();
		imgPathList.add(photoPath);
		final ReplyItemBean replyItem = new ReplyItemBean();
		String portrait = SPUtils.getString(this, "portrait", null);
		String hfzxm = SPUtils.getString(this, "name", "我");
		replyItem.setPortrait(portrait);
		// An empty id marks the item as a local, not yet uploaded image, so getView decodes it
		// from the device path instead of loading it from the server.
		replyItem.setId("");
		replyItem.setContent("");
		replyItem.setImagelist(imgPathList);
		replyItem.setType(C.Type.CHAT_TO);
		replyItem.setReplytime(DateUtil.getCurrentTodayTime());
		replyItem.setHfzxm(hfzxm);
		replyList.add(replyItem);
		adapter.notifyDataSetChanged();
		listView.setSelection(replyList.size() - 1);
		HttpUtils.uploadMutiFiles(ChatActivity.this,
				"http://server.example/YJGL/app/upload.do", imgPathList,
				new StringCallBack.HttpCallBack() {

					@Override
					public void httpfalse(String result) {
						Log.e("Emergency", "--uploadFile ERROR---");
						showToast("上传图片失败！");
						replyList.remove(replyItem);
						adapter.notifyDataSetChanged();
						dismissProgressDialog();
					}

					@Override
					public void httpSucc(String result, Object request) {
						Log.i("Emergency", "--uploadFile result: " + result);
						try {
							JSONObject obj = new JSONObject(result);
							UploadResultBean uploadResult = new UploadResultMgr(
									ChatActivity.this).getModel(obj);
							if (uploadResult.getCode().equals("1")) {
								List<String> paths = uploadResult.getPaths();
								String imagePath = "";
								// Joins the returned paths with commas, e.g. ["/a.jpg", "/b.jpg"]
								// gives "/a.jpg,/b.jpg"; one path gives that path, and no paths
								// give "".
								for (int index = 0; index < paths.size(); index++) {
									if (TextUtils.isEmpty(imagePath)) {
										imagePath = paths.get(index);
									} else {
										imagePath += ("," + paths.get(index));
									}
								}

								Map<String, String> paramsMap = new HashMap<String, String>();
								String helper = getIntent().getExtras()
										.getString("helper");
								String clientId = SPUtils.getString(
										getApplicationContext(), "clientId", "");
								float xAxis = SPUtils.getFloat(ChatActivity.this, "xAxis", 23);
								float yAxis = SPUtils.getFloat(ChatActivity.this, "yAxis", 113);
								paramsMap.put("xAxis", String.valueOf(xAxis));
								paramsMap.put("yAxis", String.valueOf(yAxis));
								paramsMap.put(keyId, helpId);
								paramsMap.put("clientId", clientId);
								if (helper != null) {
									paramsMap.put("helper", helper);
								}
								// Image replies send imagePath in place of the content parameter
								// used by text replies.
								paramsMap.put("imagePath", imagePath);
								HttpUtils.httpPost(ChatActivity.this,
										replyForUrl, paramsMap,
										new StringCallBack.HttpCallBack() {

											@Override
											public void httpfalse(String result) {
												Log.i("Emergency",
														"getHelperList result = ERROR!!!!!");
												showToast("图片回复失败！");
												replyList.remove(replyItem);
												adapter.notifyDataSetChanged();
											}

											@Override
											public void httpSucc(String result,
													Object request) {
												Log.i("Emergency",
														"replyForHelp result ="
																+ result);
												try {
													JSONObject obj = new JSONObject(
															result);
													RegResultBean regResult = new RegResultMgr(
															ChatActivity.this)
															.getModel(obj);
													if (!regResult.getCode()
															.equals("1")) {
														showToast("图片回复失败！");
														replyList
																.remove(replyItem);
														adapter.notifyDataSetChanged();
													}
												} catch (JSONException e) {
													e.printStackTrace();
													showToast("图片回复失败！");
													replyList.remove(replyItem);
													adapter.notifyDataSetChanged();
												}
											}
										});

							} else {
								// The upload answered, but with a code other than "1", so the
								// reply is never posted.
								showToast("图片回复失败！");
								replyList.remove(replyItem);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("图片回复失败！");
							replyList.remove(replyItem);
							adapter.notifyDataSetChanged();
						}

						// Runs after every success callback of the upload, whatever the outcome of
						// parsing it.
						dismissProgressDialog();
					}
				});
	}
	
	/**
	 * Sends the chosen place as a JSON string with the same four keys that the item click and
	 * getView read back.
	 */
	private void sendReplyLoc(final String latitude, final String longitude,
			final String name, final String address) {
		JSONObject objLoc = new JSONObject();
		// If building the JSON fails, this placeholder text is sent and stored as the location.
		String location = "我的位置";
		try {
			objLoc.put("latitude", latitude);
			objLoc.put("longitude", longitude);
			objLoc.put("name", name);
			objLoc.put("address", address);
			location = objLoc.toString();
			Log.i("Emergency", "location=" + location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		final ReplyItemBean replyItem = new ReplyItemBean();
		String portrait = SPUtils.getString(this, "portrait", null);
		String hfzxm = SPUtils.getString(this, "name", "我");
		replyItem.setPortrait(portrait);
		replyItem.setLocation(location);
		replyItem.setType(C.Type.CHAT_TO);
		replyItem.setReplytime(DateUtil.getCurrentTodayTime());
		replyItem.setHfzxm(hfzxm);
		replyList.add(replyItem);
		adapter.notifyDataSetChanged();
		listView.setSelection(replyList.size() - 1);
		Map<String, String> paramsMap = new HashMap<String, String>();
		String helper = getIntent().getExtras().getString("helper");
		String clientId = SPUtils.getString(getApplicationContext(), "clientId",
				"");
		float xAxis = SPUtils.getFloat(this, "xAxis", 23);
		float yAxis = SPUtils.getFloat(this, "yAxis", 113);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));
		paramsMap.put(keyId, helpId);
		paramsMap.put("clientId", clientId);
		if (helper != null) {
			paramsMap.put("helper", helper);
		}
		// Location replies send the JSON under "location" instead of "content".
		paramsMap.put("location", location);
		Log.i("Emergency", "helpId = " + helpId);
		Log.i("Emergency", "clientId = " + clientId);
		Log.i("Emergency", "helper = " + helper);
		HttpUtils.httpPost(this, replyForUrl, paramsMap,
				new StringCallBack.HttpCallBack() {

					@Override
					public void httpfalse(String result) {
						Log.e("Emergency", "replyForHelp result = ERROR!!!!!");
						showToast("发送位置失败！");
						replyList.remove(replyItem);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void httpSucc(String result, Object request) {
						Log.i("Emergency", "replyForHelp result ="
								+ result);
						try {
							JSONObject obj = new JSONObject(result);
							RegResultBean regResult = new RegResultMgr(
									ChatActivity.this).getModel(obj);
							// As with text replies, any code other than "1" rolls the row back.
							if (!regResult.getCode().equals("1")) {
								showToast("发送位置失败！");
								replyList.remove(replyItem);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("发送位置失败！");
							replyList.remove(replyItem);
							adapter.notifyDataSetChanged();
						}

					}
				});
	}

	/**
	 * 按钮或者控件的点击事件做统一的跳转与处理
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the location picker; its answer arrives in onActivityResult under the
		// send-location request code.
		case R.id.btnSendLoc:
			Intent intent = new Intent(this, SendLocationActivity.class);
			startActivityForResult(intent,
					C.Code.REQUEST_CODE_SEND_LOCACTION);
			break;

		case R.id.btnSendImg:
			takePhoto();
			break;

		case R.id.btn_reply:
			String replyContent = etReply.getText().toString();
			// Empty input is refused with a toast. Otherwise the text is sent and the box cleared,
			// so no draft of it is saved on leaving.
			if (TextUtils.isEmpty(replyContent)) {
				showToast("请输入回复内容");
			} else {
				sendReply(replyContent);
				etReply.setText("");
			}
			break;

		default:
			break;
		}
	}

	/*
	 * 调用相机
	 */
	private void takePhoto() {
		// A photo is only possible while external storage is mounted; otherwise a toast asks for
		// an SD card.
		String sdStatus = android.os.Environment.getExternalStorageState();
		if (sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			Intent i = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// A new file name per shot, so earlier photos are not overwritten.
			photoPath = makePhotoDir("reply");
			file = new File(photoPath);
			File parent = file.getParentFile();
			// The camera app cannot write into a missing folder, so the parent folders are created
			// first.
			if (!parent.exists()) {
				parent.mkdirs();
			}
			Uri uri = Uri.fromFile(file);
			// Passing EXTRA_OUTPUT makes the camera write the full-size image to this file instead
			// of returning a thumbnail in the result intent.
			i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(i, C.Code.REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(this, "请先插好SD卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == C.Code.REQUEST_CODE_CAPTURE_CAMEIA) {
			if (resultCode == RESULT_OK) {
				// The photo is compressed in place at photoPath before upload, and the same path
				// is then shown and sent.
				BitmapUtil.compressBitmap(photoPath);

				sendReplyPhoto(photoPath);
			} else {
				// Cancelled capture: the prepared file is deleted so no empty file is left behind.
				file.delete();
			}
		} else if (requestCode == C.Code.REQUEST_CODE_SEND_LOCACTION) {
			if (resultCode == RESULT_OK) {
				// The picker returns latitude, longitude, name and address as string extras.
				String latitude = data.getStringExtra("latitude");
				String longitude = data.getStringExtra("longitude");
				String name = data.getStringExtra("name");
				String address = data.getStringExtra("address");
				sendReplyLoc(latitude, longitude, name, address);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a full file path, not a folder: CACHE_IMAGE_PATH, then the type parameter, then the
	 * current millisecond count, then ".jpg". The parameter hides the field of the same name.
	 */
	private String makePhotoDir(String type) {
		return C.dir.CACHE_IMAGE_PATH + type
				+ System.currentTimeMillis() + ".jpg";
	}

	/**
	 * Uses the row position as the item id and renders every row from replyList.
	 */
	class MyAdapter extends BaseAdapter {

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

		@SuppressLint({ "ViewHolder", "NewApi" })
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh row is inflated on every call and the recycled view is not used, so each row
			// starts from the layout's default visibility and only the parts for its type are
			// switched.
			View itemView = LayoutInflater.from(ChatActivity.this).inflate(
					R.layout.chat_list_cell, null);
			ViewHolder holder = new ViewHolder();
			holder.mIvLefPortrait = (ImageView) itemView.findViewById(R.id.ivLefPortrait);
			holder.mLlChatLeft = (LinearLayout) itemView
					.findViewById(R.id.llChatLeft);
			holder.mTvFrom = (TextView) itemView.findViewById(R.id.tvFrom);
			holder.mIvFrom = (ImageView) itemView.findViewById(R.id.ivFrom);
			holder.mLlChatRight = (LinearLayout) itemView.findViewById(R.id.llChatRight);
			holder.mTvTo = (TextView) itemView.findViewById(R.id.tvTo);
			holder.mIvTo = (ImageView) itemView.findViewById(R.id.ivTo);
			holder.mIvRightPortrait = (ImageView) itemView.findViewById(R.id.ivRightPortrait);
			holder.mLlBigChatLeft = (LinearLayout) itemView.findViewById(R.id.llBigChatLeft);
			holder.mTvNameLeft = (TextView) itemView.findViewById(R.id.tvNameLeft);
			holder.mLlBigChatRight = (LinearLayout) itemView.findViewById(R.id.llBigChatRight);
			holder.mTvNameRight = (TextView) itemView.findViewById(R.id.tvNameRight);
			holder.llFromLoc = (LinearLayout) itemView.findViewById(R.id.llFromLoc);
			holder.llToLoc = (LinearLayout) itemView.findViewById(R.id.llToLoc);
			holder.tvFromAddName = (TextView) itemView.findViewById(R.id.tvFromAddName);
			holder.tvFromAddress = (TextView) itemView.findViewById(R.id.tvFromAddress);
			holder.ivFromLoc = (ImageView) itemView.findViewById(R.id.ivFromLoc);
			holder.tvToAddName = (TextView) itemView.findViewById(R.id.tvToAddName);
			holder.tvToAddress = (TextView) itemView.findViewById(R.id.tvToAddress);
			holder.ivToLoc = (ImageView) itemView.findViewById(R.id.ivToLoc);
			ReplyItemBean replyItemBean = getItem(position);
			String replyerName = replyItemBean.getHfzxm();
			String replyTime = replyItemBean.getReplytime();
			String type = replyItemBean.getType();
			// CHAT_FROM rows go on the left. CHAT_TO, which the send methods use for the user's
			// own replies, goes on the right; rows of any other type keep the layout defaults.
			if (type.equals(C.Type.CHAT_FROM)) {
				holder.mIvRightPortrait.setVisibility(View.INVISIBLE);
				holder.mLlBigChatRight.setVisibility(View.GONE);
				holder.mLlBigChatLeft.setVisibility(View.VISIBLE);
				holder.mIvLefPortrait.setVisibility(View.VISIBLE);
				holder.mTvNameLeft.setText(replyerName + " - "
						+ replyTime);
				String location = replyItemBean.getLocation();
				List<String> imageList = replyItemBean.getImagelist();
				// Within a bubble a location wins over images and images win over text, the same
				// order as the item click.
				if (!TextUtils.isEmpty(location)) {
					try {
						JSONObject objLoc = new JSONObject(location);
						String name = objLoc.getString("name");
						String address = objLoc.getString("address");
						objLoc.getString("latitude");
						objLoc.getString("longitude");
						holder.llFromLoc.setVisibility(View.VISIBLE);
						holder.mTvFrom.setVisibility(View.GONE);
						holder.tvFromAddName.setText(name);
						holder.tvFromAddress.setText(address);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (imageList != null && imageList.size() > 0) {
					// Image entries are relative paths and are prefixed with the server base
					// before Glide loads them.
					String imageUrl = "http://server.example/YJGL" + imageList.get(0);
					Glide.with(ChatActivity.this).load(imageUrl)
							.centerCrop()
							.crossFade()
							.placeholder(R.drawable.photo)
							.into(holder.mIvFrom);
					holder.mIvFrom.setVisibility(View.VISIBLE);
					holder.mTvFrom.setVisibility(View.GONE);
				} else {
					holder.mIvFrom.setVisibility(View.GONE);
					holder.mTvFrom.setVisibility(View.VISIBLE);
					String content = replyItemBean.getContent();
					// A row with no location, image or text keeps only its name line.
					if (content == null || TextUtils.isEmpty(content)) {
						holder.mTvFrom.setVisibility(View.GONE);
					} else {
						holder.mTvFrom.setText(replyItemBean.getContent());
						holder.mTvFrom.setVisibility(View.VISIBLE);
					}
				}
				// The portrait path is appended to the server base; Glide shows the default head
				// until it loads or if it fails.
				String portaitUrl = "http://server.example/YJGL" + replyItemBean.getPortrait();
				Glide.with(ChatActivity.this).load(portaitUrl)
						.centerCrop()
						.crossFade()
						.placeholder(R.drawable.default_head)
						.into(holder.mIvLefPortrait);
			} else if (type.equals(C.Type.CHAT_TO)) {
				holder.mLlBigChatRight.setVisibility(View.VISIBLE);
				holder.mIvRightPortrait.setVisibility(View.VISIBLE);
				holder.mLlBigChatLeft.setVisibility(View.GONE);
				holder.mIvLefPortrait.setVisibility(View.INVISIBLE);
				holder.mIvRightPortrait
						.setImageResource(R.drawable.default_head);
				// Right rows show time before name, the mirror of the left rows' "name - time".
				holder.mTvNameRight.setText(replyTime
						+ " - " + replyerName);
				List<String> imageList = replyItemBean.getImagelist();
				String location = replyItemBean.getLocation();
				if (!TextUtils.isEmpty(location)) {
					try {
						JSONObject objLoc = new JSONObject(location);
						String name = objLoc.getString("name");
						String address = objLoc.getString("address");
						objLoc.getString("latitude");
						objLoc.getString("longitude");
						holder.llToLoc.setVisibility(View.VISIBLE);
						holder.mTvTo.setVisibility(View.GONE);
						holder.tvToAddName.setText(name);
						holder.tvToAddress.setText(address);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (imageList != null && imageList.size() > 0) {
					// 未上传的本地图片没有id，直接从本地路径加载
					if (TextUtils.isEmpty(replyItemBean.getId())) {
						// The local file path from sendReplyPhoto is decoded directly and set as
						// the view's background.
						String imageUrl = imageList.get(0);
						Bitmap bm = BitmapUtil.getBitmap(imageUrl);
						Drawable d = BitmapUtil.bitmapToDrawble(bm,
								mContext);
						holder.mIvTo.setBackground(d);
					} else {
						// Items that have an id are treated as server images and loaded by URL.
						String imageUrl = "http://server.example/YJGL" + imageList.get(0);
						Glide.with(ChatActivity.this).load(imageUrl)
								.centerCrop()
								.crossFade()
								.placeholder(R.drawable.photo)
								.into(holder.mIvTo);
					}

					holder.mIvTo.setVisibility(View.VISIBLE);
					holder.mTvTo.setVisibility(View.GONE);
				} else {
					holder.mIvTo.setVisibility(View.GONE);
					holder.mTvTo.setVisibility(View.VISIBLE);
					String content = replyItemBean.getContent();
					if (content == null || TextUtils.isEmpty(content)) {
						holder.mTvTo.setVisibility(View.GONE);
					} else {
						holder.mTvTo.setText(replyItemBean.getContent());
						holder.mTvTo.setVisibility(View.VISIBLE);
					}
				}
				String portaitUrl = "http://server.example/YJGL" + replyItemBean.getPortrait();
				// With no stored portrait the right avatar keeps the default head instead of
				// loading a URL.
				if (replyItemBean.getPortrait() != null) {
					Glide.with(ChatActivity.this).load(portaitUrl)
							.centerCrop()
							.crossFade()
							.placeholder(R.drawable.default_head)
							.into(holder.mIvRightPortrait);
				} else {
					holder.mIvRightPortrait
							.setImageResource(R.drawable.default_head);
				}
			}
			return itemView;
		}
	}

	/**
	 * Groups the row's views for one getView call; it is built anew for every row and not attached
	 * to the view.
	 */
	class ViewHolder {
		public ImageView ivFromLoc;
		public ImageView ivToLoc;
		public LinearLayout llFromLoc;
		public LinearLayout llToLoc;
		public LinearLayout mLlChatRight;
		public LinearLayout mLlChatLeft;
		public LinearLayout mLlBigChatRight;
		public LinearLayout mLlBigChatLeft;
		public ImageView mIvFrom;
		public ImageView mIvTo;
		public ImageView mIvLefPortrait;
		public ImageView mIvRightPortrait;
		public TextView mTvFrom;
		public TextView mTvTo;
		public TextView mTvNameLeft;
		public TextView mTvNameRight;
		public TextView tvFromAddName;
		public TextView tvFromAddress;
		public TextView tvToAddName;
		public TextView tvToAddress;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the draft, finishes and stops polling, then still passes the key to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 保存回复框已输入的内容
			String replyContent = etReply.getText().toString();
			SPUtils.putString(this, helpId, replyContent);
			finish();
			handler.removeCallbacks(runnable);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// 保存回复框已输入的内容
		String replyContent = etReply.getText().toString();
		SPUtils.putString(this, helpId, replyContent);
		// Without this the runnable would keep rescheduling and sending requests after the screen
		// is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

}
