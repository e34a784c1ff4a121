/*
 * Base fragment for WebView pages that catches the custom URL schemes a page navigates to and
 * turns them into native actions: auto-login, QR scan, jumps to home or order pages, logout,
 * WeChat and Alipay payment, and social sharing. webViewShouldOverrideUrlLoading is the hub, and
 * public helpers set up the WebView, handle the back key and replace failed pages. The Alipay path
 * builds a quoted key=value order string, signs it, runs PayTask on a worker thread and posts the
 * result to mHandler. mHandler then reloads the WebView saved in wv_alipay, and order_type_cur,
 * set when a payment link is parsed, picks the page it loads.
 */
package com.privotix.zhogtj.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lorrefen.utils.AppManager;
import com.lorrefen.utils.DialogUtils;
import com.lorrefen.utils.Keys;
import com.lorrefen.utils.LogUtil;
import com.lorrefen.utils.SharedPreferenceUtil;
import com.lorrefen.utils.aUtils;
import com.lorrefen.utils.scan.view.ScanView;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.SignUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privotix.zhogtj.R;
import com.privotix.zhogtj.activity.AlipayH5Activity;
import com.privotix.zhogtj.activity.PayActivity;
import com.privotix.zhogtj.activity.ScanActivity;
import com.privotix.zhogtj.activity.WebViewActivity;
import com.privotix.zhogtj.domain.URLs;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

