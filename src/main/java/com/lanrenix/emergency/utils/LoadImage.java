/*
 * Glide helpers tied to an activity's lifecycle. One loads a URL straight into an ImageView with
 * animation turned off. The other decodes it as a Bitmap and passes it to a caller-supplied
 * Target.
 */
package com.lanrenix.emergency.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

/**
 * 此类用于Glide加载图片
 */
public class LoadImage {
    /**
     * 此方法主要用于网络图片的加载
     *
     * @param context activity
     * @param url 网络图片的路径
     * @param imageView 加载到哪一个ImageView上
     */
    public static void loadImage(Activity context,String url,ImageView imageView){
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Logs the URL, then hands the decoded Bitmap to the target's callbacks instead of a view.
     */
    public static void loadImage(Activity context,String url,Target<Bitmap> target){
        LogUtils.e("image url "+url+ "  into target");
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(target);
    }

}
