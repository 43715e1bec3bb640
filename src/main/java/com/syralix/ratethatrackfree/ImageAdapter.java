/*
 * Feeds a fixed array of bitmaps to an adapter-backed view and wraps each one in a black one-pixel
 * frame. The count is the array length, and both the item and the id are just the position.
 */
package com.syralix.ratethatrackfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private Bitmap[] mImageArray;

	public ImageAdapter(Context context, Bitmap[] images) {
		mContext = context;
		mImageArray = images;
	}

	public int getCount() {
		return mImageArray.length;
	}

	/**
	 * Returns the boxed position, not the bitmap.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh image and frame are built on each call, and convertView is ignored.
		ImageView imageView = new ImageView(mContext);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(layoutParams);
		
		Drawable temp = new BitmapDrawable(mImageArray[position]);

		imageView.setImageDrawable(temp);
		imageView.setScaleType(ScaleType.FIT_CENTER);

		// set black border
		RelativeLayout borderImg = new RelativeLayout(mContext);
		// The one-pixel padding lets the black background show around the image as its border.
		borderImg.setPadding(1, 1, 1, 1);
		borderImg.setBackgroundColor(Color.BLACK);

		borderImg.addView(imageView);

		return borderImg;
	}
}