public class FragmentBase extends Fragment {
	/**
	 * Set in onCreate, and used as the source for intents and the Umeng registration lookup.
	 */
	private Context context;
	private HttpUtils httpUtils;
	public String cur_url;
	public Handler handler;
	public ProgressBar progressBar;
	/**
	 * Hides progressBar when run. The null check covers a fragment that never assigned a progress
	 * bar.
	 */
	public Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	};

	private SharedPreferenceUtil spUser;
	// 网页上传
	public static final int FILECHOOSER_RESULTCODE = 1;

	/**
	 * A null footer is ignored, so callers can pass the result of findViewById directly.
	 */
	public void showOrHideFooter(View footer, boolean show) {
		if (footer != null) {
			LogUtil.d("隐藏rl_footer：" + "show：" + show);
			if (show) {
				footer.setVisibility(View.VISIBLE);
			} else {
				footer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate. getActivity already returns the host once the fragment
		// is attached.
		context = getActivity();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Passes null, so showRequestDialog falls back to its default loading text.
	 */
	public void showRequestDialog() {
		showRequestDialog(null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setWebViewUserAgent(Context context, WebView webView,
			String user_id) {
		// The contains checks make repeat calls leave the agent unchanged: "UA" becomes "UA
		// healthapp&user_id=785" on the first call, and the same string stays after later calls.
		String user_agent = webView.getSettings().getUserAgentString();
		if (StringUtils.contains(user_agent, "healthapp")== false) {
			user_agent = user_agent + " healthapp";
		}

		if (StringUtils.isNotBlank(user_id)
				&& StringUtils.contains(user_agent, "&user_id=") == false) {
			user_agent = user_agent + "&user_id=" + user_id;
		}
		webView.getSettings().setUserAgentString(user_agent);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// LOAD_NO_CACHE makes each page load come from the network rather than the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Geolocation permissions are stored under the app-private "database" directory.
		String path = context.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setGeolocationDatabasePath(path);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
	}

	// -------------showRequestDialog-----------------------------------
	private Dialog mDialog = null;

	/**
	 * A blank message keeps the default text. Any dialog already shown is dismissed first, so
	 * mDialog only ever refers to one open dialog.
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
		mDialog = DialogUtils.creatRequestDialog(getActivity(), cur_msg);
		mDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	public void hideRequestDialog() {
		// Clearing mDialog makes later calls no-ops until a new dialog is shown.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Time of the back press that last showed the exit toast. Starting at 0 makes the first press
	 * always toast, because now minus 0 is at least 2000.
	 */
	private long touchTime = 0;

	/**
	 * A tab's back key: page history back (footer shown), else a toast, and a second press within 2 s
	 * closes the app.
	 */
	public boolean onWebViewKeyDown(WebView webView, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN of back is consumed. The matching key-up falls through and returns
		// false.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				showOrHideFooter((RelativeLayout) getActivity().findViewById(R.id.rl_footer), true);
			} else {
				long currentTime = System.currentTimeMillis();
				// Example: a press at 10000 toasts and stores 10000. A press at 11500 (1500 ms
				// later) finishes every activity, while one at 13000 would toast again.
				if (currentTime - touchTime >= 2000) {
					aUtils.toastMsg(getString(R.string.exit_system_info));
					touchTime = currentTime;
				} else {
					AppManager.getAppManager().finishAllActivity();
				}
			}
			return true;
		}
		// The menu key is swallowed for every action, and any other key is left to the caller.
		return keyCode == KeyEvent.KEYCODE_MENU;
	}

	public void jugdeHasLogin(WebView view, String url) {
		String user_id = url.split("://")[1];
		spUser = new SharedPreferenceUtil(getActivity(), Keys.SAVE_USER);
		spUser.setUser_id(user_id);
		String device_token = UmengRegistrar.getRegistrationId(context);
		if (StringUtils.isNotBlank(user_id)
				&& StringUtils.isNotBlank(device_token)) {
			autoLogin(user_id, device_token);
		}
		view.loadUrl(cur_url);
	}

	// 登录自动登录，失败并不影响后续操作
	public void autoLogin(final String user_id, String device_token) {
		try {
			// The 10000 passed to HttpUtils is the connection timeout in milliseconds.
			httpUtils = new HttpUtils(10000);
			RequestParams params = new RequestParams();
			// The parameters go on the query string even though the request is a POST.
			params.addQueryStringParameter("method", "autoLogin");
			params.addQueryStringParameter("key", URLs.KEY);
			params.addQueryStringParameter("user_id", user_id);
			params.addQueryStringParameter("device_token", device_token);
			params.addQueryStringParameter("device_token_app", "android");

			LogUtil.d("====device_token:" + device_token);
			LogUtil.d("====user_id:" + user_id);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					URLs.URL_WEBSERVICE, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException e, String msg) {
							LogUtil.d("e:" + e.getMessage() + "=="
									+ e.getExceptionCode());
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtil.d("====onSuccess:" + responseInfo.result);
						}
					});
		} catch (Exception e) {
			LogUtil.d("异常：" + e.getMessage());
		}
	}

	/**
	 * Stops the failed load and swaps in the bundled error page, so the broken content is not left
	 * on screen.
	 */
	public static void webViewonReceivedError(WebView wv, int errorCode,
			String description, String failingUrl) {
		wv.stopLoading();
		wv.loadUrl("file:///android_asset/error_network.html");
	}

	/**
	 * Dispatches no cases and only logs msg.what.
	 */
	private Handler webviewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.d("==webviewHandler msg.what==" + msg.what);
			switch (msg.what) {
			}
		}
	};

	/**
	 * Always returns true, so the WebView never navigates on its own; even an ordinary link is
	 * loaded through wv.loadUrl in the last branch. Schemes are tested with contains in a fixed
	 * order, and the first match wins. A blank url does nothing.
	 */
	public boolean webViewShouldOverrideUrlLoading(WebView wv, String url) {
		if (!StringUtils.isBlank(url)) {
			LogUtil.d("捕获的链接：" + url);
			if (url.contains("appautologin://")) {
				jugdeHasLogin(wv, url);
			} else if (url.contains("appscan://")) { // 调用APP的Scan
				Intent intent = new Intent();
				intent.setClass(context, ScanActivity.class);
				intent.putExtra(ScanView.REQUEST_SCAN_MODE, ScanView.REQUEST_SCAN_MODE_QRCODE_MODE);
				startActivity(intent);
			} else if (url.contains("appgohome://")) { // 调用APP的返回首页
				wv.loadUrl(URLs.url_home);
			} else if (url.contains("appgoorder://")) { // 调用APP的返回订单页
				wv.loadUrl(URLs.url_order);
			} else if (url.contains("applogout://")) {
				spUser = new SharedPreferenceUtil(getActivity(),
						Keys.SAVE_USER);
				spUser.setUser_id(""); // 注销则清空了ID的缓存
				wv.loadUrl(URLs.url_login);
			} else if (url.startsWith("mailto:") || url.startsWith("geo:")
					|| url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else if (url.contains("appweixinpay://")) {
				String param = url.split("://")[1];
				String out_trade_no = ""; // 格式：appweixinpay://80_10
				String order_type = "";
				String[] params = StringUtils.split(param, "_");
				out_trade_no = params[0];
				order_type = params[1];
				if (StringUtils.isBlank(order_type)) {
					aUtils.toastMsg("订单类型为空，请重新支付");
					wv.loadUrl(URLs.url_order);
				} else {
					// Stored in the shared field that mHandler reads to choose the page shown
					// after an Alipay result.
					order_type_cur = order_type;
					Intent intent = new Intent();
					intent.putExtra("out_trade_no", out_trade_no);
					intent.putExtra("order_type", order_type);
					intent.setClass(context, PayActivity.class);
					startActivity(intent);
				}
			} else if (url.contains("appalipay://")) {
				String weixinOrder = StringUtils.substringAfter(url,
						"appalipay://");
				String out_trade_no = "";
				String order_type = "";
				String price = "";
				String notify_url = "";
				String[] params = StringUtils.split(weixinOrder, "_");
				out_trade_no = params[0];
				order_type = params[1];
				price = params[2];
				notify_url = params[3];
				if (StringUtils.isBlank(out_trade_no)) {
					aUtils.toastMsg("订单号为空，请重新支付");
					wv.loadUrl(URLs.url_order);
				} else if (StringUtils.isBlank(order_type)) {
					aUtils.toastMsg("订单类型为空，请重新支付");
					wv.loadUrl(URLs.url_order);
				} else if (StringUtils.isBlank(price)) {
					aUtils.toastMsg("订单价格为空，请重新支付");
					wv.loadUrl(URLs.url_order);
				}  else if (StringUtils.isBlank(notify_url)) {
					aUtils.toastMsg("订单url为空，请重新支付");
					wv.loadUrl(URLs.url_order);
				} else {
					order_type_cur = order_type;
					 try {
							// The notify URL arrives percent-encoded inside the scheme link. If
							// decoding fails, the raw text is kept.
							notify_url = URLDecoder.decode(notify_url, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					String title = "支付宝订单(" + out_trade_no + ")";
					aliPay(out_trade_no, title, notify_url, price);
					// A local "paying" page is shown while PayTask runs. The WebView is saved so
					// mHandler can move it to the right page once the result arrives.
					wv.loadUrl("file:///android_asset/alipay_paying.html");
					 wv_alipay=wv;
				}
			} else {
				if (url.contains("weishequ://")) {
					String wsq_url = StringUtils.substringBefore(url, "?weishequ://");
					if (StringUtils.isNotBlank(wsq_url)) {
						Intent intentpush = new Intent();
						intentpush.putExtra("webview_title", "微社区");
						intentpush.putExtra("webvew_url", wsq_url);
						intentpush.setClass(context, WebViewActivity.class);
						startActivity(intentpush);
						return true;
					} 
				}
				if (url.contains("appshareyaoqing://")) {
					// 格式：appshareyaoqing://785
					String[] shareUserInfo = url.split("//");
					String title = "来自健康平台的邀请";
					showShare(title,"轻轻松松做体检！",URLs.start_url_reg + shareUserInfo[1] + ".html");
				} else if (url.contains("appshareorder://")) {
					// 格式：appshareorder://订单号//用户名
					String[] shareOrderInfo = url.split("//");
					String title = "来自{0}的健康平台订单分享红包";
					// With a name, "{0}" becomes the decoded name. Without one, or if decoding
					// fails, "{0}的" is removed so the title still reads correctly.
					if(shareOrderInfo.length==3){
						String user_name=shareOrderInfo[2];
						try {
							title=StringUtils.replace(title,"{0}", URLDecoder.decode(user_name, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							title=StringUtils.replace(title,"{0}的", "");
						}
					}else{
						title=StringUtils.replace(title,"{0}的", "");
					}

					showShare(title,"轻轻松松做体检！",URLs.URL_API_HOST + "/share-order-" + shareOrderInfo[1] + ".html");
				} else {
					// Any URL that matches no scheme loads in the same WebView.
					wv.loadUrl(url);
				}
			}
		}
		return true;
	}
	
	public void showShare(String title,String content,String url) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		
		// titleUrl是标题的网络链接、微信、空间有效
		oks.setTitleUrl(url);

		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);

		// url仅在微信（包括好友和朋友圈）中使用，短信有效
		oks.setUrl(url);
		// Silent mode plus disabled SSO are set before show. The image is attached only if the
		// file already exists in the share directory.
		oks.setSilent(true);
		// 设置分享图片
		String sharePath = aUtils.getShareAppDir() + "healthapp.png";
		File shareImagePath = new File(sharePath);
		if (shareImagePath.exists()) {
			oks.setImagePath(sharePath);// 确保SDcard下面存在此张图片
		}
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 启动分享GUI
		oks.show(getActivity());
	}
	
	/**
	 * Null until an Alipay link is handled, and mHandler navigates only when it is set.
	 */
	WebView wv_alipay=null;
	/**
	 * Defaults to "10" until a payment link sets it.
	 */
	String order_type_cur = "10";
	// ------------alipay--------------------
	// 商户PID
	public static final String PARTNER = "xx";
	// 商户收款账号
	public static final String SELLER = "xx";

	// 商户私钥
	public static final String RSA_PRIVATE = "xx";
	/**
	 * The what-code posted by the pay thread in aliPay.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * No code shown here posts this code; mHandler only toasts it.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The raw result string from PayTask is parsed into a status and a memo. Status "4000"
			// gets a fixed install prompt, and every other status shows the memo.
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();
				LogUtil.d("==memo:" + payResult.getMemo());
				LogUtil.d("==resultStatus:" + resultStatus);
				LogUtil.d("==wv_alipay:" + wv_alipay);
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					aUtils.toastMsg(payResult.getMemo());
				} else if (TextUtils.equals(resultStatus, "8000")) {
					aUtils.toastMsg(payResult.getMemo());
				} else if (TextUtils.equals(resultStatus, "4000")) {
					aUtils.toastMsg("请先安装支付宝APP");
				}else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					aUtils.toastMsg(payResult.getMemo());
				}
				// Order types 30, 31, 50 and 60 return to the "my" page, and all others return to
				// the order list. For example, order_type_cur "50" loads url_my and "10" loads
				// url_order.
				if (wv_alipay != null) {
					String requestString = URLs.url_order;
					if ("30".equals(order_type_cur)
							|| "31".equals(order_type_cur)
							|| "50".equals(order_type_cur)
							|| "60".equals(order_type_cur)) {
						requestString = URLs.url_my;
					}
					wv_alipay.loadUrl(requestString);
				}
			}
				break;
			case SDK_CHECK_FLAG: {
				Toast.makeText(getActivity(), "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * The last signed pay string built by aliPay, read by the pay thread and by h5AliPay. It stays
	 * empty until aliPay has run.
	 */
	String alipayPayInfo="";
	public void h5AliPay(){
		Intent intentpush = new Intent();
		intentpush.putExtra("url", alipayPayInfo);
		intentpush.setClass(context, AlipayH5Activity.class);
		startActivity(intentpush);
	}
	
	/**
	 * Steps run in a fixed order: check the merchant constants, build orderInfo, sign it,
	 * URL-encode only the signature, then append sign and sign_type.
	 */
	public void aliPay(String out_trade_no, String subject,String notify_url,String price) {
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER)) {
			new AlertDialog.Builder(getActivity())
					.setTitle("警告")
					.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
								}
							}).show();
			return;
		}
		// 订单
		String orderInfo = getOrderInfo(out_trade_no, subject,notify_url,price);
		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码,中文订单需要URL编码 否则会有乱码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		 alipayPayInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		LogUtil.d("==payInfo:" + alipayPayInfo);
		// PayTask.pay blocks, so it runs on a new thread. Its result is handed back through
		// mHandler, which runs handleMessage on the thread that created the fragment.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(alipayPayInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String out_trade_no, String subject,String notify_url,String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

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

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		// The returned text is exactly what sign() covers, so aliPay appends to it only after
		// signing and never alters it.
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// aliPay URL-encodes the returned signature before quoting it into the pay string.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// aliPay appends this last, after the signature.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Opens a chooser limited to openable images. The pick comes back to the fragment with request
	 * code FILECHOOSER_RESULTCODE.
	 */
	public void openFile() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "选择图片"),
				FILECHOOSER_RESULTCODE);
	}

}
