/*
 * Asks the server for the newest app version and, when it is newer than the installed one, offers
 * to download and install it. init must run first, because the answer handling uses its context,
 * handler and getType. checkUpdate then sends a GET, whose result arrives as CHECK on mHandler.
 * Accepting the notice starts a download thread, which reports progress, completion or failure
 * back to mHandler. Otherwise the caller's handler receives the what given to init.
 */
package com.torlatro.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.ui.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：向服务器查询最新版本，有更新时提示下载并安装
 */
public class UpdateManager {

	private static final String VERSION_URL = "http://appdev.mall.example/MobileService.ashx?cmd=getVersion";
	/**
	 * Message codes handled by mHandler: CHECK carries the version answer, and the download thread
	 * sends the other three.
	 */
	private static final int CHECK = 10060;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;

	private Context mContext;
	private Handler callHandler;
	private int what;
	private int getType;
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private String downloadUrl;
	private File apkFile;
	private int progress;
	/**
	 * Written by the cancel button on the main thread and read by the download loop on its own
	 * thread, hence volatile.
	 */
	private volatile boolean cancelUpdate;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK:
				// Only status 1001 counts as an answer; any other status gives null, which fails
				// to parse and ends in checkResponse's catch.
				String response = msg.arg1 == 1001 ? httpRequestAsync.getResponseText() : null;
				httpRequestAsync.free();
				checkResponse(response);
				break;
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_ERROR:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, R.string.soft_update_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * @param what 没有新版本时发给 handler 的消息
	 * @param getType 1 为用户主动检查，没有新版本时提示
	 */
	public void init(Context context, Handler handler, int what, int getType) {
		this.mContext = context;
		this.callHandler = handler;
		this.what = what;
		this.getType = getType;
	}

	public void setGetType(int getType) {
		this.getType = getType;
	}

	public void checkUpdate() {
		httpRequestAsync.openGet(VERSION_URL, 0, mHandler, CHECK);
	}

	private void checkResponse(String response) {
		try {
			// Only the first entry of the items array is compared with the installed versionCode.
			JSONObject item = new JSONObject(response).getJSONArray("items").getJSONObject(0);
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			if (item.getInt("versionCode") > versionCode) {
				downloadUrl = item.getString("url");
				showNoticeDialog();
				return;
			}
			// Sent only when no newer version exists; a parse or network failure sends nothing to
			// the caller.
			callHandler.sendEmptyMessage(what);
			if (getType == 1) {
				Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			if (getType == 1) {
				Toast.makeText(mContext, "当前网络不畅!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, null)
				.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_message)
				.setView(view)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
					}
				})
				.show();
		// Reset before the thread starts, so an earlier cancel does not stop this download.
		cancelUpdate = false;
		apkFile = new File(mContext.getExternalCacheDir(), "update.apk");
		new Thread() {
			@Override
			public void run() {
				downloadApk();
			}
		}.start();
	}

	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int read;
			while (!cancelUpdate && (read = is.read(buf)) > 0) {
				fos.write(buf, 0, read);
				count += read;
				// The long product keeps large files from overflowing: with length 10,000 and
				// count 4,096, progress is 40; a length that is not positive keeps it at 0.
				progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.sendEmptyMessage(DOWNLOAD);
			}
			fos.close();
			is.close();
			// A cancelled download ends without a finish message, because the cancel button has
			// already closed the dialog.
			if (!cancelUpdate) {
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// mContext need not be an Activity, and starting an activity from another kind of context
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
