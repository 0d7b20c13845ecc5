/*
 * Shows one emergency item's title and content, which arrive in the intent extras, and lets the
 * user add replies. The replies are kept only in a local list that ReplyAdapter draws. A text
 * reply comes from the input box. A photo reply starts the system camera with a file path in the
 * cache image directory. onActivityResult then either compresses that file and adds it as an image
 * reply, or deletes it when the camera returns without success.
 */
package com.lanrenix.emergency.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenix.emergency.R;
import com.lanrenix.emergency.constants.C;
import com.lanrenix.emergency.model.ReplyBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>应急详细
 */

public class DetailActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnReply;
    private ListView lvReply;
    private EditText etReply;
    private Button btnSendImg;// 发送图片

    private String title;
    private String content;


    /**
     * Set by takePhoto before the camera starts and read in onActivityResult; file points to the
     * same path.
     */
    private String photoPath;
    private File file;

    private List<ReplyBean> replyList;
    private BaseAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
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
        // photoPath is null until a photo is started, and onCreate restores it only when a
        // non-null value was saved.
        outState.putString("photoPath", photoPath);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras. title and content are read once here and shown by
        // initView.
        title = bundle.getString("title");
        content = bundle.getString("content");

        replyList = new ArrayList<>();
        adapter = new ReplyAdapter();
    }

    /**
     * 初始化視圖
     */
    private void initView() {
        // 得到控件
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnReply = (Button) findViewById(R.id.btn_reply);
        lvReply = (ListView) findViewById(R.id.lv_reply);
        lvReply.setAdapter(adapter);
        etReply = (EditText) findViewById(R.id.et_reply);
        btnSendImg = (Button) findViewById(R.id.btnSendImg);
        // 设置监听
        btnReply.setOnClickListener(this);
        btnSendImg.setOnClickListener(this);

        //赋值
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendImg:// 发送图片
                takePhoto();// 调用系统相机
                break;
            case R.id.btn_reply:// 回复消息

                String replyContent = etReply.getText().toString();
                // Empty input only shows a hint. Non-empty text becomes a reply that has just a
                // message, and the box is cleared afterwards.
                if (TextUtils.isEmpty(replyContent)) {
                    showToast("请输入回复内容");
                } else {
                    ReplyBean replyBean = new ReplyBean();
                    replyBean.setMessage(replyContent);

                    replyList.add(replyBean);
                    adapter.notifyDataSetChanged();
                    etReply.setText("");

                }
                break;
        }
    }

    /**
     * 调用系统相机
     */
    private void takePhoto() {
        // 判断是否插入SD内存卡
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 启动相机程序
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The name includes the current time in milliseconds, so captures made at different
            // milliseconds get different files.
            photoPath = makePhotoDir("reply");
            file = new File(photoPath);
            // 检查文件父目录是否存在
            File parent = file.getParentFile();
            // The camera app writes to this file, so its parent directory is created first if it
            // is missing.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
            // it in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent,
                    C.Code.REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(this, "请先插好SD卡", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) { // 正常回调
            // The captured file is passed to BitmapUtil.compressBitmap before the reply that
            // points to it is added.
            BitmapUtil.compressBitmap(photoPath);
            ReplyBean replyBean = new ReplyBean();
            replyBean.setImgPath(photoPath);

            replyList.add(replyBean);
            adapter.notifyDataSetChanged();

        } else { // 用户已经取消或其他原因关闭相机
            // 删除以前保存的文件
            file.delete();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 生成相片的保存路径
     */
    private String makePhotoDir(String type) {
        // For example, type "reply" with a clock value of 12345 gives CACHE_IMAGE_PATH followed by
        // "reply12345.jpg".
        return C.dir.CACHE_IMAGE_PATH + type
                + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 回复内容适配器
     */
    class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return replyList.size();
        }

        @Override
        public ReplyBean getItem(int position) {
            return replyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 实例化控件
            View cellView = LayoutInflater.from(DetailActivity.this).inflate(R.layout.reply_list_cell, null);
            // Each call inflates a fresh cell, so the GONE visibility set below never carries over
            // to another row.
            ViewHolder holder = new ViewHolder();
            holder.ivImg = (ImageView) cellView.findViewById(R.id.ivImg);
            holder.tvContent = (TextView) cellView.findViewById(R.id.tvContent);
            // A reply can have an image, a message or both, and whichever part is null has its
            // view hidden.
            ReplyBean replyBean = getItem(position);
            //设置图片内容
            if (replyBean.getImgPath() != null) {
                //获取图片
                Bitmap bitmap = BitmapUtil.getBitmap(replyBean.getImgPath());
                Drawable drawable = BitmapUtil.bitmapToDrawble(bitmap, DetailActivity.this);
                holder.ivImg.setBackground(drawable);
            } else {//隐藏图片显示区域
                holder.ivImg.setVisibility(View.GONE);
            }
            if (replyBean.getMessage() != null) {
                holder.tvContent.setText(replyBean.getMessage());
            } else {//隐藏文字显示区域
                holder.tvContent.setVisibility(View.GONE);
            }
            return cellView;
        }
    }

    /**
     * Holds one cell's views only during getView; nothing keeps it afterwards.
     */
    class ViewHolder {
        ImageView ivImg;
        TextView tvContent;
    }
}
