package com.lorrefen.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.privotix.zhogtj.R;

public class DialogUtils {

	/**
	 * The loading dialog with its message; the caller shows and dismisses it.
	 */
	public static Dialog creatRequestDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.DialogConfrim);
		dialog.setContentView(R.layout.dialog_request);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.tv_request_msg)).setText(msg);
		return dialog;
	}
}
