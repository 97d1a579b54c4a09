/*
 * Builds one banner page: inflates view_banner, whose root must be an ImageView, and has the
 * ImageLoader singleton load the picture at url into it asynchronously.
 */
package com.torlatro.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlatro.ui.R;

/**
 * 轮播图的图片视图
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
