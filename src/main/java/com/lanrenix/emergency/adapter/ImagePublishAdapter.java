/*
 * Backs a grid of images picked for a problem report, showing each image file as a cropped
 * thumbnail followed by an add-photo tile until eight images are held. Removing an image through
 * onClick drops it from the shown list and, when it belongs to the oldImages list, records it in
 * delImages so the caller can read both lists afterwards.
 */
package com.lanrenix.emergency.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrenix.emergency.R;
import com.lanrenix.emergency.model.CheckProblemImage;
import com.lanrenix.emergency.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布图片的适配器
 */
public class ImagePublishAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Cap on images; once the list reaches this size getCount stops adding the extra add tile.
	 */
	private final int MAX_IMAGE_SIZE = 8;
	private List<CheckProblemImage> mDataList = new ArrayList<>();
	private List<CheckProblemImage> oldImages;
	private List<CheckProblemImage> delImages = new ArrayList<>();
	private Context mContext;

	/**
	 * Keeps the passed list reference itself, so removals in onClick also change the caller's
	 * list.
	 */
	public ImagePublishAdapter(Context context, List<CheckProblemImage> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {

		// For 3 images the count is 4 (positions 0–2 are images, position 3 is the add tile); for
		// 8 images it is 8 with no add tile; a null list gives just the add tile.
		int count = 1;
		if (mDataList == null) {
			count = 1;
		} else if (mDataList.size() == MAX_IMAGE_SIZE) {
			count = mDataList.size();
		} else {
			count = mDataList.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// At the cap every position is an image; otherwise the position past the last image, the
		// add tile, yields null.
		if (mDataList != null && mDataList.size() == MAX_IMAGE_SIZE) {
			return mDataList.get(position);
		} else if (mDataList != null && position >= 0 && position < mDataList.size()) {
			return mDataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_publish, null);

		ImageView imageIv = (ImageView) view.findViewById(R.id.item_grid_image);

		// The slot right after the last image shows the add icon; every other slot decodes the
		// file at the image's path and sets it as the background.
		if (isShowAddItem(position)) {
			imageIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageIv.setImageResource(R.drawable.icon_add_camerea);
		} else {
			imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			CheckProblemImage item = mDataList.get(position);
			String path = item.getImgPath();
			Bitmap bm = BitmapUtil.getBitmap(path);
			Drawable d = BitmapUtil.bitmapToDrawble(bm, mContext);
			imageIv.setBackground(d);
		}
		return view;
	}

	/**
	 * True only when position equals the list size, so with 8 images in positions 0–7 it is never
	 * true.
	 */
	private boolean isShowAddItem(int position) {
		int size = mDataList == null ? 0 : mDataList.size();
		return position == size;
	}

	public void setmDataList(List<CheckProblemImage> mDataList){
		this.mDataList = mDataList;
	}
	
	@Override
	public void onClick(View v) {
		// Expects the clicked view's tag to hold the image to remove.
		CheckProblemImage image = (CheckProblemImage) v.getTag();
		mDataList.remove(image);
		// Only images from oldImages are recorded as deletions; newly picked ones are simply
		// dropped from the list.
		if(null!=oldImages && !oldImages.isEmpty())
		{
			if(oldImages.contains(image))
			{
				delImages.add(image);
			}				
		}
		notifyDataSetChanged();
	}

	public List<CheckProblemImage> getOldImages() {
		return oldImages;
	}

	public void setOldImages(List<CheckProblemImage> oldImages) {
		this.oldImages = oldImages;
	}

	public List<CheckProblemImage> getDelImages() {
		return delImages;
	}

	public void setDelImages(List<CheckProblemImage> delImages) {
		this.delImages = delImages;
	}
}
