package com.lorrefen.utils.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorrefen.utils.ADFilterTool;
import com.lorrefen.utils.FileUtils;
import com.lorrefen.utils.Keys;
import com.lorrefen.utils.LogUtil;
import com.lorrefen.utils.OpenLocalMapUtil;
import com.lorrefen.utils.SharedPreferenceUtil;
import com.lorrefen.utils.aUtils;
import com.lorrefen.utils.scan.view.ScanView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.SignUtils;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privotix.zhogtj.R;
import com.privotix.zhogtj.activity.PayActivity;
import com.privotix.zhogtj.activity.ScanActivity;
import com.privotix.zhogtj.activity.WebViewActivity;
import com.privotix.zhogtj.domain.URLs;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * 带进度条的WebView。
 * 页面跳转层级从0开始，首页、主要模块首页都是同一级，只在这几个页面中显示底部导航栏。
 */
public class ProgressWebView extends WebView {

	//隐藏或显示底部导航栏
	public int page_level = 0;
	/**
	 * The URL of the last finished page, or of the last main module page loaded through
	 * displayOrHideNavMenu; it is used only for logging.
	 */
	String pre_url = "";  
	public String tag = "ProgressWebView";// 调试标签
	/**
	 * Supplied by the owner through setFileHandler; receives a Message whose what is 0 (single-Uri
	 * callback) or 1 (Uri[] callback) and whose obj is that pending callback.
	 */
	private Handler fileHandler = null;
	/**
	 * False by default, so only pages whose URL contains MMyQrCode.do show the image popup on long
	 * press.
	 */
	private boolean isAllowLongClick = false;//是否允许长按图片弹窗
	/**
	 * Set by the long-press listener from the hit-test extra and read later by the popup buttons,
	 * so it always holds the last long-pressed image (a remote URL or a data:image URI).
	 */
	private String saveImgUrl = "";
	/**
	 * Always points at this view; the constructor assigns it so that the listeners and async
	 * callbacks can refer back to the WebView.
	 */
	private WebView mWebView;
	
	private ProgressBar progressBar;
	private Handler handler;
	
	private Context context;
	public Activity activity;
	/**
	 * Pending page callbacks for file upload: mUploadMessage serves the older openFileChooser
	 * variants, mUploadMessage5up serves onShowFileChooser. Each holds at most one request at a
	 * time.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessage5up;

	private GestureDetector gestureDetector;

	/**
	 * Touch coordinates saved by the gesture listener's onLongPress; used as the offset when the
	 * long-press popup is shown.
	 */
	private int downX;
	private int downY;
	
	private ItemLongClickedPopWindow itemLongClickedPopWindow;
	private String locationProvider;
	private HttpUtils httpUtils;
	
	//用户配置管理
	private SharedPreferenceUtil spUser;
	
	/**
	 * The order type of the last payment link ("10" until one is handled); mHandler reads it after
	 * an Alipay result to choose the redirect page.
	 */
	private String order_type_cur = "10";

	WebView wv_alipay = null;

