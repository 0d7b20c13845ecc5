/*
 * Shows the user's alarm list. onCreate builds an empty list and its adapter, reads the title
 * extra, then fetches the first page with a progress dialog. onStart repeats the fetch silently
 * each time the screen becomes visible. Both fetches post the same client id, stored coordinates
 * and paging values, parse the reply as a JSON array through AlarmListMgr, and swap the new list
 * into the alarmlist field before notifying the adapter. MyAdapter reads that field on every call,
 * so replacing the reference is enough for the list view to see new data. Tapping a row opens
 * ChatActivity for that alarm, and each row's location button opens ShowLocationActivity with the
 * alarm's coordinates.
 */
package com.lanrenix.emergency.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.mgr.AlarmListMgr;
import com.lanrenix.emergency.model.AlarmItemBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyAlarmActivity extends BaseActivity {
    /**
     * The list is replaced as a whole by each successful fetch rather than edited in place; it
     * starts empty so the adapter reports zero rows before the first reply.
     */
    private List<AlarmItemBean> alarmlist;
    private TextView tvTitle;
    private ListView listView;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alarm);
        // initData must run before initView, because initView attaches the adapter and starts a
        // request whose callback uses both the list and the adapter.
        initData();
        initView();
    }

    private void initData() {
        alarmlist = new ArrayList<>();
        adapter = new MyAdapter();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        // The launching intent must carry extras; getExtras() returns null otherwise and this line
        // throws.
        String title=getIntent().getExtras().getString("title");
        tvTitle.setText(title);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the current list, which matches the rows shown because the
                // adapter draws from the same field.
                AlarmItemBean alarmItem=alarmlist.get(position);
                Intent aintent = new Intent(MyAlarmActivity.this,ChatActivity.class);
                Bundle bdl=new Bundle();
                bdl.putString("id",alarmItem.getId());
                bdl.putString("title",alarmItem.getTitle());
                bdl.putString("content",alarmItem.getTitle());
                // type marks the chat as belonging to an alarm; the location screen below gets the
                // same marker.
                bdl.putString("type","alarm");
                aintent.putExtras(bdl);
                startActivity(aintent);
            }
        });

        requestDatas();
    }

    // Reloads the list in the background, without a progress dialog
    private void autoRequestDatas() {
        Map<String, String> paramsMap = new HashMap<>();
        String clientId = SPUtils.getString(this, "clientId", "");
        // When no coordinates have been stored, the fixed defaults 23.0 and 113.0 are sent
        // instead.
        float xAxis = SPUtils.getFloat(this, "xAxis", (float) 23.0);
        float yAxis = SPUtils.getFloat(this, "yAxis", (float) 113.0);
        Log.i("Emergency","Tab3Fragment xAxis="+xAxis);
        Log.i("Emergency","Tab3Fragment yAxis="+yAxis);

        paramsMap.put("clientId", clientId);
        paramsMap.put("xAxis", String.valueOf(xAxis));
        paramsMap.put("yAxis", String.valueOf(yAxis));
        // Only page 1 with a page size of 10 is requested, so the list holds whatever the server
        // returns for that single page.
        paramsMap.put("pageNum", String.valueOf(1));
        paramsMap.put("pageSize", String.valueOf(10));

        HttpUtils.httpPost(this, "http://app.alarm-server.example/YJGL/app/getMyAlarmList.do", paramsMap,
                new StringCallBack.HttpCallBack() {
                    @Override
                    public void httpfalse(String result) {
                        // On failure the current list is kept and nothing is shown to the user.
                        Log.i("Emergency", "getMyAlarmList result = ERROR!!!!!");
                    }

                    @Override
                    public void httpSucc(String result, Object request) {
                        Log.i("Emergency", "getMyAlarmList result =" + result);
                        try {
                            JSONArray jsonArr = new JSONArray(result);
                            // A reply that is not a JSON array throws JSONException before this
                            // assignment, leaving the previous list in place.
                            MyAlarmActivity.this.alarmlist = new AlarmListMgr(MyAlarmActivity.this).getList(jsonArr);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

    }

    private void requestDatas() {
        Map<String, String> paramsMap = new HashMap<>();
        String clientId = SPUtils.getString(this, "clientId", "");
        float xAxis = SPUtils.getFloat(this, "xAxis", (float) 23.0);
        float yAxis = SPUtils.getFloat(this, "yAxis", (float) 113.0);
        Log.i("Emergency","Tab3Fragment xAxis="+xAxis);
        Log.i("Emergency","Tab3Fragment yAxis="+yAxis);

        paramsMap.put("clientId", clientId);
        paramsMap.put("xAxis", String.valueOf(xAxis));
        paramsMap.put("yAxis", String.valueOf(yAxis));
        paramsMap.put("pageNum", String.valueOf(1));
        paramsMap.put("pageSize", String.valueOf(10));

        // Closes any dialog still showing before opening a new one for this request.
        dismissProgressDialog();
        showProgressDialog("正在加载...");
        HttpUtils.httpPost(this, "http://app.alarm-server.example/YJGL/app/getMyAlarmList.do", paramsMap,
                new StringCallBack.HttpCallBack() {
                    @Override
                    public void httpfalse(String result) {
                        Log.i("Emergency", "getMyAlarmList result = ERROR!!!!!");
                        dismissProgressDialog();
                    }

                    @Override
                    public void httpSucc(String result, Object request) {
                        // The dialog is closed before parsing, so it disappears even when the
                        // reply cannot be parsed.
                        dismissProgressDialog();
                        Log.i("Emergency", "getMyAlarmList result =" + result);
                        try {
                            JSONArray jsonArr = new JSONArray(result);
                            MyAlarmActivity.this.alarmlist = new AlarmListMgr(MyAlarmActivity.this).getList(jsonArr);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the silent reload, a parse failure here is reported with a
                            // toast.
                            showToast("获取失败,连接服务器失败");
                        }
                    }

                });

    }

    @Override
    public void onStart() {
        // This runs on every start, including the first. On first launch it follows the request
        // made during onCreate, so two identical requests are in flight and whichever reply
        // arrives later decides the list.
        autoRequestDatas();
        super.onStart();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alarmlist.size();
        }

        @Override
        public AlarmItemBean getItem(int position) {
            return alarmlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is replaced.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and the passed convertView is not reused, so
            // each row starts from the layout's defaults.
            convertView = LayoutInflater.from(MyAlarmActivity.this).inflate(R.layout.tab1_list_cell, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivHeadPortrait = (ImageView) convertView.findViewById(R.id.iv_head_portrait);
            viewHolder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.tvUnread = (TextView) convertView.findViewById(R.id.tvUnread);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
            viewHolder.btnLoc = (Button) convertView.findViewById(R.id.btnLoc);

            viewHolder.tvUnread.setVisibility(View.INVISIBLE);

            AlarmItemBean alarmItem = getItem(position);

            viewHolder.ivHeadPortrait.setImageResource((R.drawable.default_head));

            viewHolder.tvUsername.setText(alarmItem.getPublisher_xm());
            viewHolder.tvContent.setText(alarmItem.getTitle());
            // The distance comes from the server as part of the item and is shown after a fixed
            // label.
            viewHolder.tvDistance.setText("直线距离" + alarmItem.getDistance());
            viewHolder.tvTime.setText(alarmItem.getPubtime());
            viewHolder.tvCity.setVisibility(View.VISIBLE);

            int countUnread = alarmItem.getCount_unread();
            // A count of zero removes the badge from the layout; for example, a count of 3 shows
            // the badge with the text 3.
            if (countUnread == 0) {
                viewHolder.tvUnread.setVisibility(View.GONE);
            } else {
                viewHolder.tvUnread.setVisibility(View.VISIBLE);
                viewHolder.tvUnread.setText(String.valueOf(countUnread));
            }

                    // These values are captured as finals so the click listener keeps this row's
                    // values; xaxis is sent as latitude and yaxis as longitude.
                    final String latitude = String.valueOf(alarmItem.getXaxis());
                    final String longitude =String.valueOf(alarmItem.getYaxis());
                    final String title = alarmItem.getTitle();
                    viewHolder.btnLoc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent aintent = new Intent(MyAlarmActivity.this,ShowLocationActivity.class);
                            Bundle bdl=new Bundle();
                            bdl.putString("latitude",latitude);
                            bdl.putString("longitude",longitude);
                            bdl.putString("type","alarm");
                            bdl.putString("title",title);
                            aintent.putExtras(bdl);
                            startActivity(aintent);
                        }

                    });

            // The item's portrait path is appended directly to the server prefix. Glide shows the
            // default head as a placeholder while loading, replacing the resource set above.
            String url = "http://app.alarm-server.example/YJGL" + alarmItem.getPortrait();
            Glide.with(MyAlarmActivity.this)
                    .load(url)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.default_head)
                    .into(viewHolder.ivHeadPortrait);

            return convertView;
        }
    }

    /**
     * Groups the views of one row so getView can fill them.
     */
    class ViewHolder {
        ImageView ivHeadPortrait;
        TextView tvUsername;
        TextView tvContent;
        TextView tvDistance;
        TextView tvUnread;
        TextView tvTime;
        TextView tvCity;
        Button btnReply;
        Button btnLoc;

    }
}
