/*
 * Lists the logged-in user's own emergency requests. onCreate sets up the empty list and adapter,
 * shows the title extra and makes one request; without a stored client id it opens LoginActivity
 * instead. A successful reply is parsed by MyEmergencyListMgr into a new list that replaces
 * myEmergencylist before the adapter is notified. Rows reuse the alarm cell layout but fill it
 * with the stored user's name and portrait plus each item's content, status text and time.
 */
package com.lanrenix.emergency.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.mgr.MyEmergencyListMgr;
import com.lanrenix.emergency.model.MyEmergencyItemBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyEmergencyActivity extends BaseActivity
{
    /**
     * The list starts empty and is swapped for a new one on each successful reply; the adapter
     * reads this field on every call.
     */
    private List<MyEmergencyItemBean> myEmergencylist;


    private TextView tvTitle;
    private ListView listView;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alarm);
        initData();
        initView();
        // The list is fetched only once here; nothing reloads it on later starts.
        requestDatas();
    }

    private void initData() {
        myEmergencylist = new ArrayList<>();
        adapter = new MyAdapter();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        String title=getIntent().getExtras().getString("title");
        tvTitle.setText(title);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    private void requestDatas()
    {
        Map<String, String> paramsMap =new HashMap<>();
        // The default is null rather than an empty string, so a missing id can be detected below.
        String clientId=SPUtils.getString(this,"clientId",null);
        if(clientId == null){
            showToast("请先登录");
            // No request is made in this branch, so the list stays empty behind the login screen.
            openActivity(LoginActivity.class);
        }else{
            paramsMap.put("clientId",clientId);
            paramsMap.put("pageNum", String.valueOf(1));
            // Only page 1 with a page size of 10 is requested.
            paramsMap.put("pageSize", String.valueOf(10));

            dismissProgressDialog();
            showProgressDialog("正在加载...");

            HttpUtils.httpPost(this,"http://app.alarm-server.example/YJGL/app/getMyEmergencyList.do", paramsMap,
                    new StringCallBack.HttpCallBack() {
                        @Override
                        public void httpfalse(String result) {
                            Log.i("Emergency","getMyEmergencyList result = ERROR!!!!!");
                            dismissProgressDialog();
                        }

                        @Override
                        public void httpSucc(String result, Object request) {
                            dismissProgressDialog();
                            Log.i("Emergency","getMyEmergencyList result ="+result);
                            try {
                                JSONArray jsonArr=new JSONArray(result);
                                // A reply that is not a JSON array throws before this assignment,
                                // so the old list and its rows stay as they were.
                                myEmergencylist=new MyEmergencyListMgr(MyEmergencyActivity.this).getList(jsonArr);
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("获取失败,连接服务器失败");
                            }
                        }

                    });
        }


    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myEmergencylist.size();
        }

        @Override
        public MyEmergencyItemBean getItem(int position) {
            return myEmergencylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row carries its holder as the tag, so view lookups run once per inflated
            // row. Because of that reuse, every field is set again below to overwrite the previous
            // item's values.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyEmergencyActivity.this).inflate(R.layout.tab1_list_cell, null);
                viewHolder.ivHeadPortrait = (ImageView) convertView.findViewById(R.id.iv_head_portrait);
                viewHolder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tvUnread = (TextView) convertView.findViewById(R.id.tvUnread);
                viewHolder.btnLoc = (Button) convertView.findViewById(R.id.btnLoc);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MyEmergencyItemBean meItem =getItem(position);

            String type = meItem.getType();
            String content = meItem.getContent();
            // Missing content falls back to the type plus a fixed suffix, so type X becomes X
            // followed by that suffix; a null type produces the text null followed by the suffix.
            if(content == null)
                content =type+"求救";

            String clzt = meItem.getClzt();
            if(clzt == null)
                clzt = "";

            // Name and portrait come from local storage for the current user, so every row shows
            // the same person.
            String name = SPUtils.getString(MyEmergencyActivity.this,"name","");
            String portrait = SPUtils.getString(MyEmergencyActivity.this,"portrait","");

            viewHolder.ivHeadPortrait.setImageResource((R.drawable.default_head));
            viewHolder.tvUsername.setText(name);
            viewHolder.tvContent.setText(content);
            // The distance field is reused to show the status text in red, and is empty when no
            // status is present.
            viewHolder.tvDistance.setText(clzt);
            viewHolder.tvDistance.setTextColor(Color.RED);//红色
            viewHolder.tvTime.setText(meItem.getPubtime());
            // Both views are hidden on every bind, since these rows have no unread count or
            // location.
            viewHolder.tvUnread.setVisibility(View.GONE);
            viewHolder.btnLoc.setVisibility(View.GONE);

            // An empty stored portrait leaves just the server prefix as the URL; Glide keeps the
            // placeholder showing while loading.
            String url = "http://app.alarm-server.example/YJGL"+portrait;
            Glide.with(MyEmergencyActivity.this)
                    .load(url)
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
        TextView tvUnread;
        TextView tvTime;
        Button btnReply;
        Button btnLoc;

    }
}
