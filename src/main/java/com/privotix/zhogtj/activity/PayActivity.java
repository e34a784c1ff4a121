/*
 * Starts a WeChat payment for an order handed in by intent and shows its outcome. onCreate first
 * makes sure the WeChat client is installed and supports payment, else it returns to MainActivity.
 * It then reads the order fields from the starting intent and, when both the order number and the
 * order type are non-blank, calls weixinPay. weixinPay posts the order to the web service; on
 * response code "1" it builds a PayReq from the returned "datas" JSON and hands it to the WeChat
 * client. The result comes back later through onNewIntent as errCode and errStr extras, which fill
 * a dialog whose buttons lead back to MainActivity.
 */
package com.privotix.zhogtj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorrefen.utils.DialogConfirm;
import com.lorrefen.utils.LogUtil;
import com.lorrefen.utils.aUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privotix.zhogtj.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.commons.lang.StringUtils;

public class PayActivity extends Activity implements View.OnClickListener
{
	private Button bt_back;
	private DialogConfirm dialog;

	private String out_trade_no; // 商户订单号
	private String order_type;
	private String orderType40TotalMoney = "";
	private String buy_user_id = "";
	private String fanxian_rule = "";

	private String mPayOfflineUrl = "";

	// IWXAPI 是第三方app和微信通信的openapi接口
	final IWXAPI api = WXAPIFactory.createWXAPI(this, null);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);

		// The client checks run in order, installed first and then payment support. Failing either
		// opens MainActivity and finishes, so the intent is never read and no request is sent.
		if (!api.isWXAppInstalled())
		{
			aUtils.toastMsg("请先安装微信客户端");
			Intent intent = new Intent();
			intent.setClass(PayActivity.this, MainActivity.class);
			startActivity(intent);
			finish();

		} else if (!api.isWXAppSupportAPI())
		{
			aUtils.toastMsg("您当前装微信客户端不支持微信支付");
			Intent intent = new Intent();
			intent.setClass(PayActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else
		{
			bt_back = (Button) findViewById(R.id.bt_back);
			bt_back.setOnClickListener(this);

			Intent intent = getIntent();
			out_trade_no = intent.getStringExtra("out_trade_no");
			order_type = intent.getStringExtra("order_type");
			orderType40TotalMoney = intent
					.getStringExtra("orderType40TotalMoney");
			buy_user_id = intent.getStringExtra("buy_user_id");
			fanxian_rule = intent.getStringExtra("fanxian_rule");

			LogUtil.d("==out_trade_no:" + out_trade_no);
			LogUtil.d("==order_type:" + order_type);
			LogUtil.d("==orderType40TotalMoney:" + orderType40TotalMoney);
			LogUtil.d("==buy_user_id:" + buy_user_id);
			LogUtil.d("==fanxian_rule:" + fanxian_rule);

			// When a field is blank, only a toast is shown and the activity stays open without a
			// request. out_trade_no is checked first, so if both fields are blank the message
			// names the order number.
			if (StringUtils.isBlank(out_trade_no))
			{
				aUtils.toastMsg("订单号为空，请重新支付");
			} else if (StringUtils.isBlank(order_type))
			{
				aUtils.toastMsg("订单类型为空，请重新支付");
			} else
			{
				weixinPay();
			}

		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// errCode is carried as a string, for example "-2" for a payment the user cancelled.
		String errCode = intent.getStringExtra("errCode");
		String errStr = intent.getStringExtra("errStr");

		LogUtil.d("=onNewIntent=errCode:" + errCode);
		LogUtil.d("=onNewIntent=errStr:" + errStr);

		// A blank errCode shows nothing. Example: errCode "-1" with errStr "x" gives the tip
		// "支付失败:x". Codes other than 0, -1 and -2 leave tip empty, so the dialog opens with no
		// message.
		if (!StringUtils.isBlank(errCode))
		{
			String tip = "";
			int code = Integer.valueOf(errCode);
			switch (code)
			{
			case 0:
				tip = "支付成功";

				break;
			case -1:
				tip = "支付失败";
				if (StringUtils.isNotBlank(errStr))
				{
					tip += ":" + errStr;
				}
				break;
			case -2:
				tip = "支付失败：取消支付";
				break;
			default:
				break;
			}
			// Both buttons dismiss the dialog, open MainActivity and finish this screen. Only
			// btn_dialog_cancel adds FragmentIndex "4"; btn_dialog_ok opens MainActivity with no
			// extra.
			dialog = new DialogConfirm(this, "支付提醒", tip, true, "返回首页",
					"重新支付", new DialogConfirm.ConfirmDialogListener()
					{
						@Override
						public void onClick(View vv)
						{
							switch (vv.getId())
							{
							case R.id.btn_dialog_cancel:
								dialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("FragmentIndex", "4");
								intent.setClass(PayActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
								break;
							case R.id.btn_dialog_ok:
								dialog.dismiss();
								Intent intent1 = new Intent();
								intent1.setClass(PayActivity.this, MainActivity.class);
								startActivity(intent1);
								finish();
								break;
							default:
								break;
							}

						}
					});
			dialog.show();
		}
	}

	// 微信支付
	public void weixinPay()
	{
		// A new HttpUtils with a 10000 ms connection timeout is created on each call. The app id
		// is registered before any sendReq call, because the WeChat SDK needs it for requests to
		// be accepted.
		httpUtils = new HttpUtils(10000);
		api.registerApp("xx"); // 将appId注册到微信中
		try
		{
			RequestParams params = new RequestParams();
			// The web service is asked for signed payment parameters for this order number and
			// type. The reply is expected to be JSON with code, msg and datas.
			params.addQueryStringParameter("method", "weixinPay");
			params.addQueryStringParameter("out_trade_no", out_trade_no);
			params.addQueryStringParameter("order_type", order_type);
			params.addQueryStringParameter("key", "YOUR_URL_KEY");
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shopservice.example/service/WebService.do", params,
					new RequestCallBack<String>()
					{
						@Override
						public void onFailure(HttpException e, String msg)
						{
							aUtils.toastMsg("网络异常");
							LogUtil.d("e:" + e.getMessage() + "=="
									+ e.getExceptionCode());
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							LogUtil.d("====onSuccess:" + responseInfo.result);
							String text = responseInfo.result;
							JSONObject jsonObject = JSON.parseObject(text);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("msg");
							String datas = jsonObject.getString("datas");
							// Only the string code "1" counts as success. Any other code shows the
							// server's msg as a toast.
							if (code.equals("1"))
							{
								PayReq req = new PayReq();

								// datas is itself a JSON string, so it is parsed a second time.
								// Its lower-case keys map one to one onto the PayReq fields.
								JSONObject wxJson = JSON.parseObject(datas);

								req.appId = wxJson.getString("appid");
								req.partnerId = wxJson.getString("partnerid");
								req.prepayId = wxJson.getString("prepayid");
								req.nonceStr = wxJson.getString("noncestr");
								req.timeStamp = wxJson.getString("timestamp");
								req.packageValue = wxJson.getString("package");
								req.sign = wxJson.getString("sign");

								// flag only tells whether the request was passed to the client.
								// The payment outcome is not returned here; this class reads it
								// from errCode in onNewIntent.
								Boolean flag = api.sendReq(req);
								LogUtil.d("api.sendReq(req):" + flag);
							} else
							{
								aUtils.toastMsg(msg);
							}
						}
					});
		} catch (Exception e)
		{
			Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private HttpUtils httpUtils;

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			Intent intent = null;
			switch (v.getId())
			{
			case R.id.bt_back:
				intent = new Intent();
				// The back button opens MainActivity with FragmentIndex "3", unlike the result
				// dialog, which uses "4" or no index.
				intent.putExtra("FragmentIndex", "3");
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

}
