/*
 * Shows a list of nearby help requests loaded from the server by HTTP POST. It also offers a
 * keyword search and a button that opens the alarm-sending screen. onCreateView wires the views,
 * starts with an empty list and loads page one with a progress dialog, and onStart reloads
 * silently, so both requests run when the fragment is first shown. Every successful response
 * replaces the shared helplist field and notifies Tab1Adapter, which reads that field directly.
 * Tapping a row opens the chat list for the user's own request or a chat with the publisher
 * otherwise.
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
import com.lanrenix.emergency.mgr.HelpListMgr;
import com.lanrenix.emergency.model.HelpItemBean;
import com.lanrenix.emergency.ui.ChatActivity;
import com.lanrenix.emergency.ui.ChatListActivity;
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

public class Tab1Fragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    private Button btnGoHelp;
    private Button btnSearch;
    private EditText etSearch;

    /**
     * Each response replaces this list wholesale instead of appending. The adapter reads it on
     * every getCount and getItem call, so reassigning it and then calling notifyDataSetChanged is
     * enough to refresh the rows.
     */
    private List<HelpItemBean> helplist;// 数据源
    private Tab1Adapter adapter;

    /**
     * Set by takePhoto just before the camera is launched and read back in onActivityResult. The
     * go-help button also forwards it, where it is still null if no capture has happened.
     */
    private String photoPath;// 拍照后的图片路径
    /**
     * The same path as photoPath held as a File, so a cancelled capture can delete its target.
     */
    private File file;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tab1, null);

        listView = (ListView) view.findViewById(R.id.list_view);
        btnGoHelp = (Button) view.findViewById(R.id.btn_go_help);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        etSearch = (EditText) view.findViewById(R.id.etSearch);

        btnGoHelp.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        // The list is created before the adapter is attached and before any request, so getCount
        // returns 0 until the first response arrives.
        helplist = new ArrayList<HelpItemBean>();
        adapter = new Tab1Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adv, View v, int position, long id) {
                // Skips clicks at a position past the current list, which can happen once a
                // response has replaced it with a shorter list.
                if (position < helplist.size()) {
                    HelpItemBean helpItem = helplist.get(position);
                    String clientId = SPUtils.getString(getActivity(), "clientId", "");
                    String publisher = helpItem.getPublisher();
                    // Compares the row's publisher with the client id saved in preferences to
                    // decide between the owner's chat list and a one-to-one chat.
                    if (publisher.equals(clientId)) {// 自己的求助直接查看
                        Intent intent = new Intent(getActivity(), ChatListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", helpItem.getId());
                        bundle.putString("title", helpItem.getTitle());
                        bundle.putString("content", helpItem.getTitle());
                        intent.putExtras(bundle);

                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", helpItem.getId());
                        // ChatActivity receives the publisher's name as its title and the request
                        // title as its content, tagged with type "help".
                        bundle.putString("title", helpItem.getPublisher_xm());
                        bundle.putString("content", helpItem.getTitle());
                        bundle.putString("type", "help");
                        intent.putExtras(bundle);

                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        requestDatas();

        return view;
    }

    /**
     * Sends the stored client id and coordinates, falling back to 23 and 113 when none are saved,
     * and asks for page 1 with 10 items. The cast means the host activity must be a
     * MainTabActivity.
     */
    private void requestDatas() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String clientId = SPUtils.getString(getActivity(), "clientId", "");
        float xAxis = SPUtils.getFloat(getActivity(), "xAxis", 23);
        float yAxis = SPUtils.getFloat(getActivity(), "yAxis", 113);
        paramsMap.put("clientId", clientId);
        paramsMap.put("xAxis", String.valueOf(xAxis));
        paramsMap.put("yAxis", String.valueOf(yAxis));
        paramsMap.put("pageNum", String.valueOf(1));// 页码从1开始
        paramsMap.put("pageSize", String.valueOf(10));

        ((MainTabActivity) getActivity()).showProgressDialog("正在加载...");
        String url = "http://api.example/YJGL/app/getHelpList.do";
        HttpUtils.httpPost(getActivity(), url, paramsMap, new StringCallBack.HttpCallBack() {
            @Override
            public void httpfalse(String result) {
                // The response can arrive after the fragment has been detached, when getActivity
                // returns null and the casts below would fail.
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
                    JSONArray array = new JSONArray(result);
                    // The list is replaced only when the array has entries, so an empty response
                    // leaves the previously shown rows in place.
                    if (array != null && array.length() > 0) {
                        HelpListMgr mgr = new HelpListMgr(getActivity());
                        helplist = mgr.getList(array);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Text that is not a JSON array lands here and is reported with a long toast.
                    Toast.makeText(getActivity(), "获取失败,连接服务器失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends the same request as requestDatas but shows no dialog and ignores failures apart from a
     * log line. Unlike requestDatas, an empty array clears the list here.
     */
    private void autoRequestDatas() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String clientId = SPUtils.getString(getActivity(), "clientId", "");
        float xAxis = SPUtils.getFloat(getActivity(), "xAxis", 23);
        float yAxis = SPUtils.getFloat(getActivity(), "yAxis", 113);
        paramsMap.put("clientId", clientId);
        paramsMap.put("xAxis", String.valueOf(xAxis));
        paramsMap.put("yAxis", String.valueOf(yAxis));
        paramsMap.put("pageNum", String.valueOf(1));// 页码从1开始
        paramsMap.put("pageSize", String.valueOf(10));

        String url = "http://api.example/YJGL/app/getHelpList.do";
        HttpUtils.httpPost(getActivity(), url, paramsMap, new StringCallBack.HttpCallBack() {
            @Override
            public void httpfalse(String result) {
                // No activity check is needed here because this branch only logs.
                Log.i("Emergency", "getHelpList result = ERROR!!!!!");
            }

            @Override
            public void httpSucc(String result, Object request) {
                if (getActivity() == null) return;
                Log.i("Emergency", "getHelpList result =" + result);
                try {
                    JSONArray array = new JSONArray(result);
                    HelpListMgr mgr = new HelpListMgr(getActivity());
                    helplist = mgr.getList(array);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same parameters as requestDatas plus the keyword, so the server returns the first
     * 10 matching requests.
     */
    private void requestSearch(String keyword) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String clientId = SPUtils.getString(getActivity(), "clientId", "");
        float xAxis = SPUtils.getFloat(getActivity(), "xAxis", 23);
        float yAxis = SPUtils.getFloat(getActivity(), "yAxis", 113);
        Log.i("Emergency", "Tab3Fragment xAxis=" + xAxis);
        Log.i("Emergency", "Tab3Fragment yAxis=" + yAxis);
        paramsMap.put("clientId", clientId);
        paramsMap.put("xAxis", String.valueOf(xAxis));
        paramsMap.put("yAxis", String.valueOf(yAxis));
        paramsMap.put("pageNum", String.valueOf(1));// 页码从1开始
        paramsMap.put("pageSize", String.valueOf(10));
        paramsMap.put("keyword", keyword);

        ((MainTabActivity) getActivity()).dismissProgressDialog();
        ((MainTabActivity) getActivity()).showProgressDialog("正在加载...");
        String url = "http://api.example/YJGL/app/getHelpList.do";
        HttpUtils.httpPost(getActivity(), url, paramsMap, new StringCallBack.HttpCallBack() {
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
                    JSONArray array = new JSONArray(result);
                    HelpListMgr mgr = new HelpListMgr(getActivity());
                    helplist = mgr.getList(array);
                    adapter.notifyDataSetChanged();
                    // An empty result clears the list and tells the user nothing was found.
                    if (helplist.size() == 0) {
                        Toast.makeText(getActivity(), "没有搜索到结果", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Has no data of its own and binds rows straight from the enclosing fragment's helplist.
     */
    class Tab1Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return helplist.size();
        }

        @Override
        public HelpItemBean getItem(int position) {
            return helplist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable across reloads.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row and its ViewHolder tag, and inflates and looks up the child
            // views only when there is no row to reuse.
            View view = convertView;
            ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.tab1_list_cell, null);
                viewHolder.ivHeadPortrait = (ImageView) view.findViewById(R.id.iv_head_portrait);
                viewHolder.tvUsername = (TextView) view.findViewById(R.id.tv_username);
                viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_content);
                viewHolder.tvDistance = (TextView) view.findViewById(R.id.tv_distance);
                viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tvUnread = (TextView) view.findViewById(R.id.tvUnread);
                viewHolder.btnLoc = (Button) view.findViewById(R.id.btnLoc);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            HelpItemBean helpItem = getItem(position);
            // Resets the avatar to the default before Glide loads, so a recycled row does not keep
            // showing the previous user's picture.
            viewHolder.ivHeadPortrait.setImageResource(R.drawable.default_head);
            viewHolder.tvUsername.setText(helpItem.getPublisher_xm());
            viewHolder.tvContent.setText(helpItem.getTitle());
            viewHolder.tvDistance.setText("直线距离" + helpItem.getDistance());
            viewHolder.tvTime.setText(helpItem.getPubtime());

            // Both branches set visibility because rows are recycled. A count of 0 hides the
            // badge, while a count of 3 shows it with the text "3".
            int countUnread = helpItem.getCount_unread();
            if (countUnread == 0) {
                viewHolder.tvUnread.setVisibility(View.GONE);
            } else {
                viewHolder.tvUnread.setVisibility(View.VISIBLE);
                viewHolder.tvUnread.setText(String.valueOf(countUnread));
            }

            // The item's x value is sent as latitude and its y value as longitude, matching the
            // stored defaults 23 and 113. They are copied into final locals so the click listener
            // captures this row's values.
            final String latitude = String.valueOf(helpItem.getXaxis());
            final String longitude = String.valueOf(helpItem.getYaxis());
            final String title = helpItem.getTitle();

            // A new listener is set on every bind, so a recycled button always opens the location
            // of the row it currently shows.
            viewHolder.btnLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShowLocationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", latitude);
                    bundle.putString("longitude", longitude);
                    bundle.putString("type", "help");
                    bundle.putString("title", title);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // The portrait path from the item is appended to the server base address to form the
            // image address.
            String imageUrl = "http://api.example/YJGL" + helpItem.getPortrait();
            Glide.with(Tab1Fragment.this).load(imageUrl).centerCrop().crossFade().placeholder(R.drawable.default_head)
                    .into(viewHolder.ivHeadPortrait);

            return view;
        }
    }

    class ViewHolder {
        ImageView ivHeadPortrait;
        TextView tvUsername;
        TextView tvContent;
        TextView tvDistance;
        TextView tvTime;
        TextView tvUnread;
        Button btnReply;
        Button btnLoc;// 定位
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_go_help:
            // Opens the alarm screen with type "help" and whatever photoPath currently holds.
            Intent intent = new Intent(getActivity(), SendAlarmActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("photoPath", photoPath);
            bundle.putString("type", "help");
            intent.putExtras(bundle);

            startActivity(intent);
            break;
        case R.id.btnSearch:
            String keyword = etSearch.getText().toString();
            // An empty keyword sends no request and prompts the user instead.
            if (!TextUtils.isEmpty(keyword)) {
                requestSearch(keyword);
            } else {
                Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_LONG).show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Runs only when external storage is mounted. It builds a timestamped path, creates any
     * missing parent directories and asks the camera app to write the picture to that file.
     */
    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            photoPath = makePhotoDir("alarm");
            file = new File(photoPath);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // The result comes back to onActivityResult in this fragment under this request code.
            startActivityForResult(i, C.Code.REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(getActivity(), "请先插好SD卡", Toast.LENGTH_LONG).show();
        }
    }

    private void pickPhoto() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the file at photoPath goes to BitmapUtil.compressBitmap, and the path is then
        // forwarded to the alarm screen.
        if (resultCode == Activity.RESULT_OK) {
            BitmapUtil.compressBitmap(photoPath);

            Intent intent = new Intent(getActivity(), SendAlarmActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("photoPath", photoPath);
            bundle.putString("type", "help");
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // On any other result the target file is deleted.
            file.delete();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        // Runs every time the fragment starts, so returning from a chat or the alarm screen
        // refreshes the list.
        autoRequestDatas();
        super.onStart();
    }

    /**
     * 生成照片的缓存文件路径
     */
    private String makePhotoDir(String type) {
        // Joins the cache directory, the type and the current milliseconds, so type "alarm" at
        // time 12345 gives the path ending alarm12345.jpg, and each capture gets a distinct name.
        return C.dir.CACHE_IMAGE_PATH + type + System.currentTimeMillis() + ".jpg";
    }
}
