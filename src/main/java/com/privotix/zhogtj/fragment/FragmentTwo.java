/*
 * Shows a fixed page in a web view and connects the page's file-upload requests to an activity
 * result. The chrome client stores the page's pending upload callback in one of two fields (a
 * single Uri, or a Uri array for onShowFileChooser) and then calls openFile. onActivityResult, for
 * FILECHOOSER_RESULTCODE, turns the picked content URI into a file URI, or null, delivers it and
 * clears the field. setData reloads the fixed page when the view has moved elsewhere, posting
 * through a handler. Load progress reaching 100 hides the request dialog that the reload showed.
 */
package com.privotix.zhogtj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorrefen.utils.FileUtils;
import com.lorrefen.utils.Keys;
import com.lorrefen.utils.LogUtil;
import com.lorrefen.utils.SharedPreferenceUtil;
import com.lorrefen.utils.view.ProgressWebView;
import com.privotix.zhogtj.R;
import com.privotix.zhogtj.domain.URLs;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class FragmentTwo extends FragmentBase {
	private Context context;
	private ProgressWebView webView;
	private View view;
	private SharedPreferenceUtil spUser;
	private String user_id;
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessage5up;
	/**
	 * Message 0 shows the request dialog and reloads the fixed page, and message 1 hides it. Built
	 * with the no-argument constructor, it handles messages on the looper of the thread that
	 * creates the fragment, so setData's worker thread can trigger this view work.
	 */
	private Handler handerGetWebview = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					showRequestDialog();
					webView.loadUrl(URLs.url_xuqiu);
					break;
				case 1:
					hideRequestDialog();
					break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getActivity();
		super.onCreate(savedInstanceState);
		spUser = new SharedPreferenceUtil(context, Keys.SAVE_USER);
		user_id = spUser.getUser_id();
		// cur_url seeds setData's URL comparison for when the web view does not exist yet.
		this.cur_url = URLs.url_xuqiu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("OneFragment-onCreateView");
		// The inflated view is kept across onCreateView calls so the loaded page survives. It is
		// detached from any old parent before being returned, because a view that still has a
		// parent cannot be added again.
		if (view == null) {
			view = inflater.inflate(R.layout.frame_two, container, false);
			webView = view.findViewById(R.id.webView);
			webView.setActivity(getActivity());
			webView.setWebChromeClient(new WyWebChromeClient());
			webView.loadUrl(URLs.url_xuqiu);
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The SDK check picks the field the chrome client filled. With no pending callback there
		// is nothing to answer.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (Build.VERSION.SDK_INT >= 21) {
				if (mUploadMessage5up == null)
					return;
			} else {
				if (mUploadMessage == null)
					return;
			}
			// A cancelled pick or a missing intent gives null, which is still passed to the page
			// so the request is closed.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			if (result == null) {
				if (Build.VERSION.SDK_INT >= 21) {
					mUploadMessage5up.onReceiveValue(null);
					mUploadMessage5up = null;
				} else {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			} else {
				LogUtil.d("onActivityResult" + result.toString());
				String path = FileUtils.getPath(getActivity(), result);
				if (TextUtils.isEmpty(path)) {
					if (Build.VERSION.SDK_INT >= 21) {
						mUploadMessage5up.onReceiveValue(null);
						mUploadMessage5up = null;
					} else {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
				} else {
					Uri uri = Uri.fromFile(new File(path));
					LogUtil.d("onActivityResult after parser uri:" + uri.toString());
					if (Build.VERSION.SDK_INT >= 21) {
						if (mUploadMessage5up != null) {
							mUploadMessage5up.onReceiveValue(new Uri[] { uri });
						}
					} else {
						mUploadMessage.onReceiveValue(uri);
					}
					mUploadMessage = null;
					mUploadMessage5up = null;
				}

			}
		}
	}

	public void setData(String str) {

		String wv_url = this.cur_url;
		if (webView != null) {
			wv_url = webView.getUrl();
		}
		LogUtil.d("Fragment2====setData===" + wv_url);
		// Reloads only when the current URL does not contain the fixed URL. Before the web view
		// exists, cur_url equals the fixed URL after onCreate, so no reload happens.
		if (!StringUtils.contains(wv_url, URLs.url_xuqiu)) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Message msg = handerGetWebview.obtainMessage();
					msg.what = 0;
					handerGetWebview.sendMessage(msg);
				}

			};
			new Thread(runnable).start();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return onWebViewKeyDown(webView, keyCode, event);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	public class WyWebChromeClient extends WebChromeClient {

		/**
		 * Each overload first answers any earlier pending callback with null before the new one
		 * replaces it.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			openFile();
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			openFile();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			openFile();
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			if (mUploadMessage5up != null) {
				mUploadMessage5up.onReceiveValue(null);
			}
			LogUtil.d("file chooser params：" + fileChooserParams.toString());
			// Returning true tells WebView that this client will answer filePathCallback.
			mUploadMessage5up = filePathCallback;
			openFile();
			return true;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			LogUtil.d("===onGeolocationPermissionsShowPrompt===");
			// Grants location only when ProgressWebView.isSiteOrigin accepts the origin. The false
			// argument keeps the decision from being retained.
			callback.invoke(origin, ProgressWebView.isSiteOrigin(origin), false);

			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onProgressChanged(WebView wv, int progress) {
			// At 100 the dialog is hidden, the bar is set full, and the base runnable is posted
			// after 200 ms. Values below 10 are raised to 10, so 3 shows as 10, and the raised
			// value also reaches super.
			if (progress == 100) {
				Message msg = handerGetWebview.obtainMessage();
				msg.what = 1;
				handerGetWebview.sendMessage(msg);
			}
			if (progress == 100 && progressBar != null) {
				progressBar.setProgress(100);
				handler.postDelayed(runnable, 200);
			} else if (progressBar != null) {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			if (progress < 10) {
				progress = 10;
			}
			if (progressBar != null)
				progressBar.setProgress(progress);
			super.onProgressChanged(wv, progress);
		}
	}

}
