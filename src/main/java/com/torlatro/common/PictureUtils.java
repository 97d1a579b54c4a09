/*
 * Static helpers with no shared state for images taken with the camera or picked from the gallery.
 * They give the folder where photos are stored, tell the media scanner about a new photo, decode a
 * file at reduced size and turn a content or file Uri into a path.
 */
package com.torlatro.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照与相册图片的工具
 */
public class PictureUtils {

	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * 拍照图片保存的目录
	 */
	public static File getAlbumDir() {
		// Created on first use under the shared public Pictures folder.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "torlatro");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 通知相册加入新拍的图片
	 */
	public static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 按比例缩小后解码图片
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode fills only outWidth and outHeight and loads no
		// pixels.
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Halves again while the next halving still leaves at least 480 wide or 800 high. Example:
		// 3264x2448 stops at 4, since 3264/8 = 408 and 2448/8 = 306 are both under the limits, and
		// it decodes at 816x612.
		while (options.outWidth / (inSampleSize * 2) >= MAX_WIDTH || options.outHeight / (inSampleSize * 2) >= MAX_HEIGHT) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void deleteTempFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * Uri 对应的文件路径
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme or the file scheme already holds the path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		// Any other Uri is asked for the MediaStore DATA column; no cursor or no row leaves the
		// result null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
