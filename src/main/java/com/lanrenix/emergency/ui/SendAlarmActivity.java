/*
 * Lets the user compose and publish either a warning or a help request, chosen by the "type" extra
 * of the starting intent. onCreate binds the views, then initData picks the endpoint and the
 * category labels: fixed labels for "alarm", labels fetched from the server for "help". initView
 * then wires the image grid and the category radio group. Photos from the camera or the gallery
 * arrive in onActivityResult, where each is compressed and its path is appended to both
 * imgPathList and images. On submit, any images are uploaded first and the returned server paths
 * are joined into an imagePath field for the publish post; with no images, sendTitleContent posts
 * only title, content, stored coordinates and clientId.
 */
package com.lanrenix.emergency.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenix.emergency.R;
import com.lanrenix.emergency.adapter.ImagePublishAdapter;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.constants.C;
import com.lanrenix.emergency.mgr.RegResultMgr;
import com.lanrenix.emergency.mgr.UploadResultMgr;
import com.lanrenix.emergency.model.CheckProblemImage;
import com.lanrenix.emergency.model.RegResultBean;
import com.lanrenix.emergency.model.UploadResultBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.BitmapUtil;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own grid listener, the activity overrides onClick, and bindViews registers this
 * activity as the click listener for the two top-bar buttons and the two image buttons.
 */
