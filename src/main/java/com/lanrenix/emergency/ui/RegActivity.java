/*
 * Drives a two-stage sign-up screen. The get-code button posts the phone number to request an SMS
 * code, and a reply code of "1" swaps the code panel for the registration form. The register
 * button then checks the form fields in a fixed order, confirms that both password entries match,
 * and posts the form with stored coordinates. Every server reply is parsed as JSON into a
 * RegResultBean through RegResultMgr. The progress dialog shown before each post is dismissed in
 * both the failure and the success callback. initView must run before any click, since it fills
 * the view fields and attaches the listeners.
 */
package com.lanrenix.emergency.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.mgr.RegResultMgr;
import com.lanrenix.emergency.model.RegResultBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the click listener for both buttons, so onClick below receives their events.
 * Toasts, the progress dialog and openActivity are inherited from BaseActivity.
 */
public class RegActivity extends BaseActivity {

    /**
     * Log tag shared by every Log.i call here, including the raw server replies.
     */
    private String tag = "Emergency";

    private EditText etLoginName;
    private EditText etName;
    private EditText etPassword;
    private EditText etComfirmPassword;
    private EditText etIdCard;
    private EditText etCompany;

    private EditText etPhoneNo;
    private EditText etCode;

    private EditText etPhone;

    private EditText etAddr;

    private EditText etComfirmCode;

    private Button btnReg;

    private Button btnGetCode;

    private TextView tvRegText;

    private LinearLayout llSetPassword;

