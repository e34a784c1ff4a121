/*
 * A shared base for activities. It holds common number and date formatters, a single
 * request-progress dialog, and an alert that points the user to wireless settings. The static push
 * method turns navigation extras in an intent into WebViewActivity launches, and MainActivity
 * calls it on its launch intent.
 */
package com.privotix.zhogtj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lorrefen.utils.DialogUtils;
import com.lorrefen.utils.Keys;
import com.lorrefen.utils.LogUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public abstract class BaseActivity extends Activity {
	
	/**
	 * These static formatters are shared by every activity. Their locale is the default at the
	 * time this class loads.
	 */
	public static DecimalFormat dfFormat = new DecimalFormat("0.00");
	public static DecimalFormat dfFormat0 = new DecimalFormat("0");
	public static SimpleDateFormat sdFormat_ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static SimpleDateFormat sdFormatymd = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	public static SimpleDateFormat sdf_ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static SimpleDateFormat sdf_ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	public static SimpleDateFormat sdFormatymdhms = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

	/**
	 * Holds at most one dialog. showRequestDialog replaces it and hideRequestDialog clears it.
	 */
	private Dialog mDialog = null;
	public SimpleDateFormat sdFormatymdhmsS = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
	public SimpleDateFormat sdf_en = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	public SimpleDateFormat sdf_cn_ymd = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
	public SimpleDateFormat sdf_cn_ymdhm = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
	public SimpleDateFormat sdf_hh = new SimpleDateFormat("HH:mm", Locale.getDefault());

	public void showRequestDialog() {
		this.showRequestDialog(null);
	}

	
	/**
	 * The two checks below are independent. An intent that carries both a webvew_url and a
	 * matching message can start WebViewActivity twice.
	 */
	public static void push(Intent intent,Activity ac ){
		// An intent with no extras bundle does nothing.
		if (intent != null && intent.getExtras() != null) {
			String webview_title = intent.getExtras().getString("webview_title");
			String webvew_url = intent.getExtras().getString("webvew_url");
			LogUtil.d("==webview_title=m=" + webview_title);
			LogUtil.d("==webvew_url=m=" + webvew_url);
			// A null, empty or whitespace-only URL skips the direct launch.
			if(StringUtils.isNotBlank(webvew_url)){
				Intent intentpush = new Intent();
				intentpush.putExtra("webview_title", webview_title);
				intentpush.putExtra("webvew_url", webvew_url);
				intentpush.setClass(ac, WebViewActivity.class);
				ac.startActivity(intentpush);
			}
			
			
			String msg_type = intent.getExtras().getString("msg_type");
			String msg_data = intent.getExtras().getString("msg_data");
			LogUtil.d("==msg_type=m=" + msg_type);
			LogUtil.d("==msg_data=m=" + msg_data);
			
			if(StringUtils.isNotBlank(msg_type)&&StringUtils.isNotBlank(msg_data)){
				// msg_type only has to end with the action key. msg_data must be a JSON object
				// holding the same two webview keys.
				if(StringUtils.endsWith(msg_type, Keys.push_action_show_news)){
						// Malformed msg_data makes parseObject throw, and push does not catch the
						// exception.
						JSONObject jsonnews=JSON.parseObject(msg_data);
						Intent intentpush = new Intent();
						intentpush.putExtra("webview_title", jsonnews.getString("webview_title"));
						intentpush.putExtra("webvew_url", jsonnews.getString("webvew_url"));
						intentpush.setClass(ac, WebViewActivity.class);
						ac.startActivity(intentpush);
				}
			}
		}
	}
	
	/**
	 * A blank msg falls back to the default loading text. Any dialog already showing is dismissed
	 * first, so only one is ever on screen.
	 */
	public void showRequestDialog(String msg) {
		String cur_msg = "数据加载中...";
		if (StringUtils.isNotBlank(msg)) {
			cur_msg = msg;
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogUtils.creatRequestDialog(BaseActivity.this, cur_msg);
		mDialog.show();
	}

	/**
	 * Calling this when no dialog is showing does nothing.
	 */
	public void hideRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * Despite its name, this shows an alert dialog built on the given context. The positive button
	 * opens the system wireless settings from this activity, and the negative button just closes
	 * the dialog.
	 */
	public void toast(Context context) {
		new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦").setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				BaseActivity.this.startActivity(intent);
			}
		}).setNegativeButton("取消", null).create().show();
	}
}
