/*
 * Wraps a single loading dialog built from a fixed style and layout. The cancel flags and the
 * listener are read only when createLoadingDialog builds the dialog, so set them before calling
 * it. Only a user cancel reaches the listener: the back key, or an outside touch where that is
 * allowed. dismissDialog closes the dialog without firing the listener.
 */
package com.torlatro.global;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torlatro.ui.R;

/**
 * 加载中提示框
 */
public class DialogUtil {

	private Context context;
	private Dialog dialog;
	private boolean isCancelable;
	private boolean isCanceledOnTouchOutside;
	private OnDialogDismissListener listener;

	public DialogUtil(Context context) {
		this.context = context;
	}

	public void createLoadingDialog() {
		// Closes any earlier dialog first, so a second call replaces the first dialog instead of
		// stacking a new one on top of it.
		dismissDialog();
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (listener != null) {
					listener.DialogDismissListener();
				}
			}
		});
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so a later dismissDialog call
		// does nothing.
		dialog = null;
	}

	public void setIsCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	public void setIsCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
		this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
	}

	public void setOnDialogDismissListener(OnDialogDismissListener listener) {
		this.listener = listener;
	}

	/**
	 * 用户取消提示框时回调
	 */
	public interface OnDialogDismissListener {
		void DialogDismissListener();
	}
}
