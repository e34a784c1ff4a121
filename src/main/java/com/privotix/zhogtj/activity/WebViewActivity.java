/*
 * Hosts a ProgressWebView and serves its file uploads. The view posts its chooser callback to
 * fileHandler, which keeps it and opens an image picker. onActivityResult then turns the picked
 * item into a file Uri, answers the kept callback and drops it. The back key steps through page
 * history before leaving.
 */
package com.privotix.zhogtj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import com.lorrefen.utils.FileUtils;
import com.lorrefen.utils.view.ProgressWebView;
import com.privotix.zhogtj.R;

import java.io.File;

/**
 * Shows a page: the "webview_title" extra as its title, the "webvew_url" extra in its web view.
 */
public class WebViewActivity extends Activity {
	private static final int FILECHOOSER_RESULTCODE = 1;
	private ProgressWebView webView;
	/**
	 * Set by fileHandler when a chooser call comes in, and set back to null once the picker's
	 * answer has been delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessage5up;

	// The web view's file chooser hands its callback here (what 0: one Uri, 1: an Uri array).
	@SuppressLint("HandlerLeak")
	private Handler fileHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mUploadMessage = (ValueCallback<Uri>) msg.obj;
			} else {
				mUploadMessage5up = (ValueCallback<Uri[]>) msg.obj;
			}
			// Any message opens the picker, whatever its what, and only image types are offered.
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setTitle(getIntent().getStringExtra("webview_title"));
		webView = (ProgressWebView) findViewById(R.id.webView);
		webView.setActivity(this);
		webView.setFileHandler(fileHandler);
		webView.loadUrl(getIntent().getStringExtra("webvew_url"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILECHOOSER_RESULTCODE) {
			return;
		}
		Uri uri = null;
		// A cancelled pick, or one whose path can't be found, still answers the callback, with
		// null.
		if (intent != null && resultCode == RESULT_OK && intent.getData() != null) {
			String path = FileUtils.getPath(this, intent.getData());
			if (!TextUtils.isEmpty(path)) {
				// The content Uri becomes a file: Uri through its media path; a content Uri with
				// no DATA column gives a null path and so no Uri.
				uri = Uri.fromFile(new File(path));
			}
		}
		if (mUploadMessage5up != null) {
			mUploadMessage5up.onReceiveValue(uri == null ? null : new Uri[] { uri });
			mUploadMessage5up = null;
			webView.clearmUploadMessage5up();
		}
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
			webView.clearmUploadMessage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; only when none is left does the activity handle
		// the key itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
