/*
 * Shows url_jiaoyizhongxin in a ProgressWebView. The page loads as soon as the view is first
 * inflated and again each time setData runs. setData posts message 0 from a worker thread to
 * handerGetWebview, which shows the request dialog and reloads. WyWebChromeClient posts message 1
 * at 100 percent, which hides the dialog. File uploads use two fields: the chrome client stores
 * the page's callback and opens a chooser, and onActivityResult answers it with the picked file's
 * URI or null and then clears both fields.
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

public class FragmentThree extends FragmentBase{

	private View view;
	private ProgressWebView webView;
	private SharedPreferenceUtil spUser;
	private String user_id;
	
	/**
	 * Pending callback from the openFileChooser overloads; a new request first answers any old one
	 * with null.
	 */
	private ValueCallback<Uri> mUploadMessage;//5.0以下
    /**
     * Pending callback from onShowFileChooser, chosen over mUploadMessage by onActivityResult on
     * API 21 and above.
     */
    private ValueCallback<Uri[]> mUploadMessage5up;//5.0以上
  
	private Context context;
    /**
     * Bound to the thread that creates the fragment, so reloads triggered from setData's worker
     * thread run loadUrl on that thread.
     */
    private Handler handerGetWebview = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showRequestDialog();
				// Message 0 always reloads the same fixed address, whatever page the user has
				// navigated to.
				webView.loadUrl(URLs.url_jiaoyizhongxin);
				break;
			case 1:
				hideRequestDialog();
				break;

			default:
				break;
			}
		}
	};

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
    	context = getActivity();
        super.onCreate(savedInstanceState);
		spUser = new SharedPreferenceUtil(context,Keys.SAVE_USER);
		user_id = spUser.getUser_id();
		
		// Seeds cur_url for setData to log before webView exists.
		cur_url = URLs.url_jiaoyizhongxin;
    }  
      
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {
    	LogUtil.d("OneFragment-onCreateView");
        
    	// Inflation, web view setup and the first load happen once per fragment instance because
    	// the view is cached.
    	if (null == view) {
			view = inflater.inflate(R.layout.frame_three, container, false);
    		webView = (ProgressWebView) view.findViewById(R.id.webView);
    		webView.setActivity(getActivity());
    		webView.setWebChromeClient(new WyWebChromeClient());
    		// This first load does not show the request dialog, but message 1 is still posted when
    		// progress reaches 100.
    		webView.loadUrl(URLs.url_jiaoyizhongxin);
		}
		
		// A reused view may still belong to its old container and must be detached before it is
		// returned for attaching again.
		ViewGroup parent = (ViewGroup) view.getParent();  
        if (null != parent) {  
            parent.removeView(view);  
        }  
    	
       return view;  
    }
  
  
    public class WyWebChromeClient extends WebChromeClient {
  
        /**
         * Each overload answers an earlier pending callback with null, keeps the new one and calls
         * openFile, so at most one is outstanding.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            
            if(mUploadMessage != null){
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            openFile();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if(mUploadMessage != null){
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            openFile();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                String acceptType, String capture) {
            if(mUploadMessage != null){
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            openFile();
        }
        // For Android 5.0+  
        @SuppressLint("NewApi")
		public boolean onShowFileChooser(WebView webView,  
                ValueCallback<Uri[]> filePathCallback,  
                FileChooserParams fileChooserParams) {
            if(mUploadMessage5up != null){
                mUploadMessage5up.onReceiveValue(null);
            }
            LogUtil.d("file chooser params："+fileChooserParams.toString());
            mUploadMessage5up = filePathCallback;
            openFile();
            // True tells WebView the callback will be answered later, in onActivityResult.
            return true;
        }
        
        @Override  
        public void onGeolocationPermissionsShowPrompt(String origin,  
                GeolocationPermissions.Callback callback) {  
        	LogUtil.d("===onGeolocationPermissionsShowPrompt===");
            // Location access depends only on ProgressWebView.isSiteOrigin for the origin, and the
            // decision is not retained.
            callback.invoke(origin, ProgressWebView.isSiteOrigin(origin), false);  
            super.onGeolocationPermissionsShowPrompt(origin, callback);  
        }
        
        /**
		 * 加载中
		 */
		@Override
		public void onProgressChanged(WebView wv, int progress) {
			// Reaching 100 sends message 1, which hides the request dialog.
			if (progress == 100) {
				Message msg = handerGetWebview.obtainMessage();
				msg.what = 1;
				handerGetWebview.sendMessage(msg);
			}
			// A finished load fills the bar and posts the inherited runnable after 200 ms;
			// otherwise a hidden bar is made visible.
			if (progress == 100 && progressBar!= null) {
				progressBar.setProgress(100);
				handler.postDelayed(runnable, 200);
			} else {
				if (progressBar!= null && progressBar.getVisibility()== View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			// Progress below 10 is drawn and passed on as 10, for example 4 becomes 10.
			if (progress < 10) {
				progress = 10;
			}
			if (progressBar!= null) {
				progressBar.setProgress(progress);
			}
			super.onProgressChanged(wv, progress);
		}
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for FILECHOOSER_RESULTCODE are handled here.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            int versions = Build.VERSION.SDK_INT;
            boolean isSuccess;
            // The SDK level decides which callback field is read and answered; a null field means
            // the result is dropped.
            if (versions >= 21) { // 5.0以上
                isSuccess = null != mUploadMessage5up;
            } else {
                isSuccess = null != mUploadMessage;
            }

            if(isSuccess) {
                Uri uri = null;
                // Cancelled or empty results leave uri null, which is answered as null so the page
                // can try again.
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    uri = intent.getData();
                }
                if (uri == null) {
                    if (versions >= 21) { // 5.0以上
                        mUploadMessage5up.onReceiveValue(null);
                        mUploadMessage5up = null;
                    } else {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                    return;
                }
                LogUtil.d("onActivityResult"+uri.toString());

                // The content URI becomes a filesystem path and then a file URI; an empty path is
                // answered with null.
                String path =  FileUtils.getPath(getActivity(), uri);
                if (TextUtils.isEmpty(path)) {
                	if (versions >= 21) { // 5.0以上
                		mUploadMessage5up.onReceiveValue(null);
                		mUploadMessage5up = null;
                	} else {
                		mUploadMessage.onReceiveValue(null);
                		mUploadMessage = null;
                	}
                    return;
                }
                File file = new File(path);
                uri = Uri.fromFile(file);
                LogUtil.d("onActivityResult after parser uri:"+uri.toString());
                if (versions >= 21) { // 5.0以上
                	if(mUploadMessage5up != null) {
                		mUploadMessage5up.onReceiveValue(new Uri[]{uri});
                	}
                } else {
                	mUploadMessage.onReceiveValue(uri);
                }
                // Both fields are cleared after a successful answer.
                mUploadMessage = null;
                mUploadMessage5up = null;
            }
        }
	}
    
	public void setData(String text) {
		// The address is looked up only for the log; the reload below happens whatever page is
		// showing.
		String wv_url = cur_url;
		if(webView != null){
			wv_url = webView.getUrl();
		}
		LogUtil.d("Fragment3====setData==="+wv_url);
		// The worker thread only sends message 0; the load itself runs on the handler's thread.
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
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Key events go to the shared handling with this fragment's webView.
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
 
}
