/*
 * Shows a single server image. It reads a relative path from the "imageUrl" extra, adds the server
 * base address in front and loads it with Glide, cropped to the center and faded in over a
 * placeholder drawable.
 */
package com.lanrenix.emergency.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.ui.base.BaseActivity;

public class ShowImageActivity extends BaseActivity {

    private ImageView ivImage = null;
    private String imageUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        initData();
        initView();
    }

    private void initData() {
        imageUrl = getIntent().getStringExtra("imageUrl");
    }

    private void initView() {
        ivImage = (ImageView) findViewById(R.id.ivImage);
        // A missing extra is null, so string concatenation makes the path end in "null".
        imageUrl = "http://app.emergency.example/YJGL" + imageUrl;
        Glide.with(this)
                .load(imageUrl)
                .centerCrop()
                .crossFade()
                .placeholder(R.drawable.photo)
                .into(ivImage);
    }
}
