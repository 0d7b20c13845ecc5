/*
 * Shows and edits the signed-in user's profile, and lets the user replace the portrait photo. On
 * creation it loads the profile with the stored clientId and fills the form. The save button
 * validates every field before posting them back. Tapping the portrait starts a chain of activity
 * results: camera (request 2) or gallery (request 1), then the system cropper (request 3). The
 * cropped bitmap is written to photoPath, shown, and uploaded. photoPath is the one cache file
 * shared by the camera, the crop writer and the upload.
 */
package com.lanrenix.emergency.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.constants.C;
import com.lanrenix.emergency.mgr.RegResultMgr;
import com.lanrenix.emergency.mgr.UploadResultMgr;
import com.lanrenix.emergency.mgr.UserInfoMgr;
import com.lanrenix.emergency.model.RegResultBean;
import com.lanrenix.emergency.model.UploadResultBean;
import com.lanrenix.emergency.model.UserInfoBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity {

	/**
	 * Log tag used by every log call in this class.
	 */
	private String tag = "Emergency";

	private TextView tvTitle;
	private EditText etLoginName;
	private EditText etName;
	private EditText etEmail;
	private EditText etCompany;
	private EditText etAddr;
	private EditText etPhone;
	private Button btnRight;
	private Button btnSave;
	private LinearLayout llPortrait;
	/**
	 * Filled first by Glide from the server portrait, then by the cropped file decoded from
	 * photoPath after a new photo is chosen.
	 */
	private ImageView ivPortrait;

	/** 新建文件 */
	private File file;
	/** 缓存路径 */
	private String photoPath;
	/** bitmap图片 */
	private Bitmap head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		// initData must run first because the photo methods and the upload read photoPath.
		// initView must run before requestDatas because the response callback writes into the
		// views it looks up.
		initData();
		initView();
		requestDatas();
	}

	/**
	 * 初始化常量和资源
	 */
	public void initData() {
		// 缓存路径
		photoPath = makePhotoDir("portrait");
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		llPortrait = (LinearLayout) findViewById(R.id.llPortrait);
		ivPortrait = (ImageView) findViewById(R.id.ivPortrait);

		tvTitle = (TextView) findViewById(R.id.title);
		etLoginName = (EditText) findViewById(R.id.et_loginName);
		etName = (EditText) findViewById(R.id.et_name);
		etEmail = (EditText) findViewById(R.id.et_email);
		etCompany = (EditText) findViewById(R.id.et_company);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etAddr = (EditText) findViewById(R.id.et_addr);

		btnSave = (Button) findViewById(R.id.btn_save);
		btnRight = (Button) findViewById(R.id.btn_right);

		tvTitle.setText("修改个人信息");
		btnSave.setText("保存");

		// All three clicks go to onClick below, which picks the action by view id.
		btnSave.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		llPortrait.setOnClickListener(this);
	}

	/**
	 * 请求网络数据
	 */
	private void requestDatas() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Same preference key used by save and upload; if nothing is stored the server receives an
		// empty clientId.
		String clientId = SPUtils.getString(this, "clientId", "");
		paramsMap.put("clientId", clientId);

		showProgressDialog("正在加载...");
		// The progress dialog is dismissed in both callbacks, so it closes whether the request
		// succeeds or fails.
		HttpUtils.httpPost(this, "http://app.emergency.example/YJGL/app/userInfo.do", paramsMap,
				new StringCallBack.HttpCallBack() {

					@Override
					public void httpfalse(String result) {
						Log.i(tag, "userInfo result = ERROR!!!!!");
						dismissProgressDialog();
					}

					@Override
					public void httpSucc(String result, Object request) {
						dismissProgressDialog();
						Log.i(tag, "userInfo result =" + result);

						JSONObject obj;
						try {
							obj = new JSONObject(result);
							UserInfoBean userInfo = new UserInfoMgr(
									PersonalInfoActivity.this).getModel(obj);
							// When the manager yields no model, the form is left blank and no
							// message is shown.
							if (userInfo != null) {
								String imageUrl = "http://app.emergency.example/YJGL"
										+ userInfo.getPortrait();
								// The default head drawable stays visible until the image loads
								// and is centre-cropped into the view.
								Glide.with(PersonalInfoActivity.this) //
										.load(imageUrl) //
										.centerCrop() //
										.crossFade() //
										.placeholder(R.drawable.default_head) //
										.into(ivPortrait);

								etLoginName.setText(userInfo.getLoginname());
								etName.setText(userInfo.getName());
								etEmail.setText(userInfo.getEmail());
								etCompany.setText(userInfo.getGzdw());
								etPhone.setText(userInfo.getSjhm());
								etAddr.setText(userInfo.getJzdz());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("注册失败,连接服务器失败");
						}
					}
				});
	}

	/**
	 * 保存用户信息
	 */
	private void saveUserInfo() {
		// 判断数据合法性
		if (TextUtils.isEmpty(etLoginName.getText())) {
			// Fields are checked in this order and only the first empty one is reported, so one
			// tap can show at most one message; nothing is sent until all six are filled.
			showToast("请输入用户名");
		} else if (TextUtils.isEmpty(etName.getText())) {
			showToast("请输入真实姓名");
		} else if (TextUtils.isEmpty(etEmail.getText())) {
			showToast("请输入邮箱");
		} else if (TextUtils.isEmpty(etCompany.getText())) {
			showToast("请输入工作单位");
		} else if (TextUtils.isEmpty(etAddr.getText())) {
			showToast("请输入居住地址");
		} else if (TextUtils.isEmpty(etPhone.getText())) {
			showToast("请输入电话号码");
		} else {
			// 获取填的信息
			String loginName = etLoginName.getText().toString();
			String name = etName.getText().toString();
			String email = etEmail.getText().toString();
			String gzdw = etCompany.getText().toString();
			String sjhm = etPhone.getText().toString();
			String jzdz = etAddr.getText().toString();

			// 上传参数
			Map<String, String> paramsMap = new HashMap<String, String>();
			// The same clientId that loaded the profile tells the server whose record to
			// overwrite.
			String clientId = SPUtils.getString(this, "clientId", "");
			paramsMap.put("clientId", clientId);
			paramsMap.put("loginName", loginName);
			paramsMap.put("name", name);
			paramsMap.put("email", email);
			paramsMap.put("gzdw", gzdw);
			paramsMap.put("sjhm", sjhm);
			paramsMap.put("jzdz", jzdz);

			showProgressDialog("正在保存修改信息...");
			HttpUtils.httpPost(this, "http://app.emergency.example/YJGL/app/saveUserInfo.do", paramsMap,
					new StringCallBack.HttpCallBack() {

						@Override
						public void httpfalse(String result) {
							Log.i(tag, "saveUserInfo result = ERROR!!!!!");
							dismissProgressDialog();
							showToast("保存失败,连接服务器失败");
						}

						@Override
						public void httpSucc(String result, Object request) {
							dismissProgressDialog();
							Log.i(tag, "saveUserInfo result =" + result);

							JSONObject obj;
							try {
								obj = new JSONObject(result);
								RegResultBean regResult = new RegResultMgr(
										PersonalInfoActivity.this).getModel(obj);
								// The server's code and detail are logged before branching so both
								// outcomes are traceable.
								Log.i(tag, "Code:" + regResult.getCode());
								Log.i(tag, "Detail:" + regResult.getDetail());

								// 修改结果：1成功
								if (regResult.getCode().equals("1")) {
									// A code of "1" closes the screen after showing the server's
									// message; any other code keeps the form open with the message
									// so the user can correct it.
									showToast(regResult.getDetail());
									finish();
								} else {
									showToast(regResult.getDetail());
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast("保存失败,连接服务器失败");
							}
						}
					});
		}
	}

	/*
	 * 获取图片相关信息
	 */

	// 拍照并存放到photoPath
	private void takePhoto() {
		// 判断SD卡是否挂载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// 相机保存图片到SD卡
			file = new File(photoPath);
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent,
					C.Code.REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(this, "请先插好SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private void takePhoto1() {
		// EXTRA_OUTPUT makes the camera write the full photo to photoPath instead of returning it.
		// The result arrives under request code 2, and the file is read back there.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, 2);
	}

	// 读取相册里图片
	private void pickPhoto() {
		// The gallery returns the chosen image's Uri in the result data under request code 1.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 1);
	}

	/** 创建头像缓存路径photoPath */
	private String makePhotoDir(String type) {
		// No separator is added, so makePhotoDir("portrait") gives CACHE_IMAGE_PATH followed by
		// "portraithead.jpg".
		return C.dir.CACHE_IMAGE_PATH + type + "head.jpg";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_save:
			saveUserInfo();
			break;

		case R.id.btn_right:
			// Opens the contact screen on top of this one; this activity stays on the back stack.
			Intent intent = new Intent(this, AddContactActivity.class);
			startActivity(intent);
			break;

		case R.id.llPortrait:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Item positions match the which values below: 0 for the camera, 1 for the gallery.
			String[] items = new String[] { "拍照", "从相册中选择" };
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						takePhoto1();
						break;

					case 1:
						pickPhoto();
						break;
					}
				}
			});
			builder.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 both lead to cropPhoto, whose result returns as code 3; other codes fall
		// through to the superclass.
		switch (requestCode) {
		// 从相册选择中跳转过来
		case 1:
			if (resultCode == RESULT_OK) {
				// 获取data中的uri并交给cropPhoto剪切
				Uri uri = data.getData();
				cropPhoto(uri);
			}
			break;

		// 照相后跳转过来
		case 2:
			if (resultCode == RESULT_OK) {
				// 获取相机保存到sdcard里的图片
				File temp = new File(photoPath);
				Uri uri = Uri.fromFile(temp);

				// 调用裁剪功能
				cropPhoto(uri);
			}
			break;

		// 从截图中跳转回来后
		case 3:
			// A cancelled crop can return null data, in which case nothing is saved or uploaded.
			if (data != null) {
				Bundle extras = data.getExtras();
				// The cropper puts the bitmap under "data" because cropPhoto asked for
				// return-data.
				head = extras.getParcelable("data");
				if (head != null) {
					// This overwrites photoPath with the cropped JPEG, so the decode below and the
					// upload both use the 150x150 crop, not the camera original.
					setPicToView(head);

					Bitmap bmp = BitmapFactory.decodeFile(photoPath);
					ivPortrait.setImageBitmap(bmp);

					showProgressDialog("正在上传头像，请稍候");
					Map<String, String> paramsMap = new HashMap<String, String>();
					String clientId = SPUtils.getString(this, "clientId", "");
					paramsMap.put("clientId", clientId);
					// The file at photoPath is uploaded together with the clientId.
					HttpUtils.uploadFile(this, "http://app.emergency.example/YJGL/app/uploadPortrait.do",
							paramsMap, photoPath, new StringCallBack.HttpCallBack() {

								@Override
								public void httpfalse(String result) {
									Log.i(tag, "--uploadFile ERROR---");
									dismissProgressDialog();

									showToast("上传图片失败！");
									dismissProgressDialog();
								}

								@Override
								public void httpSucc(String result,
										Object request) {
									Log.i(tag, "--uploadFile result: " + result);
									dismissProgressDialog();

									JSONObject obj;
									try {
										obj = new JSONObject(result);
										UploadResultBean uploadResult = new UploadResultMgr(
												PersonalInfoActivity.this)
												.getModel(obj);
										// A refused upload carries no paths
										String portrait = uploadResult.getPaths() == null
												|| uploadResult.getPaths().isEmpty() ? null
												: uploadResult.getPaths().get(0);
										if (portrait != null) {
											SPUtils.putString(
													PersonalInfoActivity.this,
													"portrait", portrait);
										}
										// The server's detail message is shown whether or not a
										// path came back.
										showToast(uploadResult.getDetail());
									} catch (JSONException e) {
										e.printStackTrace();
										showToast("上传图片失败！");
									}
								}
							});
				}
			}
			break;

		default:
			break;
		}
		// The superclass handler runs after every case, including the handled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param mBitmap
	 */
	private void setPicToView(Bitmap mBitmap) {
		// 判断SD卡是否挂载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream out = null;
			// 相机保存图片到SD卡
			file = new File(photoPath);
			// Missing parent directories are created first, because the stream cannot create them.
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			try {
				/**
				 * FileOutputStream 会覆盖已存在的文件，不存在则创建并写入。
				 */
				out = new FileOutputStream(photoPath);
				// JPEG at quality 100, written over any existing file at photoPath.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The stream is flushed and closed in finally, so the file handle is released even
				// when writing fails.
				try {
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 调用系统的图片裁剪功能
	public void cropPhoto(Uri uri) {
		// Sends the image to the system cropper with a 1:1 ratio and a 150x150 output. The cropped
		// bitmap comes back inline and is handled under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIew可剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// Returning the bitmap in the result extras keeps it small enough for the 150x150 output;
		// onActivityResult then persists it itself.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
}
