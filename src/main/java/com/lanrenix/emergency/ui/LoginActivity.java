/*
 * Logs a user in by phone number and SMS code. getCode posts the number to the code endpoint and
 * starts a 60-second countdown that locks the get-code button. Login checks that both fields are
 * filled, then posts them. On a reply code of "1" it stores the user's fields with SPUtils and
 * closes the screen. Failures store login_state 1 and show a toast. The register button opens
 * ProtocolActivity and closes this screen. onDestroy cancels the countdown.
 */
package com.lanrenix.emergency.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.mgr.LoginResultMgr;
import com.lanrenix.emergency.mgr.RegResultMgr;
import com.lanrenix.emergency.model.Appuser;
import com.lanrenix.emergency.model.LoginResultBean;
import com.lanrenix.emergency.model.RegResultBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private String tag = "Emergency";
	private EditText etLoginName;
	private EditText etComfirmCode;
	
	private Button btnLogin;
	private Button btnReg;
	private Button btnGetCode;
	
	private MyCountDownTimer myCountDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initData();
		initView();
		
		// 60 second cooldown before another code can be requested
		myCountDownTimer = new MyCountDownTimer(60*1000, 1000);
	}
		
	public void initData() {
	}
	public void initView() {
		etLoginName = (EditText) this.findViewById(R.id.et_loginName);
		etComfirmCode = (EditText) this.findViewById(R.id.et_comfirm_code);
		btnLogin = (Button) this.findViewById(R.id.btn_login);
		btnReg = (Button) this.findViewById(R.id.btn_reg);
		btnGetCode = (Button) this.findViewById(R.id.btn_get_code);
		
		btnLogin.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The superclass handler runs first, then this switch handles the three buttons by view
		// id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_get_code:
			getCode();
			break;

		case R.id.btn_login:
			// Each empty-field check breaks out of the switch, so no request is sent until both
			// fields hold text.
			if(TextUtils.isEmpty(etLoginName.getText())){
				showToast("请输入手机号");
				break;
			}
			
			if(TextUtils.isEmpty(etComfirmCode.getText())){
				showToast("请输入短信验证码");
				break;
			}
			
			String loginName = etLoginName.getText().toString();
			String loginCode = etComfirmCode.getText().toString();
			Map<String,String> paramsMap = new HashMap<String,String>();
			// The phone number is sent under key "sjhm" and the typed code under "loginCode".
			paramsMap.put("sjhm", loginName);
			paramsMap.put("loginCode", loginCode);
			showProgressDialog("正在登录，请稍候");
			HttpUtils.httpPost(this, "https://app.server.example/YJGL/app/loginOn.do", paramsMap, new StringCallBack.HttpCallBack() {
				
				@Override
				public void httpfalse(String result) {
					Log.i(tag,result);
					dismissProgressDialog();
					showToast("登录失败,连接服务器失败");
					// A connection failure marks the state as 1. Only a successful login with a
					// user object sets it back to 0.
					SPUtils.put(LoginActivity.this, "login_state", 1);
				}
				
				@Override
				public void httpSucc(String result,Object request) {
					Log.i(tag,result);
					dismissProgressDialog();
					try {
						JSONObject obj = new JSONObject(result);
						LoginResultMgr mgr = new LoginResultMgr(LoginActivity.this);
						LoginResultBean resultBean = mgr.getModel(obj);
						
						Log.i(tag, "Code:"+resultBean.getCode());
						Log.i(tag, "Detail:"+resultBean.getDetail());
						
						// Only the code "1" counts as success, and any other code just shows the
						// server's detail text. finish() only schedules the close, so the
						// statements after it still run and save the user.
						if(resultBean.getCode().equals("1")){
							showToast(resultBean.getDetail());
							finish();
							Appuser appuser = resultBean.getAppuser();
							// If the reply has no user object, the screen still closes, but
							// nothing is stored and login_state keeps its old value.
							if(appuser != null){
								SPUtils.putString(LoginActivity.this,"loginName",appuser.getLoginname());
								SPUtils.putString(LoginActivity.this,"name",appuser.getName());
								SPUtils.putString(LoginActivity.this,"clientId",appuser.getId());
								SPUtils.putString(LoginActivity.this,"portrait",appuser.getPortrait());
								SPUtils.putInt(LoginActivity.this, "login_state",0);	
								Log.i(tag, "loginName:"+appuser.getName());
							}
						}else{
							showToast(resultBean.getDetail());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("登录失败,连接服务器失败");
						SPUtils.put(LoginActivity.this, "login_state", 1);
					}
				}
			});
			
		
			
			break;
			
		case R.id.btn_reg:
			openActivity(ProtocolActivity.class);
			finish();
			break;
			
		default:
			break;
		}

	}
	
	private void getCode(){
		if(TextUtils.isEmpty(etLoginName.getText())){
			showToast("请输入手机号");
		}else{
			// The countdown starts before the request is sent, so the 60-second lock applies even
			// when the request fails.
			myCountDownTimer.start();
			String sjhm = etLoginName.getText().toString();
			Map<String,String> paramsMap = new HashMap<String,String>();
			paramsMap.put("sjhm", sjhm);
			showProgressDialog("正在获取登陆认证码，请稍候");
			HttpUtils.httpPost(this, "http://app.server.example/YJGL/app/getLoginCode.do", paramsMap, new StringCallBack.HttpCallBack() {
				
				@Override
				public void httpfalse(String result) {
					Log.i(tag,result);
					dismissProgressDialog();
					showToast("获取失败,连接服务器失败");
				}
				
				@Override
				public void httpSucc(String result,Object request) {
					Log.i(tag,result);
					dismissProgressDialog();
					try {
						JSONObject obj = new JSONObject(result);
						RegResultMgr mgr = new RegResultMgr(LoginActivity.this);
						RegResultBean resultBean = mgr.getModel(obj);
						
						Log.i(tag, "Code:"+resultBean.getCode());
						Log.i(tag, "Detail:"+resultBean.getDetail());
						
						// The server's detail text is shown whatever the reply code is, because
						// this path never branches on success.
						showToast(resultBean.getDetail());
						
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("获取失败,连接服务器失败");
					}
					
				}
			});
		}
	}

	
    /**
     * Each tick disables and greys the get-code button and shows the whole seconds left. For
     * example, 59500 ms left gives 59500 / 1000 = 59, shown as "59秒". onFinish restores the blue
     * style, makes the button clickable again and sets the retry label.
     */
    private class MyCountDownTimer extends CountDownTimer {  
    	  
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
  
        @Override  
        public void onTick(long millisUntilFinished) {  
        	
        	btnGetCode.setClickable(false);
        	btnGetCode.setBackgroundResource(R.drawable.layout_btn_check_gray_round);
        	btnGetCode.setTextColor(Color.GRAY);	
        	btnGetCode.setText(millisUntilFinished / 1000 + "秒"); 
        } 
  
        @Override  
        public void onFinish() {  
        	
        	btnGetCode.setTextColor(getResources().getColor(R.color.text_blue));
        	btnGetCode.setBackgroundResource(R.drawable.layout_btn_check);
        	btnGetCode.setClickable(true);
        	btnGetCode.setText("重新获取");
        }  
        
        
    }  
  
    /**
     * Cancelling and then nulling the timer stops later ticks from touching the button after the
     * activity is gone, and a second call does nothing.
     */
    private void clearTimer(){
        if(myCountDownTimer != null){  
            myCountDownTimer.cancel();  
            myCountDownTimer = null;  
        }  
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearTimer();
	}
}