public class SendAlarmActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private TextView mTitle;
	private Button mBtn_topbar_left, mBtn_topbar_right;
	private LinearLayout llTitle, llRgTitle;
	private EditText mEtTitle;
	private EditText mEtContent; //发布内容
	private ImageButton mBtnImg, mBtnAdd; //图片选择按钮
	private GridView mGridView;
	private ImagePublishAdapter adapter;
	/**
	 * Holds "alarm" or "help"; it decides sendUrl, the radio labels and which radio button counts
	 * as the free-text choice.
	 */
	private String type; //公布类型
	private RadioGroup rgTitle; //标题栏单选组
	private RadioButton rb01, rb02, rb03, rb04, rb05, rb06;
	/**
	 * Id of the radio button whose selection reveals the free-text title row: rb05 for alarm, rb06
	 * for help.
	 */
	private int idOther;
	/**
	 * Set to the checked radio button's label, and replaced at send time by the typed title when
	 * the free-text row is visible.
	 */
	private String title; //发布界面的标题
	private String content; //发布界面的发布内容

	/**
	 * Path of the newest image file; takePhoto and each gallery result assign a fresh one, and it
	 * is saved across re-creation.
	 */
	private String photoPath;
	/**
	 * The camera's output file, deleted when a capture is cancelled.
	 */
	private File file;
	/**
	 * Grows in step with imgPathList, one entry per added image, so grid positions and upload
	 * paths line up.
	 */
	private ArrayList<CheckProblemImage> images; //图片位置，GridView的数据
	private List<String> imgPathList; //图片List
	/**
	 * Stays null when type is neither "alarm" nor "help".
	 */
	private String sendUrl;
	private String imgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content, or the
		// framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_alarm);

		// bindViews must run before initData, which sets text on these views; initView comes last
		// because it reads type and the adapter that initData creates.
		bindViews();
		initData();
		initView();
		// The camera's file, kept in case the screen was re-created while the camera was open
		if (savedInstanceState != null && savedInstanceState.getString("photoPath") != null) {
			photoPath = savedInstanceState.getString("photoPath");
			file = new File(photoPath);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores null when no photo has been taken yet; onCreate checks for null before restoring.
		outState.putString("photoPath", photoPath);
	}

	private void bindViews() {
		mTitle = (TextView) findViewById(R.id.title);
		mBtn_topbar_left = (Button) findViewById(R.id.btn_topbar_left);
		mBtn_topbar_right = (Button) findViewById(R.id.btn_topbar_right);
		mEtTitle = (EditText) findViewById(R.id.etTitle);
		mEtContent = (EditText) findViewById(R.id.etContent);
		mBtnImg = (ImageButton) findViewById(R.id.btnImg);
		mBtnAdd = (ImageButton) findViewById(R.id.btnAdd);
		mBtn_topbar_left.setOnClickListener(this);
		mBtn_topbar_right.setOnClickListener(this);
		mBtnImg.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
		
		llTitle = (LinearLayout) findViewById(R.id.llTitle);
		llRgTitle = (LinearLayout) findViewById(R.id.llRgTitle);
		
		rgTitle = (RadioGroup) findViewById(R.id.rgTitle);
		rb01 = (RadioButton) findViewById(R.id.rb01);
		rb02 = (RadioButton) findViewById(R.id.rb02);
		rb03 = (RadioButton) findViewById(R.id.rb03);
		rb04 = (RadioButton) findViewById(R.id.rb04);
		rb05 = (RadioButton) findViewById(R.id.rb05);
		rb06 = (RadioButton) findViewById(R.id.rb06);
		mGridView = (GridView) findViewById(R.id.images);
	}

	private void initData() {
		// The starting intent must carry extras with a "type" string.
		type = getIntent().getExtras().getString("type");
		// APP发布预警(预警发布:alarm, 请求帮助:help)
		if (type.equals("alarm")) {
			sendUrl = "https://api.alarm.example/YJGL/app/sendAlarm.do";
			mTitle.setText("发布预警");
			rb01.setText("自然灾害类");
			rb02.setText("事故灾难类");
			rb03.setText("公共卫生类");
			rb04.setText("公共安全类");
			rb05.setText("其他类别");
			// Alarm has only five categories, so the sixth button is hidden and rb05 serves as the
			// free-text choice.
			rb06.setVisibility(View.GONE);
			
		} else if (type.equals("help")) {
			sendUrl = "https://api.alarm.example/YJGL/app/askForHelp.do";
			mTitle.setText("发布求助");
			// Until the server answers, the five buttons keep whatever text they already had.
			requestRbTitles();
		}

		images = new ArrayList<CheckProblemImage>();
		adapter = new ImagePublishAdapter(SendAlarmActivity.this, images);
		imgPathList = new ArrayList<String>();
	}
	
	/**
	 * 请求 发布标题
	 */
	private void requestRbTitles() {
		/** 构造参数 */
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Defaults to an empty string, so the request is still sent when no clientId is stored.
		String clientId = SPUtils.getString(getApplicationContext(), "clientId", "");
		paramsMap.put("clientId", clientId);

		HttpUtils.httpPost(this, "https://api.alarm.example/YJGL/app/getTitles.do", paramsMap, new StringCallBack.HttpCallBack() {
			@Override
			public void httpfalse(String result) {
				Log.e("Emergency", "getTitles result = ERROR!!!!!");
			}

			@Override
			public void httpSucc(String result, Object request) {
				Log.i("Emergency", "getTitles result =" + result);
				try {
					// Expects a JSON array of at least five strings; if element 3 is missing, rb01
					// to rb03 keep their new labels and the JSONException is only logged. rb06 is
					// never relabelled here.
					JSONArray rbTitlesArr = new JSONArray(result);
					rb01.setText(rbTitlesArr.getString(0));
					rb02.setText(rbTitlesArr.getString(1));
					rb03.setText(rbTitlesArr.getString(2));
					rb04.setText(rbTitlesArr.getString(3));
					rb05.setText(rbTitlesArr.getString(4));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void initView() {
		// A transparent selector removes the grid's default highlight on touched cells.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(adapter);
		if (type.equals("alarm")) {
			idOther = R.id.rb05;
		} else if (type.equals("help")) {
			idOther = R.id.rb06;
		}
		rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				// For example, picking rb02 under "alarm" makes title "事故灾难类".
				title = rb.getText().toString();
				
				if (rb.getId() == idOther) {
					llTitle.setVisibility(View.VISIBLE);
				} else {
					llTitle.setVisibility(View.GONE);
				}
			}
		});
		// Checking the free-text choice fires the listener above, so the screen opens with the
		// title row shown and title set to that button's label.
		rgTitle.check(idOther);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			sendAlarm();
			break;
		case R.id.btnImg:
		case R.id.btnAdd:
			selectPhoto();
			break;
		}
	}

	/**
	 * 发布预警／求助
	 */
	private void sendAlarm(){
		/** 标题和内容不能为空*/
		String clientId = SPUtils.getString(this, "clientId", null);
		// A missing clientId means no stored login, so the user is sent to LoginActivity and this
		// screen closes.
		if (clientId == null) {
			showToast("请先登录");
			openActivity(LoginActivity.class);
			finish();
		} else {
			// 其它类型按钮时，发布标题需输入
			if (llTitle.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(mEtTitle.getText())) {
					showToast("请输入标题");
					return;
				}
				title = mEtTitle.getText().toString();
			}
			
			// Empty content only shows a toast; no dialog is opened and nothing is sent.
			if (TextUtils.isEmpty(mEtContent.getText())) {
				showToast("请输入内容");
				
			} else {
				content = mEtContent.getText().toString();
				
				/** 异步 上传图片 */
				showProgressDialog("正在发布...");
				// With no images, the upload step is skipped and only the text fields are posted.
				if (imgPathList==null || imgPathList.size()==0) {
					sendTitleContent(title, content);
					return;
				}
				// All selected files go in a single upload request.
				HttpUtils.uploadMutiFiles(SendAlarmActivity.this, "https://api.alarm.example/YJGL/app/upload.do", imgPathList, new StringCallBack.HttpCallBack() {

					@Override
					public void httpfalse(String result) {
						Log.i("Emergency", "--uploadFile ERROR---");
						showToast("上传图片失败！");
						dismissProgressDialog();
					}

					@Override
					public void httpSucc(String result, Object request) {
						Log.i("Emergency", "--uploadFile result: " + result);
						try {
							JSONObject obj = new JSONObject(result);
							UploadResultBean uploadResult = new UploadResultMgr(SendAlarmActivity.this).getModel(obj);
							// Code "1" marks a successful upload; getPaths then lists the
							// server-side paths of the uploaded files.
							if (uploadResult.getCode().equals("1")) {
								List<String> paths = uploadResult.getPaths();
								String imagePath = "";
								// Joins the paths with commas, for example ["a.jpg", "b.jpg"]
								// gives "a.jpg,b.jpg".
								for (int i = 0; i < paths.size(); i++) {
									if (TextUtils.isEmpty(imagePath)) {
										imagePath = paths.get(i);
									} else {
										imagePath = imagePath + "," + paths.get(i);
									}
								}              
								
								/** 成功后 请求发布 */
								Map<String, String> paramsMap = new HashMap<String, String>();
								// Defaults of 23 and 113 apply when nothing is stored;
								// String.valueOf then sends them as "23.0" and "113.0".
								Float xAxis = SPUtils.getFloat(SendAlarmActivity.this, "xAxis", 23F);
								Float yAxis = SPUtils.getFloat(SendAlarmActivity.this, "yAxis", 113F);
								// The login is checked again inside the callback, just before the
								// publish request is built.
								String clientId = SPUtils.getString(SendAlarmActivity.this, "clientId", null);
								if (clientId == null) {
									showToast("请先登录");
									openActivity(LoginActivity.class);
									finish();
									return;
								}
								paramsMap.put("clientId", clientId);
								paramsMap.put("xAxis", String.valueOf(xAxis));
								paramsMap.put("yAxis", String.valueOf(yAxis));
								// title and content are the field values captured when Send was
								// pressed, not re-read from the views.
								paramsMap.put("title", title);
								paramsMap.put("content", content);
								paramsMap.put("imagePath", imagePath);
								
								HttpUtils.httpPost(SendAlarmActivity.this, sendUrl, paramsMap, new StringCallBack.HttpCallBack() {
									
									@Override
									public void httpfalse(String result) {
										Log.i("Emergency", result);
										showToast("发送失败,连接服务器失败");
										dismissProgressDialog();
									}
									
									@Override
									public void httpSucc(String result, Object request) {
										Log.i("Emergency", result);
										// The dialog closes before parsing, so it goes away
										// whether the server accepts or rejects the post.
										dismissProgressDialog();
										try {
											JSONObject obj = new JSONObject(result);
											RegResultBean regResult = new RegResultMgr(SendAlarmActivity.this).getModel(obj);
											// Only code "1" closes the screen; any other code
											// shows the server's detail and leaves the input in
											// place for another try.
											if (regResult.getCode().equals("1")) {
												showToast(regResult.getDetail());
												finish();
											} else {
												showToast(regResult.getDetail());
											}
										} catch (JSONException e) {
											e.printStackTrace();
											showToast("发送失败,连接服务器失败");
										}
									}
								});
								
							} else {
								showToast("图片上传 ："+uploadResult.getDetail());
								dismissProgressDialog();
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("上传图片失败！");
							dismissProgressDialog();
						}
						// While the publish request runs, the dialog stays open; its answer closes it.
					}
				});
				
			}
		}
	}
	
	/**
	 * Posts the same fields as the publish step after an upload, except that no imagePath is sent.
	 */
	private void sendTitleContent(String title, String content) {
		
		/** 请求发布 */
		Map<String, String> paramsMap = new HashMap<String, String>();
		Float xAxis = SPUtils.getFloat(SendAlarmActivity.this, "xAxis", 23F);
		Float yAxis = SPUtils.getFloat(SendAlarmActivity.this, "yAxis", 113F);
		String clientId = SPUtils.getString(SendAlarmActivity.this, "clientId", null);
		if (clientId == null) {
			showToast("请先登录");
			openActivity(LoginActivity.class);
			finish();
			return;
		}
		paramsMap.put("clientId", clientId);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));
		paramsMap.put("title", title);
		paramsMap.put("content", content);
		
		HttpUtils.httpPost(SendAlarmActivity.this, sendUrl, paramsMap, new StringCallBack.HttpCallBack() {
			
			@Override
			public void httpfalse(String result) {
				Log.i("Emergency", result);
				showToast("发送失败,连接服务器失败");
				dismissProgressDialog();
			}
			
			@Override
			public void httpSucc(String result, Object request) {
				Log.i("Emergency", result);
				dismissProgressDialog();
				try {
					JSONObject obj = new JSONObject(result);
					RegResultBean regResult = new RegResultMgr(SendAlarmActivity.this).getModel(obj);
					if (regResult.getCode().equals("1")) {
						showToast(regResult.getDetail());
						finish();
					} else {
						showToast(regResult.getDetail());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("发送失败,连接服务器失败");
				}
			}
		});
	
	}

	/**
	 * 选择照片 拍照，相册
	 */
	private void selectPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] options = { "拍照", "从相册中选择" };
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into options, so 0 is the camera and 1 is the gallery.
				switch (which) {
				case 0:
					takePhoto(); //拍照
					break;
				case 1:
					pickPhoto(); //相册选择
					break;
				}
			}
		});
		builder.show();
	}

	private void tryToTakePhoto() {
		takePhoto();
	}

	private void takePhoto() {
		// The camera writes into an external-storage path, so storage has to be mounted first.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Each capture gets a new timestamped name, so earlier photos in imgPathList are not
			// overwritten.
			photoPath = makePhotoDir("alarm");
			file = new File(photoPath);
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			// EXTRA_OUTPUT makes the camera write the full-size image to this file instead of
			// returning only a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, C.Code.REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(SendAlarmActivity.this, "请先插好SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private void pickPhoto() {
		Intent intent1 = new Intent(Intent.ACTION_PICK, null);
		intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent1, C.Code.REQUEST_CODE_PICK_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a camera result, the image is already at photoPath, or at the path restored in
		// onCreate after re-creation.
		if (requestCode == C.Code.REQUEST_CODE_CAPTURE_CAMEIA) {
			if (resultCode == RESULT_OK) {
				// The captured file goes through BitmapUtil.compressBitmap before its path is
				// queued for upload.
				BitmapUtil.compressBitmap(photoPath);
				imgPathList.add(photoPath);
				CheckProblemImage image = new CheckProblemImage();
				image.setImgPath(photoPath);
				images.add(image);
				adapter.notifyDataSetChanged();
			} else {
				// A cancelled capture leaves no usable image, so its reserved file is deleted.
				file.delete();
			}
		} else if (requestCode == C.Code.REQUEST_CODE_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
			// Some galleries return no Uri and only a bitmap under the "data" extra. That bitmap
			// is written to a new photoPath before it is used.
			Uri uri = data.getData();
			// Every gallery result gets a fresh destination name, with or without a Uri.
			photoPath = makePhotoDir("alarm");
			if (uri == null) {
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
					return;
				}
				// The bitmap is read from the "data" extra of the returned bundle.
				Bitmap photo = (Bitmap) bundle.get("data");
				savePhoto(photo);
				// 对图片进行压缩
				BitmapUtil.compressBitmap(photoPath);
			} else {
				// The DATA column gives the gallery's file path. That file stays as it is: its
				// compressed copy at photoPath is what the upload takes.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				// The query for a single picked Uri is read from its first row.
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				BitmapUtil.compressBitmap(cursor.getString(columnIndex), photoPath);
				cursor.close();
			}
			// Both lists receive the same path, which keeps grid order and upload order identical.
			imgPathList.add(photoPath);
			CheckProblemImage image = new CheckProblemImage();
			image.setImgPath(photoPath);
			images.add(image);
			adapter.notifyDataSetChanged();
		}
		// super is called for every request code, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 当调用系统相册返回data为空的时候,手动保存下bitmap
	 */
	private void savePhoto(Bitmap mBitmap) {
		// When storage is not mounted, nothing is written to photoPath.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream out = null;
			file = new File(photoPath);
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			try {
				out = new FileOutputStream(photoPath);
				// JPEG at quality 100 keeps the most detail; the caller compresses the result
				// afterwards.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						// Flushing and closing in finally releases the stream even when the file
						// could not be opened for writing.
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private String makePhotoDir(String type) {
		// For example, type "alarm" at millisecond 1000 gives CACHE_IMAGE_PATH + "alarm1000.jpg".
		return C.dir.CACHE_IMAGE_PATH + type + System.currentTimeMillis() + ".jpg";
	}

	/** GridView的点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a tap at index images.size(), one past the last image, opens the picker; taps on
		// image cells do nothing here.
		if (position == images.size()) {
			selectPhoto();
		}
	}

}
