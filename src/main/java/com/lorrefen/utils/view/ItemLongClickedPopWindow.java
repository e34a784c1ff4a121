package com.lorrefen.utils.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.privotix.zhogtj.R;

/**
 * The pop-up of a long press on a web picture: save it, or save and share it.
 */
public class ItemLongClickedPopWindow extends PopupWindow {

	public ItemLongClickedPopWindow(Context context, int type, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.popwindow_longclicked, null), width, height);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public View getView(int id) {
		return getContentView().findViewById(id);
	}
}
