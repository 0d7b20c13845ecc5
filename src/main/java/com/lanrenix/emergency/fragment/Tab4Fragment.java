/*
 * Shows the user's profile tab: the stored name, a portrait loaded from the server, and rows that
 * open the user's own records, personal info and password change. onCreateView inflates the layout
 * into the view field and then calls initView, which reads the views from that field, so the order
 * matters. The name is set once per view creation, while the portrait is reloaded in every
 * onStart. Logout removes the stored login keys and finishes the host activity.
 */
package com.lanrenix.emergency.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.ui.ChangePwActivity;
import com.lanrenix.emergency.ui.MyAlarmActivity;
import com.lanrenix.emergency.ui.MyEmergencyActivity;
import com.lanrenix.emergency.ui.MyHelpActivity;
import com.lanrenix.emergency.ui.PersonalInfoActivity;
import com.lanrenix.emergency.utils.SPUtils;

public class Tab4Fragment extends Fragment implements View.OnClickListener {

    private LinearLayout llMyInfo;
    private TextView tvName;
    private TextView tvMyEmergency;
    private TextView tvMyAlarm;
    private TextView tvMyHelp;
    private TextView tvMyReply;
    private TextView tvChangePw;
    private TextView tvLogout;
    /**
     * Kept as a field so initView can look up child views after onCreateView inflates it.
     */
    private View view;
    private ImageView ivProtait;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_tab4, null);
        initView();
        return view;
    }

    @Override
    public void onStart() {
        requestData();
        super.onStart();
    }

    private void initView() {
        llMyInfo = (LinearLayout) view.findViewById(R.id.llMyInfo);
        ivProtait = (ImageView) view.findViewById(R.id.ivProtait);
        tvName = (TextView) view.findViewById(R.id.name);
        tvMyEmergency = (TextView) view.findViewById(R.id.my_emergency);
        tvMyAlarm = (TextView) view.findViewById(R.id.my_alarm);
        tvMyHelp = (TextView) view.findViewById(R.id.my_help);
        tvMyReply = (TextView) view.findViewById(R.id.my_reply);
        tvLogout = (TextView) view.findViewById(R.id.logout);
        tvChangePw = (TextView) view.findViewById(R.id.change_pw);

        //设置用户名
        tvName.setText(SPUtils.getString(getActivity(), "name", "未登录"));

        llMyInfo.setOnClickListener(this);
        llMyInfo.setFocusable(true);
        llMyInfo.setFocusableInTouchMode(true);
        tvMyEmergency.setOnClickListener(this);
        tvMyAlarm.setOnClickListener(this);
        tvMyHelp.setOnClickListener(this);
        tvMyReply.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        tvChangePw.setOnClickListener(this);
        // The reply row is hidden, so its click branch runs only if the row is made visible again.
        tvMyReply.setVisibility(View.GONE);
    }

    private void requestData() {
        //设置头像，从本地取得头像地址
        String url = SPUtils.getString(getActivity(), "portrait", "");
        // The stored portrait path is appended to the server base; with no stored path this is the
        // bare base, and Glide keeps default_head as the placeholder while loading.
        String mImageUrl = "http://app.server.example/YJGL" + url;
        Glide.with(this).load(mImageUrl).centerCrop().crossFade().placeholder(R.drawable.default_head).into(ivProtait);
    }

    @Override
    public void onClick(View view) {
        // One bundle is shared by all branches; only the title-bearing screens put a title into
        // it, and the password screen gets it empty.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.llMyInfo:
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.my_emergency:
                intent = new Intent(getActivity(), MyEmergencyActivity.class);
                bundle.putString("title", "我的求救");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.my_alarm:
                intent = new Intent(getActivity(), MyAlarmActivity.class);
                bundle.putString("title", "我的预警");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.my_help:
                intent = new Intent(getActivity(), MyHelpActivity.class);
                bundle.putString("title", "我的求助");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.my_reply:
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String[] replyTypes = {"求助回复", "预警回复"};
                builder.setItems(replyTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index in replyTypes, 0 or 1.
                        switch (which) {
                            case 0:
                                break;
                            case 1:

                                break;
                        }
                    }
                });
                builder.show();
                break;
            case R.id.change_pw:
                intent = new Intent(getActivity(), ChangePwActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.logout:
                // Removes all five login-related keys, including clientId, which the alarm list
                // requests send.
                SPUtils.remove(getActivity(), "loginName");
                SPUtils.remove(getActivity(), "name");
                SPUtils.remove(getActivity(), "clientId");
                SPUtils.remove(getActivity(), "portrait");
                SPUtils.remove(getActivity(), "login_state");
                // Closing the host activity ends the session screen after the stored login data is
                // cleared.
                getActivity().finish();
                break;
        }
    }
}