    /**
     * These two panels are swapped by getCode: llGetCode is hidden and llRegInfo shown once the
     * server accepts the code request.
     */
    private LinearLayout llGetCode;
    private LinearLayout llRegInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before initView, otherwise findViewById finds none of the
        // ids.
        setContentView(R.layout.activity_reg);
        initData();
        initView();
    }

    public void initData() {

    }

    public void initView() {
        etLoginName = (EditText)findViewById(R.id.et_loginName) ;
        etName = (EditText)findViewById(R.id.et_name) ;
        etPassword = (EditText)findViewById(R.id.et_password) ;
        etComfirmPassword = (EditText)findViewById(R.id.et_comfirm_password) ;

        etIdCard = (EditText)findViewById(R.id.et_idcard) ;
        etCompany = (EditText)findViewById(R.id.et_company) ;

        etPhone = (EditText)findViewById(R.id.et_phone) ;
        etPhoneNo = (EditText)findViewById(R.id.et_phone_no) ;
        etComfirmCode = (EditText)findViewById(R.id.et_comfirm_code) ;


        tvRegText = (TextView)findViewById(R.id.tv_reg_text) ;

        llSetPassword = (LinearLayout)findViewById(R.id.ll_set_password);

        llGetCode = (LinearLayout)findViewById(R.id.ll_get_code);
        llRegInfo = (LinearLayout)findViewById(R.id.ll_reg_info);

        etCode = (EditText)findViewById(R.id.et_code) ;
        etAddr=(EditText)findViewById(R.id.et_addr);
        btnReg = (Button)findViewById(R.id.btn_reg);
        btnGetCode = (Button)findViewById(R.id.btn_get_code) ;
        btnReg.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
    }

    /**
     * 注册获取验证码
     */
    private void getCode(){
        // TextUtils.isEmpty is true for both null and zero-length text, so a blank field stops
        // here without any request.
        if(TextUtils.isEmpty(etPhoneNo.getText())){
            showToast("请输入用户名");
        }else {
            String sjhm = etPhoneNo.getText().toString();

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("sjhm", sjhm);
            // Every path out of the callback below calls dismissProgressDialog, so the dialog
            // cannot stay open after a reply or a failure.
            showProgressDialog("正在获取注册认证码，请稍候");
            // httpfalse handles a failed connection and httpSucc receives the response body. Only
            // the body decides success or failure at the application level.
            HttpUtils.httpPost(this, "http://app.emergency.example/YJGL/app/getRegisterCode.do", paramsMap, new StringCallBack.HttpCallBack() {
                @Override
                public void httpfalse(final String result) {
                    Log.i(tag, result);
                    dismissProgressDialog();
                    showToast("获取失败,连接服务器失败");
                }

                @Override
                public void httpSucc(final String result, final Object request) {
                    Log.i(tag, result);
                    dismissProgressDialog();
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        // The detail text is toasted whatever the code is. Only code "1" moves on
                        // to the registration panel; any other code leaves the code panel in
                        // place.
                        RegResultBean regResult = new RegResultMgr(RegActivity.this).getModel(obj);
                        Log.i(tag, "Code:" + regResult.getCode());
                        Log.i(tag, "Detail:" + regResult.getDetail());
                        showToast(regResult.getDetail());
                        if (regResult.getCode().equals("1")){
                            llGetCode.setVisibility(View.GONE);
                            llRegInfo.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("获取失败,连接服务器失败");
                    }
                }
            });
        }

    }

    /**
     * 注册
     */
    public void reg(){
        if(TextUtils.isEmpty(etPhoneNo.getText())){
            showToast("手机号码不能为空");
        }else if(TextUtils.isEmpty(etComfirmCode.getText())){
            showToast("请输入短信验证码");
        }else{
            String sjhm = etPhoneNo.getText().toString();
            String registerCode = etComfirmCode.getText().toString();

            Map<String, String> paramsMap = new HashMap<String, String>();

            // Coordinates come from shared preferences and fall back to 23.0 and 113.0 when
            // nothing is stored. String.valueOf turns them into text such as "23.0".
            float xAxis  = SPUtils.getFloat(this,"xAxis",23.0F);
            float yAxis  = SPUtils.getFloat(this,"yAxis",113.0F);
            paramsMap.put("xAxis", String.valueOf(xAxis));
            paramsMap.put("yAxis", String.valueOf(yAxis));
            paramsMap.put("sjhm", sjhm);
            paramsMap.put("registerCode", registerCode);
            showProgressDialog("正在注册，请稍候");
            HttpUtils.httpPost(this, "https://app.emergency.example/YJGL/app/register.do", paramsMap, new StringCallBack.HttpCallBack() {
                @Override
                public void httpfalse(final String result) {
                    Log.i(tag, result);
                    dismissProgressDialog();
                    showToast("注册失败,连接服务器失败");
                }

                @Override
                public void httpSucc(final String result, final Object request) {
                    Log.i(tag, result);
                    dismissProgressDialog();
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        RegResultBean regResult = new RegResultMgr(RegActivity.this).getModel(obj);
                        Log.i(tag, "Code:" + regResult.getCode());
                        Log.i(tag, "Detail:" + regResult.getDetail());
                        // Both branches toast the server's detail; only the success branch changes
                        // screens.
                        if (regResult.getCode().equals("1")){
                            showToast(regResult.getDetail());
                            openActivity(LoginActivity.class);
                            finish();

                        }else {
                            showToast(regResult.getDetail());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("注册失败,连接服务器失败");
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches on the id of the clicked view. Ids other than the two buttons fall through,
        // and only super.onClick handles them.
        switch (v.getId()){
            case R.id.btn_get_code:
                // The code is requested only while the button label differs from the literal
                // compared here. Nothing shown changes that label.
                if(!btnGetCode.getText().toString().equals("注册")){
                    getCode();
                }
                break;
            case R.id.btn_reg:
                // The checks run top to bottom and stop at the first empty field, so only one
                // toast is shown per click, e.g. an empty SMS code hides a missing user name.
                if(TextUtils.isEmpty(etCode.getText())){
                    showToast("请输入短信验证码");
                }else if(TextUtils.isEmpty(etLoginName.getText())){
                    showToast("请输入用户名");
                }else if(TextUtils.isEmpty(etName.getText())){
                    showToast("请输入真实姓名");
                }else if(TextUtils.isEmpty(etPassword.getText())){
                    showToast("请输入密码");
                }else if(TextUtils.isEmpty(etComfirmPassword.getText())){
                    showToast("请确认密码");
                }else{
                    String pw = etPassword.getText().toString();
                    String cfrPw = etComfirmPassword.getText().toString();
                    // Exact string comparison, so "abc" and "abc " count as different and
                    // registration stops.
                    if(!cfrPw.equals(pw)){
                        showToast("两次密码不一致，请重新输入");
                    }else{
                        String name = etName.getText().toString();
                        String loginName = etLoginName.getText().toString() ;
                        String password = etPassword.getText().toString() ;
                        String sjhm = etPhoneNo.getText().toString();
                        String registerCode = etCode.getText().toString();

                        // Address, company and ID card are not checked, so they may be sent as
                        // empty strings.
                        String jzdz = etAddr.getText().toString();
                        String gzdw = etCompany.getText().toString();
                        String sfzh = etIdCard.getText().toString();
                        // The request carries the coordinates, name, login name, password, phone,
                        // address, company, an empty portrait and the SMS code.
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        String clientId  = SPUtils.getString(this, "clientId", "");

                        float xAxis  =  SPUtils.getFloat(this, "xAxis", 23.0F);
                        float yAxis   = SPUtils.getFloat(this, "yAxis", 113.0F);
                        paramsMap.put("xAxis", String.valueOf(xAxis));
                        paramsMap.put("yAxis", String.valueOf(yAxis));
                        paramsMap.put("name", name);
                        paramsMap.put("loginName", loginName);
                        paramsMap.put("password", password);
                        paramsMap.put("sjhm", sjhm);
                        paramsMap.put("jzdz", jzdz);
                        paramsMap.put("gzdw", gzdw);
                        // The portrait is always sent empty from this screen.
                        paramsMap.put("portrait","");
                        //TODO:增加身份证号码
                        paramsMap.put("registerCode", registerCode);
                        showProgressDialog("正在注册，请稍候");
                        HttpUtils.httpPost(this, "https://app.emergency.example/YJGL/app/register.do", paramsMap, new StringCallBack.HttpCallBack() {
                            @Override
                            public void httpfalse(final String result) {
                                Log.i(tag, result);
                                dismissProgressDialog();
                                showToast("注册失败,连接服务器失败");
                            }

                            @Override
                            public void httpSucc(final String result, final Object request) {
                                Log.i(tag, result);
                                dismissProgressDialog();
                                JSONObject obj = null;
                                try {
                                    obj = new JSONObject(result);
                                    RegResultBean regResult = new RegResultMgr(RegActivity.this).getModel(obj);
                                    Log.i(tag, "Code:" + regResult.getCode());
                                    Log.i(tag, "Detail:" + regResult.getDetail());
                                    // On success this path only calls finish and returns to the
                                    // previous activity, unlike reg(), which opens LoginActivity
                                    // first.
                                    if (regResult.getCode().equals("1")){
                                        showToast(regResult.getDetail());
                                        finish();

                                    }else {
                                        showToast(regResult.getDetail());
                                    }
                                } catch (JSONException e) {
                                    // As in the other callbacks, a malformed reply is shown with
                                    // the same text as a failed connection.
                                    e.printStackTrace();
                                    showToast("注册失败,连接服务器失败");
                                }
                            }
                        });
                    }
                }

                break;
        }
    }
}
