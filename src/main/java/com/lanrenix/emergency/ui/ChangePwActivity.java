/*
 * Lets a logged-in user change their password. A click on the save button goes through onClick to
 * changePw, which checks that the new password and its confirmation match. Only when they match
 * does it post the stored clientId with the old and new passwords to the server. A reply code of
 * "1" closes the screen; anything else shows the server's message.
 */
package com.lanrenix.emergency.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 修改密码
 */
public class ChangePwActivity extends BaseActivity {

    private EditText etOldPw;
    private EditText etNewPw;
    private EditText etConfirmPw;

    private Button btnSave;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_pw);
        initData();
        initView();
    }

    private void initData() {
    }

    private void initView() {
        etOldPw = (EditText) findViewById(R.id.et_oldpw);
        etNewPw = (EditText) findViewById(R.id.et_newpw);
        etConfirmPw = (EditText) findViewById(R.id.et_confirm_newpw);
        btnSave = (Button) findViewById(R.id.btn_save);
        // Clicks are routed to this activity's onClick, which first passes the view to the base
        // class handler.
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_save:
                changePw();
                break;
        }
    }

    /**
     * 修改密码
     */
    private void changePw(){
        String oldPw = etOldPw.getText().toString();
        String newPw = etNewPw.getText().toString();
        String confirmNewPw = etConfirmPw.getText().toString();
        // Only the two new entries are compared, and the old password is not checked here. Two
        // empty new passwords count as equal, so an empty change is still sent.
        if (!newPw.equals(confirmNewPw)){
            showToast("两次输入的新密码不一致！请重新输入");
        } else {
            Map<String, String> paramsMap = new HashMap<>();
            // clientId comes from the value stored at login; if none is stored, an empty string is
            // sent.
            String clientId = SPUtils.getString(this,"clientId","");
            paramsMap.put("clientId", clientId);
            paramsMap.put("password_old", oldPw);
            paramsMap.put("password", newPw);
            showProgressDialog("正在加载...");
            HttpUtils.httpPost(this, "https://app.emergency.example/YJGL/app/updatePassword.do", paramsMap, new StringCallBack.HttpCallBack() {
                @Override
                public void httpfalse(String result) {
                    Log.i("Emergency", "userInfo result = ERROR!!!!!");
                    dismissProgressDialog();
                    showToast("修改密码失败,连接服务器失败");
                }

                @Override
                public void httpSucc(String result, Object request) {
                    dismissProgressDialog();
                    Log.i("Emergency", "userInfo result =" + result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        RegResultBean regResult = new RegResultMgr(ChangePwActivity.this).getModel(obj);
                        if (regResult.getCode().equals("1")) {//返回码为1代表修改成功
                            showToast(regResult.getDetail());
                            // Because the screen closes only on code "1", the typed passwords stay
                            // in place after a rejected change.
                            finish();
                        } else {
                            showToast(regResult.getDetail());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not a JSON object is reported as a connection failure.
                        showToast("修改密码失败,连接服务器失败");
                    }
                }
            });

        }
    }
}
