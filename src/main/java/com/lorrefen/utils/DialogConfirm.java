/*
 * Shows a two-button confirmation dialog with a title, an optional message and optional custom
 * button labels, and hands each button click to a listener supplied by the caller. The
 * constructors only store values. onCreate inflates the layout, applies the modal settings and the
 * width, then calls initViews. initViews fills in the text and wires both buttons back to this
 * dialog's onClick, which forwards the clicked view to the listener.
 */
package com.lorrefen.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.privotix.zhogtj.R;

import org.apache.commons.lang.StringUtils;

public class DialogConfirm extends Dialog implements View.OnClickListener {

	private Context context;
	private String tip_title;
	private String tip_content;
	private Button btn_ok;
	private Button btn_cancel;
	private ConfirmDialogListener listener;
	/**
	 * When true, onCreate makes the dialog non-cancelable and swallows the search key.
	 */
	private boolean ismodel;
	private String btn_ok_txt;
	private String btn_cancle_txt;

	/**
	 * Leaves both button label fields null, so the labels from the layout are kept.
	 */
	public DialogConfirm(Context context, String title, String content, boolean ismodel, ConfirmDialogListener listener) {
		super(context,R.style.DialogConfrim);
		this.tip_title = title;
		this.tip_content = content;
		this.context = context;
		this.listener = listener;
		this.ismodel = ismodel;
	}
	
	public DialogConfirm(Context context, String title, String content, boolean ismodel, String btn_ok,String btn_cancle ,ConfirmDialogListener listener) {
		super(context,R.style.DialogConfrim);
		this.tip_title = title;
		this.tip_content = content;
		this.context = context;
		this.listener = listener;
		this.ismodel = ismodel;
		this.btn_ok_txt = btn_ok;
		this.btn_cancle_txt = btn_cancle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);  
		
		if(ismodel){
			setCancelable(false);
			setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int i,
						KeyEvent keyEvent) {
					// Returning true consumes the search key so it does nothing while the dialog
					// is modal; any other key falls through to default handling.
					if (i == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			});
		}
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The width is 80% of the screen width, truncated to an int; a 1080-pixel screen gives
		// 864.
		params.width = (int) (0.8 * aUtils.getScreenWidth(context));
		
		initViews();
		
	}

	private void initViews() {
		TextView tv_title = (TextView) findViewById(R.id.tv_dialog_layout_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_dialog_layout_content);
		btn_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
		btn_ok = (Button) findViewById(R.id.btn_dialog_ok);
		
		// A blank title (null, empty or whitespace only) falls back to the sending_request string
		// resource.
		if (StringUtils.isBlank(tip_title)) {
			tv_title.setText(R.string.sending_request);
		} else {
			tv_title.setText(tip_title);
		}
		
		// The message view is made visible only when there is text; otherwise it keeps the
		// visibility set in the layout.
		if (StringUtils.isNotBlank(tip_content)) {
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(tip_content);
		}
		if(StringUtils.isNotBlank(btn_ok_txt)){
			btn_ok.setText(btn_ok_txt);
		}
		if(StringUtils.isNotBlank(btn_cancle_txt)){
			btn_cancel.setText(btn_cancle_txt);
		}
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Both buttons arrive here, so the listener can tell them apart by view id; the dialog
		// does not dismiss itself, and a null listener would throw on the first click.
		listener.onClick(view);
	}

	public interface ConfirmDialogListener {
		public void onClick(View view);
	}

}