	/**
	 * Builds the view: it adds a hidden progress bar as a child, sets up ShareSDK and hides the
	 * scroll bars, then applies all settings and clients through initSettings.
	 */
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// Full width and wrap-content height, hidden until the first progress update below 100
		// makes it visible.
		progressBar = new ProgressBar(context);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		progressBar.setVisibility(GONE);
		addView(progressBar);
		// Created on the constructing thread; onProgressChanged uses it to post the hide runnable
		// 200 ms after loading completes.
		handler = new Handler();
		mWebView = this;
		//***********ShareSDK的使用
		ShareSDK.initSDK(context);
		//去除滚动条
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// This must run before initSettings, because initSettings reads the stored user id to
		// build the user agent.
		spUser = new SharedPreferenceUtil(context, Keys.SAVE_USER);
		initSettings(context);
	}
	public void onPause() {
		super.onPause();
	}
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Configures JavaScript, DOM storage, zoom, caching and geolocation, appends app markers to
	 * the user agent, then installs the web and chrome clients and the long-press handling.
	 */
	private void initSettings(Context context) {
		WebSettings mSettings = getSettings();
		mSettings.setJavaScriptEnabled(true);
		mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mSettings.setDomStorageEnabled(true);
		mSettings.setDefaultTextEncodingName("utf-8");
		mSettings.setAllowFileAccess(true);
		mSettings.setSupportZoom(true);
		mSettings.setBuiltInZoomControls(true);
		mSettings.setUseWideViewPort(true);
		mSettings.setLoadWithOverviewMode(true);
		mSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mSettings.setAppCacheEnabled(true);
		
        // On API 21 and up, http resources are allowed inside https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //设置userAgent以判断是app访问
		//获取默认的userAgent
		String user_agent = mSettings.getUserAgentString();
		String user_id = spUser.getUser_id();
		// The user agent gets " healthapp" once, then "&user_id=<id>" when a user id is stored,
		// e.g. "...Mobile Safari/537.36 healthapp&user_id=42". This happens only at construction,
		// so a later login or logout does not change the user agent of this instance.
		if(!StringUtils.contains(user_agent, "healthapp")){
			user_agent = user_agent + " healthapp";
		}
		
		if(StringUtils.isNotBlank(user_id) && !StringUtils.contains(user_agent, "&user_id=")){
			user_agent = user_agent + "&user_id=" + user_id;
		}
		mSettings.setUserAgentString(user_agent);
		
		//缓存
		mSettings.setJavaScriptEnabled(true);
		mSettings.setDatabaseEnabled(true);
		// Pages are always fetched from the network and never served from the HTTP cache.
		mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// An app-private directory used as the geolocation permission database path.
		String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		if (Build.VERSION.SDK_INT >= 17){
		    mSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		//启用地理定位
		mSettings.setGeolocationDatabasePath(dir);
		mSettings.setGeolocationEnabled(true);
		mSettings.setDomStorageEnabled(true);
		
		//获取焦点
		setFocusable(true);
		// The view takes focus both normally and in touch mode so that page input fields can
		// receive keyboard input.
		setFocusableInTouchMode(true);
		
		// Every navigation then passes through MyWebClient.shouldOverrideUrlLoading, and progress,
		// file chooser and geolocation prompts pass through MyWebChromeClient.
		setWebViewClient(new MyWebClient());
		setWebChromeClient(new MyWebChromeClient());
		//长按手势检测
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {
						// 我们需要手势检测器来获取手指长按的坐标位置
						downX = (int) e.getX();
						downY = (int) e.getY();
					}
				});

		// 设置WebView的长按监听
		setLongClick();
	}
	
	/**
     * 申请定位权限
     */
	public void requestPermission(){
        // Asks for fine and coarse location through TedPermission on the host activity and shows a
        // toast with the result, listing the denied permissions when the user refuses.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            	aUtils.toastMsg("授权成功");
            }
 
            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            	aUtils.toastMsg("您拒绝了授权\n" + deniedPermissions.toString());
            }
        };
        // Needs the activity field to be set; the denied message is shown by TedPermission when
        // the user refuses.
        new TedPermission(this.activity)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("如果您拒绝了授权,您将不能正常使用软件\n\n请到授权中心去进行授权 [设置] > [权限]")
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();
    }
	/**
	 * 长按事件
	 */
	public void setLongClick() {
		// Installs a long-click listener that offers view and save-and-share actions for images
		// only.
		if (mWebView != null) {
			mWebView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// 获取WebView的点击测试类型对象
					final HitTestResult result = ((WebView) v)
							.getHitTestResult();
					// Returning false lets the WebView handle the long press itself.
					if (result == null) {
						return false;
					}
					
					Resources  resources = context.getResources();
					DisplayMetrics dm = resources.getDisplayMetrics();
					float density = dm.density;   //屏幕密度
					int width_screen = dm.widthPixels; //屏幕宽
					int height_screen = dm.heightPixels; //屏幕高
					
					// An unknown hit type (e.g. blank space) is also passed on as not handled.
					int type = result.getType();
					if (type == HitTestResult.UNKNOWN_TYPE) {
						return false;
					}
					// A new popup is built on every long press, so its button listeners always
					// capture the latest window.
					itemLongClickedPopWindow = new ItemLongClickedPopWindow(
							context, 5, width_screen, 280);
					// The view button saves the image without sharing; the save button below saves
					// it and then opens the share menu.
					itemLongClickedPopWindow.getView(R.id.item_longclicked_viewImage)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									itemLongClickedPopWindow.dismiss();
									webViewSavePicture(saveImgUrl, false);
								}
							});
					itemLongClickedPopWindow
							.getView(R.id.item_longclicked_saveImage)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									itemLongClickedPopWindow.dismiss();
									webViewSavePicture(saveImgUrl, true);
								}
							});
					switch (type) {
					case HitTestResult.IMAGE_TYPE: // 普通图片类型
						// The extra of an IMAGE_TYPE hit is the image source, which may be a
						// remote URL or an inline data URI.
						saveImgUrl = result.getExtra();
						// 二维码页面或允许长按时弹出长按的窗口
						if (((WebView) v).getUrl().contains("MMyQrCode.do") || isAllowLongClick) {
							itemLongClickedPopWindow.showAtLocation(v,
									Gravity.BOTTOM, downX, downY);
						}
						break;
					default:
						break;
					}
					// Every known hit type is consumed, including links and text, so the WebView's
					// own long-press behaviour does not run for them.
					return true;
				}
			});
		}
	}
	/**
	 * 把base64文件头去掉
	 * @param saveImgUrl
	 * @return
	 */
	private String replaceBase64Img(String saveImgUrl){
		// Strips a data-URI header so that only the Base64 payload is left; a null input is
		// returned as null.
		String afterSaveImgUrl = saveImgUrl;
		if(saveImgUrl != null){
			afterSaveImgUrl = afterSaveImgUrl.replace("data:image/png;base64,", "");
			afterSaveImgUrl = afterSaveImgUrl.replace("data:image/jpg;base64,", "");
			afterSaveImgUrl = afterSaveImgUrl.replace("data:image/jpeg;base64,", "");
			afterSaveImgUrl = afterSaveImgUrl.replace("data:image/gif;base64,", "");
			afterSaveImgUrl = afterSaveImgUrl.replace("data:image/svg;base64,", "");
			// Catches any other image header, e.g. "data:image/webp;base64,AAAA" becomes "AAAA".
			afterSaveImgUrl = afterSaveImgUrl.replaceFirst("^data:image/[^,]*;base64,", "");
		}
		return afterSaveImgUrl;
	}
	/**
	 * 保存图片
	 */
	public void webViewSavePicture(String saveImgUrl, boolean isShare) {
		// Saves an inline data image or a remote image into the app's files directory, shows the
		// saved path in a toast and, when isShare is true, opens the share menu with that file as
		// the image.
		LogUtil.e("saveImgUrl", "saveImgUrl: " + saveImgUrl);
		//base64文件
		if (saveImgUrl.contains("data:image/")) {
			String afterSaveImgUrl = replaceBase64Img(saveImgUrl);
			try {  
				// Base64.decode throws IllegalArgumentException on a bad payload; the multi-catch
				// below reports this the same way as an I/O error.
				byte[] decode = Base64.decode(afterSaveImgUrl,Base64.DEFAULT);
				//convert byte[] to bitmap
				Bitmap bitmap =  BitmapFactory.decodeByteArray(decode, 0, decode.length);
				// BitmapFactory returns null for bytes that are not an image, and this is turned
				// into an IOException so the same catch handles it.
				if (bitmap == null) {
					throw new IOException("图片无法解码");
				}
			    // Every inline image is written to the same file name, so each save replaces the
			    // previous one.
			    String localPath = context.getFilesDir() + "/decode.png";
				try (OutputStream output = new FileOutputStream(localPath)) {
				    // The bitmap is written JPEG-encoded at quality 90, whatever the original
				    // format was.
				    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);  
				}
			    aUtils.toastMsg("图片保存到"+localPath);
			    if(isShare){
			    	showShare("", "", "", localPath);
			    }
			  }
			  catch( IOException | IllegalArgumentException ie ) {
			    ie.printStackTrace();
			    LogUtil.e("linc", "failed: " + ie.getMessage());
			  }
		}
		// The second branch, taken only when the first was not.
		if(!saveImgUrl.contains("data:image/")){
			// The local file is named from the URL, so two URLs with the same file name share one
			// file.
			final String filename = FileUtils.getFileName(saveImgUrl);
			final String localPath = context.getFilesDir()+ "/" + filename;
			File file = new File(localPath);
			// An existing file with that name is reused without downloading it again.
			if(file.exists()){
				aUtils.toastMsg("图片保存到"+localPath);
				if(isShare){
			    	showShare("", "", "", localPath);
			    }
			}else{
				// The download uses a 10000 ms timeout, with the resume and rename flags both
				// true; the toast and the share call happen in onSuccess, after the file is
				// written.
				httpUtils = new HttpUtils(10000);
				httpUtils.download(saveImgUrl, localPath,true, true,new RequestCallBack<File>() {
					
					@Override
					public void onStart() {
					
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
					
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						aUtils.toastMsg("图片保存到"+localPath);
						//如果是分享
						if(isShare){
							showShare("", "", "", localPath);
					    }
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure nothing is shared and no partial path is reported.
						aUtils.toastMsg("系统繁忙，请稍后再试" + error.getMessage());
            			LogUtil.d("异常：" + error.getMessage());
					}
				});
				
			}
			
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//如果回退键按下，判断是否有历史记录
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			//有历史记录
			if(mWebView != null && mWebView.canGoBack()){
				// Going back one history entry lowers the level by one, never below 0; with no
				// history it is reset to 0.
				page_level--;
				if(page_level < 0){
					page_level =0;
				}
			}else{
				//没历史记录
				page_level = 0;
			}
		}
		// This block runs for every key event, not only back; it shows the footer once the level
		// is 1 or less and never hides it. Without an activity, the lookup throws and the
		// exception is only logged.
		try {
			LogUtil.d("隐藏rl_footer：" + page_level);
			RelativeLayout rl_footer = (RelativeLayout) getActivity().findViewById(R.id.rl_footer);
			if(rl_footer != null){
				if(page_level <= 1){
					showOrHideFooter(rl_footer, true);
				}
			}
		} catch (Exception e) {
			LogUtil.d("隐藏失败：" + page_level);
		}
		
		LogUtil.d("wvp捕获的链接网页层级：" + page_level);
		
		// The superclass still handles the key, so back navigation itself is done by WebView or
		// the activity.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}
	
	/**
	 * A null footer is ignored, which covers host layouts that have no rl_footer.
	 */
	public void showOrHideFooter(View footer,boolean show){
		if(footer != null){
			LogUtil.d("隐藏rl_footer：show：" + show);
			if(show){
				footer.setVisibility(View.VISIBLE);
			}else{
				footer.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Sends the pending callback matching what (0 for the single-Uri one, anything else for the
	 * Uri[] one) to the owner's handler.
	 */
	private void sendFileHander(int what){
		Message message = new Message();
		message.what = what;
		if(what == 0){
			message.obj = mUploadMessage;
		}else{
			message.obj = mUploadMessage5up;
		}
		// With no handler set, the callback stays stored and the page gets no answer until a later
		// request cancels it.
		if(fileHandler != null){
			fileHandler.sendMessage(message);
		}
	}
	
	public Handler getFileHandler() {
		return fileHandler;
	}
	public void setFileHandler(Handler fileHandler) {
		this.fileHandler = fileHandler;
	}
	/**
	 * Lets the owner drop a callback after answering it, so that the next chooser request does not
	 * send null to an already answered callback.
	 */
	public void clearmUploadMessage(){
		this.mUploadMessage = null;
	}
	public void clearmUploadMessage5up(){
		this.mUploadMessage5up = null;
	}
	/**
	 * 拦截页面链接，处理app自定义协议
	 * @param wv
	 * @param url
	 * @return
	 */
	public boolean webViewShouldOverrideUrlLoading(WebView wv, String url) {
		// A blank URL is blocked: true means the WebView does not load it.
		if(StringUtils.isBlank(url)){
			return true;
		}
		LogUtil.d("wvp捕获的链接：" + url);
        //登陆回调，只接受本站页面发来的
        if(url.contains("appautologin://")){
        	// Auto-login is honoured only when the current page is https on URLs.HOST; otherwise
        	// the link is simply swallowed.
        	if(isSiteOrigin(wv.getUrl())){
        		//url传过来的用户id
        		jugdeHasLogin(wv, url);
        	}
    		return true;
        }
        
        //退出登录回调
        if(url.contains("/m/MIndexLogin.do?method=logout")){
        	//原生回调
    		jugdeHasLogout(wv, url);
    		// jugdeHasLogout has already reloaded this URL itself, so the default load is
    		// suppressed.
    		return true;
        }
        
        //地图导航回调
        if(url.contains("appnavigaode://")){
        	// The text after the marker must be "lat,lng,name"; goNavi checks the field count.
        	String param = StringUtils.substringAfter(url, "appnavigaode://");
        	goNavi(param, Keys.NaviType.Gaode.getIndex());
    		return true;
        }
        if(url.contains("appnavibaidu://")){
        	String param = StringUtils.substringAfter(url, "appnavibaidu://");
        	goNavi(param, Keys.NaviType.Baidu.getIndex());
    		return true;
        }
        //扫一扫回调
        if(url.contains("appscan://")){
        	//判断版本23以上、判断是否有相机权限
        	if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this.activity,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                	if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this.activity, Manifest.permission.CAMERA)) {
                        aUtils.toastMsg("您拒绝了访问相机，将无法打开相机");
                    } else {
                        // Request code 1 comes back to the host activity's
                        // onRequestPermissionsResult; this class does not handle the answer.
                        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.CAMERA}, 1);
                    }
                }else{
                	// Opens the scanner in QR code mode from the host activity.
                	Intent intent = new Intent();
                	intent.setClass(context, ScanActivity.class);
                	intent.putExtra(ScanView.REQUEST_SCAN_MODE, ScanView.REQUEST_SCAN_MODE_QRCODE_MODE);
                	this.activity.startActivity(intent);
                }
            }else{
            	Intent intent = new Intent();
            	intent.setClass(context, ScanActivity.class);
            	intent.putExtra(ScanView.REQUEST_SCAN_MODE, ScanView.REQUEST_SCAN_MODE_QRCODE_MODE);
            	this.activity.startActivity(intent);
            }
    		return true;
        }
        
        if(url.contains("appclosewebview://")){
        	// Without a host activity the toast asks the user to go back by hand.
        	if(this.activity != null){
    			aUtils.toastMsg("登陆成功!");
        		this.activity.finish();
    		}else{
    			aUtils.toastMsg("登陆成功，请点击返回");
    		}
    		return true;
        }
        
        //点击返回首页按钮，进入首页。
        if(url.contains("appgohome://")){
        	wv.loadUrl(URLs.url_home);
    		return true;
        }
        //点击返回按钮，有历史记录则goback，没有记录则退出界面
        if(url.contains("appreturn://")){
        	//有历史记录
			if(wv != null && wv.canGoBack()){
				// Goes back inside the WebView when it has history; otherwise the host activity is
				// finished.
				wv.goBack();
			}else{
				//没历史记录
				this.getActivity().finish();
			}
        	return true;
        }
      //进入个人中心订单查询页面
        if(url.contains("appgoorder://")){
        	wv.loadUrl(URLs.url_order);
         	return true;
        }
        
		// mailto:, geo: and tel: links are passed to the system as ACTION_VIEW intents.
		if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			this.activity.startActivity(intent);
			return true;
		}
		//*******************微信支付************************//
		if(url.contains("appweixinpay://")){
			String param = url.split("://")[1];
			String[] params = StringUtils.splitPreserveAllTokens(param, "_");
			String out_trade_no = params[0];
			String order_type = params[1];
			
			// A blank order type stops the payment and loads the order list page instead.
			if(StringUtils.isBlank(order_type)){
				aUtils.toastMsg("订单类型为空，请重新支付");
				wv.loadUrl("https://www.health-center.example/m/MMyTijianOrderInfo.do?order_type=100");
				return true;
			}
			
			// Saved so that a later payment result can choose its redirect page.
			order_type_cur = order_type;
			
			Intent intent = new Intent();
			intent.putExtra("out_trade_no", out_trade_no);
			intent.putExtra("order_type", order_type);
			intent.setClass(context, PayActivity.class);
			this.activity.startActivity(intent);
        	return true;
		}
		//*******************支付宝支付************************//
		if(url.contains("appalipay://")){
			// Four "_"-separated fields in order: trade number, order type, price, notify URL.
			// Tokens after the fourth are ignored, so the fields must not contain a raw "_".
			String weixinOrder = StringUtils.substringAfter(url, "appalipay://");
			String[] params = StringUtils.splitPreserveAllTokens(weixinOrder, "_");
			String out_trade_no = params[0];
			String order_type = params[1];
			String price = params[2];
			String notify_url = params[3];
			
			// Each blank field stops the payment, shows which field is missing and loads the order
			// list page.
			if(StringUtils.isBlank(out_trade_no)){
				aUtils.toastMsg("订单号为空，请重新支付");
				wv.loadUrl("https://www.health-center.example/m/MMyTijianOrderInfo.do?order_type=100");
				return true;
			}
			
			if(StringUtils.isBlank(order_type)){
				aUtils.toastMsg("订单类型为空，请重新支付");
				wv.loadUrl("https://www.health-center.example/m/MMyTijianOrderInfo.do?order_type=100");
				return true;
			}
			
			if(StringUtils.isBlank(price)){
				aUtils.toastMsg("订单价格为空，请重新支付");
				wv.loadUrl("https://www.health-center.example/m/MMyTijianOrderInfo.do?order_type=100");
				return true;
			}
			if(StringUtils.isBlank(notify_url)){
				aUtils.toastMsg("订单url为空，请重新支付");
				wv.loadUrl("https://www.health-center.example/m/MMyTijianOrderInfo.do?order_type=100");
				return true;
			}
			
			order_type_cur = order_type;
			
			//支付完成后回调的后台地址
			try {
				// The notify URL arrives URL-encoded so that its own separators survive the split;
				// it is decoded before going into the order string.
				notify_url = URLDecoder.decode(notify_url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// For trade "A1" and type "30" the title ends with "30(A1)A"; it is used as both
			// subject and body.
			String title = "支付宝APP订单" + order_type + "(" + out_trade_no + ")A";
        	aliPay(out_trade_no, title ,notify_url, price);
        	//跳转到支付页面，支付界面
        	wv.loadUrl("file:///android_asset/alipay_paying.html");	
        	// The local "paying" page is shown at once, and mHandler replaces it with the redirect
        	// page once PayTask returns.
        	wv_alipay = wv;
        	return true;
		}
		//跳转微社区
		if(url.contains("weishequ://")){
			String wsq_url = StringUtils.substringBefore(url, "?weishequ://");
			if(StringUtils.isNotBlank(wsq_url)){
				Intent intentpush = new Intent();
				intentpush.putExtra("webview_title", "微社区");
				intentpush.putExtra("webvew_url", wsq_url);
				intentpush.setClass(context, WebViewActivity.class);
				this.activity.startActivity(intentpush);
				return true;
			}
		}
		
		//分享
        if(StringUtils.startsWith(url, "appshare://")){//分享
        	// The text after the marker is URL-decoded JSON with share_title, share_content and
        	// share_url; no image is passed, so showShare falls back to the default image.
        	String share_text = StringUtils.substringAfter(url, "appshare://");
        	try {
        		JSONObject share_json = JSON.parseObject(URLDecoder.decode(share_text, "UTF-8"));
        		String share_title = share_json.getString("share_title");
        		String share_content = share_json.getString("share_content");
        		String share_url = share_json.getString("share_url");
            	
        		showShare(share_title,share_content,share_url,"");
        		return true;
            } catch (UnsupportedEncodingException e) {
            	aUtils.toastMsg("分享内容解析出错");
            	return true;
            }
        }
        
        //邀请注册分享
        if(url.contains("appshareyaoqing://")){
        	String[] shareUserInfo = url.split("//");
        	String title = "来自健康服务平台的邀请";
        	String content = "轻轻松松做体检！";
        	showShare(title,content,URLs.start_url_reg + shareUserInfo[1] + ".html","");
    		return true;
        }
        
        //订单分享出去获取红包
        if(url.contains("appshareorder://")){
        	String[] shareOrderInfo = url.split("//");
        	String title = "来自{0}的健康服务平台订单分享红包";
        	// Without a name part, or when decoding fails, "{0}的" is removed from the title.
        	if(shareOrderInfo.length == 3){
        		String user_name = shareOrderInfo[2];
        		try {
        			title = StringUtils.replace(title, "{0}", URLDecoder.decode(user_name, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					title = StringUtils.replace(title, "{0}的", "");
				}
        	}else{
        		title = StringUtils.replace(title, "{0}的", "");
        	}
        	String content = "轻轻松松做体检！";
        	// The shared link is URLs.URL_API_HOST + "/share-order-7.html" for order 7; the null
        	// image makes showShare use the default image.
        	showShare(title,content,URLs.URL_API_HOST + "/share-order-" + shareOrderInfo[1] + ".html",null);
        	return true;
        }
        
        //qq登陆
        if(url.contains("apploginqq://")){
        	// A missing QQ client only gives a toast; authorization is still tried.
        	Platform qq = ShareSDK.getPlatform (QQ.NAME);
        	if (!qq.isClientValid()) {
        	    aUtils.toastMsg("QQ未安装,请先安装QQ");
        	}
        	//使用SSO授权，通过客户端授权
        	qq.SSOSetting(true);
    		// authorize sets SSOSetting(false) on the same platform before showUser, so that
    		// setting is the one in force when the user is requested.
    		authorize(qq);
    		return true;
        }
        
        if(url.contains("apploginweixin://")){
        	// Handled the same way as QQ, but SSO is set before the client check.
        	Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        	wechat.SSOSetting(true);
        	
        	if (!wechat.isClientValid()) {
        	    aUtils.toastMsg("微信未安装,请先安装微信");
        	}
    		authorize(wechat);
        	return true;
        }
        
        // The link is swallowed and nothing else happens.
        if(url.contains("apploginweibo://")){
        	return true;
        }
        //无法处理的url，触发画面是否显示底部菜单、上级菜单
        return displayOrHideNavMenu(wv, url);
       
	}
	/**
	 * 授权
	 * @param plat
	 */
	public void authorize(Platform plat) {
    	// With a stored valid authorization and user id, the user is registered or logged in at
    	// once; otherwise showUser starts authorization and the listener passes the result on to
    	// autoRegister.
    	if (plat == null) {
    		return;
    	} else {
	    	// Both paths send an empty device token to autoRegister.
	    	if(plat.isAuthValid()){
	    		String userId = plat.getDb().getUserId();
	    		if (userId != null) {
	    			//---根据获取的用户信息，调用WebService进行自动注册和登录
	        		String plat_user_id = plat.getDb().getUserId();
	        		String plat_user_name = plat.getDb().getUserName();
	        		autoRegister(plat_user_id, "", plat_user_name);
	        		return;
	        	}
	    	}
	    	// Errors and cancellations only give a toast; onComplete reads the id and name from
	    	// the platform's store, not from res.
	    	plat.setPlatformActionListener(new PlatformActionListener(){ 
	          	 @Override 
	          	 public void onError(Platform plat, int action, Throwable t) { 
	          		t.printStackTrace(); 
	          		aUtils.toastMsg("授权失败，请稍后再试");
	          	 }
	          		 
	          	 @Override 
	          	 public void onComplete(Platform plat, int action,  HashMap<String, Object> res) {
	          		 //---根据获取的用户信息，调用WebService进行自动注册和登录
	        		String plat_user_id = plat.getDb().getUserId();
	        		String plat_user_name = plat.getDb().getUserName();
	        		autoRegister(plat_user_id, "", plat_user_name);		 
	          	 }
	          		 
	          	 @Override 
	          		 public void onCancel(Platform plat, int action) { 
	          		 aUtils.toastMsg("授权取消");
	          		 }
	          	 });
	        plat.SSOSetting(false); //设置false表示使用SSO授权方式
	    	plat.showUser(null);
    	}
	}
	/**
	 * 判断显示时是否需要显示底部菜单
	 * @param wv
	 * @param url
	 * @return
	 */
	public boolean displayOrHideNavMenu(WebView wv, String url){
			// Loads every URL it is given and always returns true, so the WebView never loads a
			// URL by itself after webViewShouldOverrideUrlLoading.
			LogUtil.d("====url:" + url);
			LogUtil.d("====pre_url:" + pre_url);
			 // Main module pages (home, xuqiu, jiaoyizhongxin, my, geshuo, login) also update
			 // pre_url before loading.
			 if ((url.contains(URLs.url_home) 
					|| url.contains(URLs.url_xuqiu)
					|| url.contains(URLs.url_jiaoyizhongxin) 
					|| url.contains(URLs.url_my) 
					|| url.contains(URLs.url_geshuo) 
					|| url.contains(URLs.url_login))) {
				pre_url = url;
				wv.loadUrl(url);
			}else{
				LogUtil.d("pre_url==" + pre_url);
				// If getActivity() is null the exception is caught and the URL is loaded in the
				// catch block instead, so the load happens either way.
				try {
				if (page_level >= 1 && !getActivity().getLocalClassName().contains("WebViewActivity")) {
				}
				if (!url.contains("m/MTGCommInfo.do?method=") && url.contains("/m/MEntpInfo.do?id=")) {
				}
				if (url.contains("/m/MIndexLogin.do")) {
				}
				wv.loadUrl(url);
				}catch(Exception e){
					e.printStackTrace();
					//重新加载一下
					wv.loadUrl(url);
				}
			}
			
			return true;
		 
	}

	/**
	 * 支付宝支付
	 * @param out_trade_no
	 * @param subject
	 * @param notify_url
	 * @param price
	 */
	public void aliPay(String out_trade_no, String subject, String notify_url, String price){
		// 判断是否有支付宝支付的条件配置
		if (TextUtils.isEmpty("xx") ||
				TextUtils.isEmpty("xx") ||
				TextUtils.isEmpty("xx")) {
			new AlertDialog.Builder(activity)
					.setTitle("警告")
					.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
								}
							}).show();
			return;
		}
		// 拼装订单信息
		String payinfo = getOrderInfo(out_trade_no, subject ,notify_url, price);
		// The order string is signed through SignUtils and the signature URL-encoded, since Base64
		// signatures can contain "+", "/" and "=".
		String sign = sign(payinfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8"); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The final string is the order info, then &sign="<encoded sign>", then &sign_type="RSA".
		alipayPayInfo = payinfo + "&sign=\"" + sign + "\"&"+ getSignType();
		LogUtil.d("==payInfo:" + alipayPayInfo);

		// PayTask.pay blocks until the payment screen returns, so it runs on a new thread and its
		// result is posted to mHandler as what 1.
		Runnable payRunnable = new Runnable() {
			// 开线程调用支付接口，获得返回值
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);// 实例化支付类
				String result = alipay.pay(alipayPayInfo, true);// 获得结果
				Message msg = new Message();// 生成消息()
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);// 向消息队列发送
			}
		};
		Thread payThread = new Thread(payRunnable);// 开新线程
		payThread.start();// 启动新线程

	}
	/**
	 * Written by aliPay before the pay thread starts and read inside that thread.
	 */
	String alipayPayInfo = "";
	
	/**
	 * 支付宝支付，获取订单信息
	 * @param out_trade_no
	 * @param subject
	 * @param notify_url
	 * @param price
	 * @return
	 */
	public String getOrderInfo(String out_trade_no, String subject, String notify_url, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"xx\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"xx\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + subject + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Pairs are joined by "&" with quoted values, e.g. out_trade_no "A1" and price "9.90" give
		// &out_trade_no="A1" ... &total_fee="9.90".
		return orderInfo;
	}
	
	/**
	 * 对订单信息签名
	 * @param content
	 * @return
	 */
	public String sign(String content) {
		// Signs the whole order string with the key passed here; the result is URL-encoded by
		// aliPay.
		return SignUtils.sign(content, "xx");
	}
	
	/**
	 * Appended last, after the sign pair, to tell the payment service which algorithm was used.
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * 支付结果提醒
	 */
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that constructed the view, so the toasts and loadUrl
		// calls happen on that thread and not on the pay thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 获取结果描述
				String resultInfo = payResult.getMemo();
				// 获取交易状态码
				String resultStatus = payResult.getResultStatus();

				LogUtil.d("==memo:" + resultInfo);
				LogUtil.d("==resultStatus:" + resultStatus);
				LogUtil.d("==wv_alipay:" + wv_alipay);
				
				//*************************
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					aUtils.toastMsg(resultInfo);
				} else if(TextUtils.equals(resultStatus, "8000")){
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					aUtils.toastMsg(resultInfo);
				} else if(TextUtils.equals(resultStatus, "4000")){
					// Status 4000 is reported as the payment app not being installed; 9000 and
					// 8000 show the memo, and so does any other code.
					aUtils.toastMsg("请先安装支付宝APP");
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					aUtils.toastMsg(resultInfo);
				}
				//******************************
				if(wv_alipay != null){
					// After any result the paying WebView leaves the local paying page: order
					// types 30, 31, 50 and 60 go to the member home page, all others go to the
					// order list page.
					String requestString = "https://www.health-center.example/m/MMyTijianOrderInfo.do?order_type=100";
					if("30".equals(order_type_cur) 
							|| "31".equals(order_type_cur)
							|| "50".equals(order_type_cur)
							|| "60".equals(order_type_cur)){
						// For example, order_type_cur "31" loads the home page and "20" keeps the
						// order list.
						requestString = "https://www.health-center.example/m/MMyHome.do";
					}
					// wv_alipay is not cleared here, so it stays set for later results.
					wv_alipay.loadUrl(requestString);
				}
				break;
			}
			case 2: {
				// Shows the result text carried in msg.obj as a short toast on the activity.
				Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * 是否本站页面（https，主机为URLs.HOST）
	 */
	public static boolean isSiteOrigin(String origin){
		Uri uri = Uri.parse(String.valueOf(origin));
		return "https".equalsIgnoreCase(uri.getScheme()) && URLs.HOST.equalsIgnoreCase(uri.getHost());
	}

	public void jugdeHasLogout(WebView view, String url){
		String s = url.split("://")[1];
		//用户信息
		spUser = new SharedPreferenceUtil(activity, Keys.SAVE_USER);
        // Only the stored user id is cleared; nothing else in the user preferences is touched.
        spUser.setUser_id("");
        // The logout URL is then loaded so the server can end its own session.
        view.loadUrl(url);
	}

	public void jugdeHasLogin(WebView view, String url){
		//url传过来的用户id
		String user_id = url.split("://", -1)[1];
		//用户信息
		spUser = new SharedPreferenceUtil(activity, Keys.SAVE_USER);
        spUser.setUser_id(user_id);
        
		// The server is called only when both the user id and the push registration id are
		// non-blank; the my page is loaded in every case.
		String device_token = PushAgent.getInstance(context).getRegistrationId();
		if(StringUtils.isNotBlank(user_id) && StringUtils.isNotBlank(device_token)){
			//自动登录
			autoLogin(user_id, device_token);
		}
        
        view.loadUrl(URLs.url_my);
	}
	
	/**
	 * @param user_id
	 * @param device_token
	 * @param user_name
	 */
	public void autoRegister(String user_id, String device_token, String user_name){
		// Posts autoRegister to the web service with all values sent as query parameters;
		// exceptions while building or sending are only logged.
		try {
			httpUtils = new HttpUtils(10000);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("method", "autoRegister");// 请求接口方法
			params.addQueryStringParameter("key", URLs.KEY);// 请求接口key
			params.addQueryStringParameter("user_id", user_id);
			params.addQueryStringParameter("user_name", user_name);
			params.addQueryStringParameter("device_token", device_token);//设备号
			params.addQueryStringParameter("device_token_app", "android");
			
			LogUtil.d("====device_token:" + device_token);
			LogUtil.d("====user_id:" + user_id);
			// The callbacks run when the response arrives, after this method has returned.
			httpUtils.send(HttpRequest.HttpMethod.POST,
					URLs.URL_WEBSERVICE, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException e, String msg) {
							LogUtil.d("e:" + e.getMessage() + "==" + e.getExceptionCode());
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							LogUtil.d("====onSuccess:" + response.result);
							//解析返回结果
							String text = response.result;
							// The response must be a JSON object with code and msg.
							JSONObject jsonObject = JSON.parseObject(text);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("msg");
							// Code "0" is treated as a failure and its msg shown; any other code
							// is stored as the user id, e.g. {"code":"57"} stores 57 and opens the
							// my page.
							if(code.equals("0")){
								aUtils.toastMsg(msg);
							}else{
								//用户信息
								spUser = new SharedPreferenceUtil(activity, Keys.SAVE_USER);
						        spUser.setUser_id(code);
						        mWebView.loadUrl(URLs.url_my);
							}
						}
					});
		} catch (Exception e) {
			LogUtil.d("异常：" + e.getMessage());
		}
	}
	
	/**
	 * @param user_id
	 * @param device_token
	 */
	public void autoLogin(String user_id, String device_token){
		// Sends autoLogin with the user id and push token; the response is only logged and changes
		// no state.
		try {
			httpUtils = new HttpUtils(10000);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("method", "autoLogin");// 请求接口方法
			params.addQueryStringParameter("key", URLs.KEY);// 请求接口key
			params.addQueryStringParameter("user_id", user_id);
			params.addQueryStringParameter("device_token", device_token);//设备号
			params.addQueryStringParameter("device_token_app", "android");
			
			LogUtil.d("====device_token:" + device_token);
			LogUtil.d("====user_id:" + user_id);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					URLs.URL_WEBSERVICE, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException e, String msg) {
							LogUtil.d("e:" + e.getMessage() + "==" + e.getExceptionCode());
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							LogUtil.d("====onSuccess:" + response.result);
						}
					});
		} catch (Exception e) {
			LogUtil.d("异常：" + e.getMessage());
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * 进入导航
	 * @param param 纬度,经度,目的地名称
	 * @param navi_type
	 */
	public void goNavi(String param, int navi_type){
		// Expects exactly three comma-separated fields, so a destination name must have its commas
		// URL-encoded, e.g. "31.2,121.4,Clinic".
		String[] params = param.split(",");
		// Any other count, e.g. "31.2,121.4", stops here with a toast.
		if(params.length != 3){
			aUtils.toastMsg("传入参数不正确");
			return;
		}
		
		//目的地信息
		String dlat = 	params[0];//纬度
		String dlng = 	params[1];//经度
		String dname = "白鸽卫士";
		try {
			// The default destination name is kept when decoding fails.
			dname = URLDecoder.decode(params[2], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		String urlString = "";
		//公共名字
		Intent intent = new Intent();
		//高德
		if(navi_type == Keys.NaviType.Gaode.getIndex()){
			// Each map type first checks that its app is installed and stops with a toast if it is
			// not.
			if(!aUtils.isGaodeMapInstalled()){
				aUtils.toastMsg("请先安装高德地图");
				return;
			}
        	// For the Gaode type the intent gets ACTION_VIEW and the default category, with the
        	// URI built by OpenLocalMapUtil.
        	urlString =  OpenLocalMapUtil.getGdMapUri("healthapp", dlat, dlng, dname);
        	intent.setAction("android.intent.action.VIEW");
        	intent.addCategory("android.intent.category.DEFAULT");
		}
		//百度
		if(navi_type == Keys.NaviType.Baidu.getIndex()){
			if(!aUtils.isBaiduMapInstalled()){
				aUtils.toastMsg("请先安装百度地图");
				return;
			}
        	//纬度 ,经度
        	urlString  =  OpenLocalMapUtil.getBaiduMapUri(dlat, dlng, dname, "", "healthapp");
		}
		
		//公共调整
		if(StringUtils.isBlank(urlString)){
			// An unknown navi_type leaves urlString empty and stops here.
			aUtils.toastMsg("url参数不正确");
			return;
		}
		Uri uri = Uri.parse(urlString);
        intent.setData(uri);
        activity.startActivity(intent);
	}
	/**
	 * 分享
	 * @param share_title
	 * @param share_content
	 * @param share_url
	 * @param share_img
	 */
	public void showShare(String share_title, String share_content, String share_url, String share_img) {
		 // Opens the OnekeyShare menu on the host activity, with the URL used as both the title
		 // link and the content link.
		 OnekeyShare oks = new OnekeyShare();
		 // title标题
		 oks.setTitle(share_title);
		 // titleUrl是标题的网络链接
		 oks.setTitleUrl(share_url);
		 // text是分享文本
		 oks.setText(share_content);
		 // Silent mode is turned on before the image is chosen.
		 oks.setUrl(share_url);
		 // 是否直接分享（true则直接分享）
		 oks.setSilent(true);
		 
		 // imagePath是图片的本地路径
		 if(StringUtils.isNotBlank(share_img) && !share_img.contains("http")){
			 // Only a non-blank value without "http" counts as a local image path; remote, null or
			 // blank values fall back to the default image.
			 oks.setImagePath(share_img);
		 }else{
			//使用默认分享图片（存在时）
			String sharePath = aUtils.getShareAppDir() + "healthapp.png";
			// The default image is healthapp.png in the app's share directory, used only if that
			// file exists; otherwise the share has no image.
			File file_share = new File(sharePath);
			if(file_share.exists()){
				 oks.setImagePath(sharePath);
			 }
		 }
		 
		 // 启动分享GUI
		 oks.disableSSOWhenAuthorize();
		 // Needs the activity field; authorization during sharing is done without SSO.
		 oks.show(activity);//打开分享菜单
	}
	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		// The host activity set by setActivity; it is null until then.
		return activity;
	}
	/**
	 * @param activity the activity to set
	 */
	public void setActivity(Activity activity) {
		// Must be called before any link that starts an activity, asks for a permission or changes
		// the footer is handled.
		this.activity = activity;
	}
	
	
	public String getCur_url() {
		return cur_url;
	}
	public void setCur_url(String cur_url) {
		this.cur_url = cur_url;
	}
	public String cur_url;
	
	
	public void getPermissionToOpenCamera() {
		// 申请相机权限
		if (ContextCompat.checkSelfPermission(this.activity,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this.activity, Manifest.permission.CAMERA)) {
				aUtils.toastMsg("您拒绝了访问相机，将无法打开相机");
			} else {
				ActivityCompat
						.requestPermissions(
								this.activity,
								new String[] { Manifest.permission.CAMERA },
								1);
			}
		}
	}

	//*************************************
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is filled and hidden 200 ms later by the runnable; any other value
			// makes it visible.
			if (newProgress == 100) {
				progressBar.setProgress(100);
				handler.postDelayed(runnable, 200);

			} else {
				// 加载中
				if (progressBar.getVisibility() == GONE) {
					progressBar.setVisibility(VISIBLE);
				}
			}
			// Values below 10 are raised to 10 so the bar is never shown empty, e.g. 3 is shown as
			// 10; the raised value is also passed to super.
			if (newProgress < 10){
				newProgress = 10;
			}
			progressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
		// 以下openFileChooser为未公开的方法，不能加@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// A still pending earlier request is answered with null first, so the page is never
			// left waiting on a replaced callback.
			if(mUploadMessage !=null){
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			sendFileHander(0);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			if(mUploadMessage !=null){
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			Message message = new Message();
			message.what = 0;
			message.obj = mUploadMessage;
			// This variant builds the what-0 message itself and sends it to fileHandler directly.
			fileHandler.sendMessage(message);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			if(mUploadMessage !=null){
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			sendFileHander(0);
		}

		/**
		 * 扩展支持5.x以上版本
		 */
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// Same replacement rule for the Uri[] callback; returning true tells the WebView the
			// chooser is handled and the callback will be answered.
			if(mUploadMessage5up !=null){
				mUploadMessage5up.onReceiveValue(null);
			}
			LogUtil.d("file chooser params：" + fileChooserParams.toString());
			mUploadMessage5up = filePathCallback;
			// what 1 makes sendFileHander send mUploadMessage5up.
			sendFileHander(1);
			return true;
		}

		/**
		 * Geolocation is granted only to https pages on URLs.HOST, with retain false, so each
		 * prompt is decided again.
		 */
		@Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            //设置回调函数
            	callback.invoke(origin, isSiteOrigin(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
	}
	
	
	
	//客户端类
	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// All link navigations go through the outer class's custom link handling.
			return webViewShouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On a load error the page is replaced by the bundled network error page.
			view.stopLoading();
			view.loadUrl("file:///android_asset/error_network.html");
		}

		/**
		 * Lists the names directly inside an asset folder; an I/O error or an empty folder gives
		 * an empty list.
		 */
		private ArrayList listAssetFiles(String path) {
			ArrayList<String> myArrayList = new ArrayList<String>();
			try
			{

			String [] list =  getActivity().getAssets().list(path);
			// Only a non-empty list is copied.
			if (list.length > 0)
			{
			// This is a folder
			for (String file : list){
			myArrayList.add(file);
			LogUtil.d("f1="+file);
			}
			}
			}
			catch (IOException e)
			{
			e.printStackTrace();

			}

			return myArrayList;
		}
		
		/**
		 * Takes the text after the last dot as the extension, e.g. "a/b.woff2" gives
		 * "application/font-woff2". A query string stays in the extension ("app.js?v=2" gives
		 * "js?v=2") and goes to MimeTypeMap.
		 */
		public String getMimeType(String url){
			String extension = "";
			String type = null;
			// A dot at index 0, or no dot at all, leaves the extension empty.
			int dot_idx = url.lastIndexOf('.');
		    if (dot_idx > 0) {
		        extension = url.substring(dot_idx + 1);
		    }
		    if (extension != null){
		    	if(extension.equals("js")){
		    		type = "text/javascript";
		        }
		    	else if(extension.equals("woff")){
		        	type = "application/font-woff";
		      	 }
		    	else if(extension.equals("woff2")){
		      		 type = "application/font-woff2";
		        }
		    	else if(extension.equals("ttf")) {
		      		 type = "application/x-font-ttf";
		        }
		    	else if(extension.equals("eot")) {
		      		 type = "application/vnd.ms-fontobject";
		        }
		    	else if(extension.equals("svg")) {
		      		 type = "image/svg+xml";
		        }
		    	else if(extension.equals("png")){
		        	type = "image/png";
		        }
		    	else if(extension.equals("jpg")){
		      		 type = "image/jpeg";
		        }
		    	else if(extension.equals("gif")) {
		      		 type = "image/gif";
		        }
		    	else if(extension.equals("ico")) {
		      		 type = "image/x-icon";
		        }
		    	else {
		        // Any other extension is looked up in the platform table, which returns null when
		        // it does not know it.
		        MimeTypeMap mime = MimeTypeMap.getSingleton();
		        type = mime.getMimeTypeFromExtension(extension);
		        }
		    	}

		      return type;
		}
		
		/**
		 * Serves the first asset in the folder whose name appears in the URL; it returns null when
		 * nothing matches or the asset cannot be opened.
		 */
		public WebResourceResponse loadFilesFromAssetFolder(String folder, String url){
			WebResourceResponse response = null;
			ArrayList myArrayList = listAssetFiles(folder);
			for (Iterator it = myArrayList.iterator(); it.hasNext();) {
				Object assetFile = it.next();
				// Matching is by substring, so the asset "a.js" also matches a URL ending in
				// "data.js", and list order decides ties.
				if(url.contains(assetFile.toString())){
					try {
						LogUtil.d(tag + "File:" + assetFile + "url=" + url);
						LogUtil.d(tag + "MIME:" + getMimeType(url));
						response = new WebResourceResponse(getMimeType(url),
								"UTF-8",  getActivity().getAssets().open(folder + "/" + assetFile));
						break;
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				
			}	
			return response;
		}
		
		/**
		 * True for the same main module pages that displayOrHideNavMenu handles: home, xuqiu,
		 * jiaoyizhongxin, my, geshuo and login.
		 */
		public boolean isNeedLoadFromLocation(String url){
			return  url.contains(URLs.url_home) 
					|| url.contains(URLs.url_xuqiu) 
					|| url.contains(URLs.url_jiaoyizhongxin)
					|| url.contains(URLs.url_my)
					|| url.contains(URLs.url_geshuo)
					|| url.contains(URLs.url_login);
			
		}
		@Override
		@SuppressLint("NewApi")
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			//使用广告过滤
			if (ADFilterTool.hasAd(ProgressWebView.this.context, url)) {
				// A request that ADFilterTool flags gets a response with no MIME type, encoding or
				// data, so nothing is loaded for it.
				return new WebResourceResponse(null, null, null);
			}
			else return super.shouldInterceptRequest(view, url);
		}

		@Override
		@SuppressLint("NewApi")
		public WebResourceResponse shouldInterceptRequest(WebView view,
				WebResourceRequest request) {
			// The API 21+ overload applies the same ad filter to the request URL.
			Uri uri = request.getUrl();
			String url =uri.toString();
			//使用广告过滤
			if (ADFilterTool.hasAd(ProgressWebView.this.context, url)) {
				return new WebResourceResponse(null, null, null);
			}
			else return super.shouldInterceptRequest(view, request);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// pre_url follows every finished page, including redirects and the local asset pages.
			pre_url = url;
			
			//如果是首页，则状态为1
			page_level++;
			// Every finished page raises the level by one, and main module pages (url_remind
			// included here) reset it to 1. For example, home gives 1 and a detail page opened
			// from it gives 2, which hides the footer.
			if(url.contains(URLs.url_home) 
					|| url.contains(URLs.url_xuqiu) 
					|| url.contains(URLs.url_jiaoyizhongxin)
					|| url.contains(URLs.url_my)
					|| url.contains(URLs.url_geshuo)
					|| url.contains(URLs.url_remind)
					|| url.contains(URLs.url_login)){
				// Because the reset comes after the increment, a main module page always ends at 1
				// whatever the previous level was.
				page_level = 1;
				
			}
			
			//需要在数据显示完毕后执行隐藏和显示
			try {
				// Without a host activity or footer view the exception is swallowed and the footer
				// is not changed.
				RelativeLayout rl_footer = (RelativeLayout) getActivity().findViewById(R.id.rl_footer);
				
					// The footer is hidden above level 1 and shown at level 1 or below.
					if(page_level > 1){
						//隐藏底部系统菜单
						showOrHideFooter(rl_footer, false);
					}else{
						//显示底部系统菜单
						showOrHideFooter(rl_footer, true);
					}
			} catch (Exception e) {
			}
			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		//缩放变化后重新获取焦点
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
            // Focus is taken back after zooming so that key and input events keep reaching the
            // WebView.
            requestFocus();
            requestFocusFromTouch();
		}
	}
	
	/**
	 * Posted 200 ms after progress reaches 100 so that the full bar is seen briefly before it
	 * hides.
	 */
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			progressBar.setVisibility(GONE);
		}
	};
}
