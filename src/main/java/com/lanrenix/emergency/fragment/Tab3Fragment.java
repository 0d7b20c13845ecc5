/*
 * Shows a list of alarm items fetched from the server and lets the user search it, open an item's
 * chat, view its location or start a new alarm. Each of the three request methods posts the stored
 * client id and coordinates for page 1 with 10 items, parses the JSON array reply with
 * AlarmListMgr, replaces alarmlist and notifies Tab3Adapter, which reads alarmlist directly.
 * onCreateView runs requestDatas with a progress dialog, and onStart then runs autoRequestDatas
 * without one. The host activity must be a MainTabActivity, since the dialog calls cast
 * getActivity() to it. takePhoto and onActivityResult share photoPath and file to pass a captured
 * image on to SendAlarmActivity.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.constants.C;
import com.lanrenix.emergency.mgr.AlarmListMgr;
import com.lanrenix.emergency.model.AlarmItemBean;
import com.lanrenix.emergency.ui.ChatActivity;
import com.lanrenix.emergency.ui.MainTabActivity;
import com.lanrenix.emergency.ui.SendAlarmActivity;
import com.lanrenix.emergency.ui.ShowLocationActivity;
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

public class Tab3Fragment extends Fragment implements View.OnClickListener {

    private Button btnGoAlarm;
    private ListView listView;
    private Tab3Adapter adapter;
    /**
     * Backing list for the adapter; each successful response replaces it with a new list instead
     * of filling it in place.
     */
    private List<AlarmItemBean> alarmlist;
    private File file;
    /**
     * Absolute path of the latest capture file, set by takePhoto; it is passed to
     * SendAlarmActivity, and stays null until a photo has been taken.
     */
    private String photoPath;

    private EditText etSearch;
    private Button btnSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_tab3, null);

        btnGoAlarm = (Button) view.findViewById(R.id.btn_go_alarm);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        etSearch = (EditText) view.findViewById(R.id.etSearch);

        btnGoAlarm.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        alarmlist = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new Tab3Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes alarmlist directly, which holds because the adapter maps
                // positions one-to-one onto the same list.
                AlarmItemBean alamItem = alarmlist.get(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", alamItem.getId());
                bundle.putString("title", alamItem.getTitle());
                bundle.putString("content", alamItem.getTitle());
                bundle.putString("type", "alarm");

                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        //request data from server
        requestDatas();
        return view;
    }

    //Request data without showing the progress dialog
    private void autoRequestDatas() {
        Map<String, String> paramsMap = new HashMap<>();
        String clientId = SPUtils.getString(getActivity(), "clientId", "");
        // Stored coordinates fall back to 23.00 and 113.00 when none are saved; they are sent as
        // strings, e.g. 23.0 becomes "23.0".
        float xAxis = SPUtils.getFloat(getActivity(), "xAxis", (float) 23.00);
        float yAxis = SPUtils.getFloat(getActivity(), "yAxis", (float) 113.00);
        Log.i("Emergency", "Tab3Fragment xAxis=" + xAxis);
        Log.i("Emergency", "Tab3Fragment yAxis=" + yAxis);
        paramsMap.put("clientId", clientId);
        paramsMap.put("xAxis", String.valueOf(xAxis));
        paramsMap.put("yAxis", String.valueOf(yAxis));
        paramsMap.put("pageNum", String.valueOf(1));
        paramsMap.put("pageSize", String.valueOf(10));

        HttpUtils.httpPost(getActivity(), "http://app.server.example/YJGL/app/getAlarmList.do", paramsMap, new StringCallBack.HttpCallBack() {
            @Override
            public void httpfalse(String result) {
                Log.i("Emergency", "getHelpList result = ERROR!!!!!");
            }

            @Override
            public void httpSucc(String result, Object request) {
                // The callback can arrive after the fragment is detached; without this check the
                // AlarmListMgr constructor and the toast would get a null context.
                if (getActivity() == null) return;
                Log.i("Emergency", "getHelpList result =" + result);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // The list must be reassigned before notifyDataSetChanged, because getCount
                    // and getItem read alarmlist at that moment.
                    alarmlist = new AlarmListMgr(getActivity()).getList(jsonArray);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "获取失败,连接服务器失败", Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * The initial load, called from onCreateView; the dialog is dismissed first so a dialog left
     * by another request is not stacked under the new one.
     */
    private void requestDatas() {
        Map<String, String> paramsMap = new HashMap<>();
        String clientId = SPUtils.getString(getActivity(), "clientId", "");
        float xAxis = SPUtils.getFloat(getActivity(), "xAxis", (float) 23.00);
        float yAxis = SPUtils.getFloat(getActivity(), "yAxis", (float) 113.00);
        Log.i("Emergency", "Tab3Fragment xAxis=" + xAxis);
        Log.i("Emergency", "Tab3Fragment yAxis=" + yAxis);
        paramsMap.put("clientId", clientId);
        paramsMap.put("xAxis", String.valueOf(xAxis));
        paramsMap.put("yAxis", String.valueOf(yAxis));
        paramsMap.put("pageNum", String.valueOf(1));
        paramsMap.put("pageSize", String.valueOf(10));
        ((MainTabActivity) getActivity()).dismissProgressDialog();
        ((MainTabActivity) getActivity()).showProgressDialog("正在加载...");
        HttpUtils.httpPost(getActivity(), "http://app.server.example/YJGL/app/getAlarmList.do", paramsMap, new StringCallBack.HttpCallBack() {
            @Override
            public void httpfalse(String result) {
                // Checked before the cast, since getActivity() is null once the fragment is
                // detached and the dismiss call would throw.
                if (getActivity() == null) return;
                Log.i("Emergency", "getHelpList result = ERROR!!!!!");
                ((MainTabActivity) getActivity()).dismissProgressDialog();
            }

            @Override
            public void httpSucc(String result, Object request) {
                if (getActivity() == null) return;
                ((MainTabActivity) getActivity()).dismissProgressDialog();
                Log.i("Emergency", "getHelpList result =" + result);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    alarmlist = new AlarmListMgr(getActivity()).getList(jsonArray);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request as requestDatas plus a keyword parameter; the result replaces the whole list,
     * so clearing the search needs another full request.
     */
    private void requestSearch(String value) {
        Map<String, String> paramsMap = new HashMap<>();
        String clientId = SPUtils.getString(getActivity(), "clientId", "");
        float xAxis = SPUtils.getFloat(getActivity(), "xAxis", (float) 23.00);
        float yAxis = SPUtils.getFloat(getActivity(), "yAxis", (float) 113.00);
        Log.i("Emergency", "Tab3Fragment xAxis=" + xAxis);
        Log.i("Emergency", "Tab3Fragment yAxis=" + yAxis);
        paramsMap.put("clientId", clientId);
        paramsMap.put("xAxis", String.valueOf(xAxis));
        paramsMap.put("yAxis", String.valueOf(yAxis));
        paramsMap.put("pageNum", String.valueOf(1));
        paramsMap.put("pageSize", String.valueOf(10));
        paramsMap.put("keyword", value);
        ((MainTabActivity) getActivity()).dismissProgressDialog();
        ((MainTabActivity) getActivity()).showProgressDialog("正在加载...");
        HttpUtils.httpPost(getActivity(), "http://app.server.example/YJGL/app/getAlarmList.do", paramsMap, new StringCallBack.HttpCallBack() {
            @Override
            public void httpfalse(String result) {
                if (getActivity() == null) return;
                Log.i("Emergency", "getHelpList result = ERROR!!!!!");
                ((MainTabActivity) getActivity()).dismissProgressDialog();
            }

            @Override
            public void httpSucc(String result, Object request) {
                if (getActivity() == null) return;
                ((MainTabActivity) getActivity()).dismissProgressDialog();
                Log.i("Emergency", "getHelpList result =" + result);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    alarmlist = new AlarmListMgr(getActivity()).getList(jsonArray);
                    adapter.notifyDataSetChanged();
                    // An empty array parses to an empty list, so the adapter shows no rows and a
                    // toast reports that nothing was found.
                    if (alarmlist.size() == 0) {
                        Toast.makeText(getActivity(), "没有搜索到结果", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:
                // TextUtils.isEmpty rejects only null or zero-length text, so a value of spaces is
                // still sent as the keyword.
                String value = etSearch.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    requestSearch(value);
                } else {
                    Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_go_alarm:
                Intent intent = new Intent(getActivity(), SendAlarmActivity.class);
                Bundle bundle = new Bundle();
                // photoPath is null here unless a photo was captured earlier, so SendAlarmActivity
                // may receive no path.
                bundle.putString("photoPath", photoPath);
                bundle.putString("type", "alarm");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    private void takePhoto() {
        // The camera app is asked to write the full-size image to a file path, which needs mounted
        // external storage; otherwise only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {    //判断是否有内存卡
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoPath = makePhotoDir("alarm");
            file = new File(photoPath);
            // The cache directory may not exist yet, and the camera cannot write into a missing
            // folder, so the parents are created first.
            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));  //指定存释路径
            // The camera result returns to onActivityResult with this request code; the image
            // lands in file, not in the returned Intent.
            startActivityForResult(intent, C.Code.REQUEST_CODE_CAPTURE_CAMEIA);  //调用系统照相
        } else {
            Toast.makeText(getActivity(), "请先插好SD卡", Toast.LENGTH_LONG).show();
        }
    }

    private void pickPhoto() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result compresses the file at photoPath and
        // forwards that path to SendAlarmActivity.
        if (resultCode == Activity.RESULT_OK) {
            //压缩
            BitmapUtil.compressBitmap(photoPath);
            //跳转至发起预警界面
            Intent intent = new Intent(getActivity(), SendAlarmActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "alarm");
            bundle.putString("photoPath", photoPath);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // On cancel or failure the file reserved for the capture is removed.
            file.delete();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a unique file path from the cache folder, the type and the current time, e.g. type
     * "alarm" at 1234567890123 ms gives CACHE_IMAGE_PATH + "alarm1234567890123.jpg".
     */
    private String makePhotoDir(String type) {
        return C.dir.CACHE_IMAGE_PATH + type + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Adapter over the outer alarmlist field; it holds no copy, so it always shows whatever list
     * the last response assigned.
     */
    class Tab3Adapter extends BaseAdapter {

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
            // The row position doubles as the item id.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so the holder
            // lives only for this call and is not stored as a tag.
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tab1_list_cell, null);
            ViewHolder holder = new ViewHolder();
            holder.ivHeadPortrait = (ImageView) convertView.findViewById(R.id.iv_head_portrait);
            holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.tvUnread = (TextView) convertView.findViewById(R.id.tvUnread);
            holder.tvUnread.setVisibility(View.INVISIBLE);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
            holder.btnLoc = (Button) convertView.findViewById(R.id.btnLoc);

            AlarmItemBean item = getItem(position);
            holder.ivHeadPortrait.setImageResource(R.drawable.default_head);
            holder.tvUsername.setText(item.getPublisher_xm());
            holder.tvContent.setText(item.getTitle());
            holder.tvDistance.setVisibility(View.INVISIBLE);
            holder.tvTime.setText(item.getPubtime());
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText(item.getCity());

            // The badge is hidden for zero and shows the count otherwise, e.g. 3 unread shows "3".
            int countUnRead = item.getCount_unread();
            if (countUnRead == 0) {
                holder.tvUnread.setVisibility(View.GONE);
            } else {
                holder.tvUnread.setVisibility(View.VISIBLE);
                holder.tvUnread.setText(String.valueOf(countUnRead));
            }

            // The item's x axis value is passed as latitude and its y axis value as longitude to
            // ShowLocationActivity.
            final String latitude = String.valueOf(item.getXaxis());
            final String longitude = String.valueOf(item.getYaxis());
            final String title = item.getTitle();
            holder.btnLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ShowLocationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", latitude);
                    bundle.putString("longitude", longitude);
                    bundle.putString("type", "alarm");
                    bundle.putString("title", title);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // The portrait field is a path appended to the server base; Glide shows default_head
            // until the image loads and binds the request to this fragment's lifecycle.
            String mImageUrl = "http://app.server.example/YJGL" + item.getPortrait();
            Glide.with(Tab3Fragment.this).load(mImageUrl).centerCrop().crossFade().placeholder(R.drawable.default_head).into(holder.ivHeadPortrait);
            return convertView;
        }
    }

    /**
     * Holds the row views found in getView for one bind.
     */
    class ViewHolder {
        ImageView ivHeadPortrait;
        TextView tvUsername;
        TextView tvContent;
        TextView tvDistance;
        TextView tvTime;
        TextView tvUnread;
        Button btnLoc;
        Button btnReply;
        TextView tvCity;
    }

    @Override
    public void onStart() {
        //request data from server
        autoRequestDatas();
        super.onStart();
    }
}
