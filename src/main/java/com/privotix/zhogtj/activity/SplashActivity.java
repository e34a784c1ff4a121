/*
 * Splash screen that asks the web service for the latest app version and ad settings, then moves
 * on to the guide, ad or main screen. onCreate starts the push agent and, when a network is
 * present, calls checkAppUpdate. Its callback stores the ad JSON in adsinfo_cur, may show an
 * update dialog, and then sends a message with what 1 to mHandler. mHandler delays
 * goToMainActivity until at least SHOW_TIME_MIN ms have passed since mStartTime. goToMainActivity
 * saves the fresh ad info to preferences and then picks the guide on a first install or a version
 * change. Otherwise it opens the ads screen when ads are enabled and the cached type matches
 * Keys.ads_type, and the main screen in all other cases.
 */
package com.privotix.zhogtj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorrefen.utils.DialogConfirm;
import com.lorrefen.utils.Keys;
import com.lorrefen.utils.LogUtil;
import com.lorrefen.utils.SharedPreferenceUtil;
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
import com.privotix.zhogtj.domain.URLs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.apache.commons.lang.StringUtils;

/**
 * 启动页面
 */
public class SplashActivity extends Activity
{
    /**
     * Counted from mStartTime, which onCreate sets before the update request starts.
     */
    private static final int SHOW_TIME_MIN = 3000; // 最小显示时间
    /**
     * Set only in the success callback of checkAppUpdate. It stays null when the request fails,
     * and goToMainActivity then leaves the cached ad info unchanged.
     */
    private String adsinfo_cur;
    private SharedPreferenceUtil spf;
    private HttpUtils httpUtils;   // 网络访问对象
    private String user_id;
    private SharedPreferenceUtil spUser;
    DialogConfirm dialog;
    private Context context;
    private long mStartTime;
    private String msg_type;
    private String msg_data;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            LogUtil.d("==msg.what==" + msg.what);
            switch (msg.what)
            {
                // The splash is padded to SHOW_TIME_MIN. Example: a reply after 1200 ms posts
                // goToMainActivity with a 1800 ms delay, while a reply after 3500 ms runs it at
                // once. Cases 1 and 0 behave the same way.
                case 1:
                    long loadingTime = System.currentTimeMillis() - mStartTime;
                    if (loadingTime < SHOW_TIME_MIN)
                    {
                        mHandler.postDelayed(goToMainActivity, SHOW_TIME_MIN - loadingTime);
                    } else
                    {
                        mHandler.post(goToMainActivity);
                    }
                    break;
                case 0:
                    long loadingTime1 = System.currentTimeMillis() - mStartTime;
                    if (loadingTime1 < SHOW_TIME_MIN)
                    {
                        mHandler.postDelayed(goToMainActivity, SHOW_TIME_MIN - loadingTime1);
                    } else
                    {
                        mHandler.post(goToMainActivity);
                    }
                    break;

                // -1 shows a toast and goes on 2000 ms later, without holding the main thread.
                case -1:
                    aUtils.showToast(context, R.string.network_not_connected);
                    mHandler.postDelayed(goToMainActivity, 2000);
                    break;
            }
        }
    };

    Runnable goToMainActivity = new Runnable()
    {
        public void run()
        {
            // The version code read here is compared as a string with the one stored in spf.
            Integer curVersionCode = aUtils.getVersionCode(context);

            LogUtil.d("====spf.getAppVersion():" + spf.getAppVersion());
            // adsinfo_old and is_enabled_ads are read before the fresh ad info is saved below. The
            // decision on this launch therefore uses the values cached on the previous launch, and
            // the server's new values only take effect next time.
            String adsinfo_old = spf.getAdsInfo();
            String is_enabled_ads = spf.getIs_enabled_ads();
            if (StringUtils.isNotBlank(adsinfo_cur))
            {
                JSONObject adsinfo = JSON.parseObject(adsinfo_cur);
                String ads_enabled = adsinfo.getString("ads_enabled");

                spf.setAdsInfo(adsinfo.toJSONString());
                spf.setIs_enabled_ads(ads_enabled);
            }
            // 首次安装或版本变化
            if (StringUtils.isBlank(spf.getAppVersion())
                    || !spf.getAppVersion().equals(curVersionCode.toString()))
            {
                // Example: stored "5" and current 6 opens the guide and stores "6". The guide then
                // shows once per installed version, and the first launch never shows ads.
                spf.setAppVersion(curVersionCode.toString());
                goGuide();
            } else
            {
                // 广告未开启或无缓存的广告信息
                if ((!StringUtils.isNotBlank(is_enabled_ads))
                        || !StringUtils.equals(is_enabled_ads, "true")
                        || (!StringUtils.isNotBlank(adsinfo_old)))
                {

                    // goMain is chosen unless is_enabled_ads is exactly "true" and a cached ad
                    // JSON exists.
                    goMain();
                }
                // 非首次安装，跳过启动页和引导页
                else
                {

                    // 缓存里有足够的信息，可以随之初始化广告数据
                    String ads_type = JSON.parseObject(adsinfo_old).getString("ads_type");
                    LogUtil.d("====spf.ads_type():" + ads_type);
                    // Only a cached ads_type equal to Keys.ads_type opens AdsActivity. Any other
                    // type, or a missing one, falls back to the main screen.
                    if (StringUtils.equals(ads_type, Keys.ads_type))
                    {
                        goAds(adsinfo_old);
                    } else
                    {

                        goMain();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // spUser and spf open the same Keys.SAVE_USER store.
        spUser = new SharedPreferenceUtil(this, Keys.SAVE_USER);
        // user_id is read before the request because checkAppUpdate sends it to the server.
        user_id = spUser.getUser_id();

        mStartTime = System.currentTimeMillis();
        spf = new SharedPreferenceUtil(this, Keys.SAVE_USER);

        context = this;
        // 检查网络
        if (!aUtils.isHasNetwork(this))
        {
            aUtils.toastMsg(R.string.network_not_connected);
        } else
        {

            PushAgent mPushAgent = PushAgent.getInstance(this);

            // The push agent is started only on the network branch. Without a network,
            // checkAppUpdate is not called and no message is sent to mHandler.
            mPushAgent.setDebugMode(URLs.debug);

            // 应用程序启动统计
            mPushAgent.onAppStart();
            mPushAgent.enable();

            // 检查更新. The splash moves on only when a message with what 1 or 0 reaches mHandler.
            httpUtils = new HttpUtils(10000);
            checkAppUpdate();
        }
    }

    public void goMain()
    {
        Intent intentsend = new Intent();
        Intent intentget = getIntent();
        // The extras are only forwarded for a news push, that is when msg_type and msg_data are
        // both non-blank and msg_type ends with Keys.push_action_show_news. In that case msg_data
        // is parsed as JSON, and its webview_title and webvew_url values are copied under the same
        // keys into the MainActivity intent.
        if (intentget != null)
        {
            if (intentget.getExtras() != null)
            {
                msg_type = intentget.getExtras().getString("msg_type");
                msg_data = intentget.getExtras().getString("msg_data");

                LogUtil.d("==msg_type=s=" + msg_type);
                LogUtil.d("==msg_data=s=" + msg_data);
                if ((StringUtils.isNotBlank(msg_type)
                        && StringUtils.isNotBlank(msg_data))
                        && StringUtils.endsWith(msg_type, Keys.push_action_show_news))
                {

                    JSONObject jsonnews = JSON.parseObject(msg_data);

                    intentsend.putExtra("webview_title", jsonnews.getString("webview_title"));
                    intentsend.putExtra("webvew_url", jsonnews.getString("webvew_url"));
                }

            }
        }

        intentsend.setClass(this, MainActivity.class);
        startActivity(intentsend);
        finish();
    }

    public void goAds(String adsinfo_old)
    {
        Intent intent = new Intent();
        // The whole cached ad JSON is passed on, not just its ads_type.
        intent.putExtra(Keys.extraDatas, adsinfo_old);
        intent.setClass(this, AdsActivity.class);
        startActivity(intent);
        finish();
    }

    public void goGuide()
    {
        // The guide is opened without any push extras, so a news push that launched the app is
        // dropped on the guide path.
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    // 获取应用版本与广告信息
    private void checkAppUpdate()
    {
        // The push registration id is sent as device_token together with the user id and the
        // platform "android".
        String device_token = UmengRegistrar.getRegistrationId(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "getAppInfoAndAdsInfo");
        params.addQueryStringParameter("key", URLs.KEY);
        params.addQueryStringParameter("user_id", user_id);
        params.addQueryStringParameter("device_token", device_token);
        params.addQueryStringParameter("platform", "android");
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shopservice.example/service/WebService.do", params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onFailure(HttpException e, String msg)
                    {
                        // The request can finish after the user has left the splash. These checks
                        // keep the callback from touching a destroyed activity or queueing
                        // navigation for it.
                        if (isDestroyed())
                        {
                            return;
                        }
                        LogUtil.d("e:" + e.getMessage() + "=="
                                + e.getExceptionCode());

                        // A failed request still moves on with what 1. goToMainActivity then finds
                        // adsinfo_cur null and relies on the cached ad settings alone.
                        Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        if (isDestroyed())
                        {
                            return;
                        }
                        LogUtil.d("====onSuccess:" + responseInfo.result);
                        String text = responseInfo.result;
                        JSONObject jsonRet = JSON.parseObject(text);
                        int code = jsonRet.getInteger("code");
                        LogUtil.d("====code:" + code);
                        // datas must hold both an adsinfo object and an appinfo object. adsinfo is
                        // kept as a string and is parsed again in goToMainActivity.
                        JSONObject jsonDatas = jsonRet.getJSONObject("datas");

                        JSONObject adsinfo = jsonDatas.getJSONObject("adsinfo");
                        adsinfo_cur = adsinfo.toJSONString();

                        LogUtil.d("====adsinfo_cur:" + adsinfo_cur);

                        final JSONObject appinfo = jsonDatas.getJSONObject("appinfo");

                        final int versionCode = appinfo.getInteger("versionCode");
                        final String downloadUrl = appinfo.getString("downloadUrl");
                        String updateLog = appinfo.getString("updateLog");

                        LogUtil.d("====versionCode:" + versionCode);
                        int curVersionCode = aUtils.getVersionCode(context);

                        LogUtil.d("====curVersionCode:" + curVersionCode);

                        // Example: installed version 5 and server version 6 shows the update
                        // dialog with updateLog. Equal or newer installed versions skip the dialog
                        // and move on at once.
                        if (curVersionCode < versionCode)
                        {
                            dialog = new DialogConfirm(context, "更新提醒", updateLog,
                                    true,

                                    new DialogConfirm.ConfirmDialogListener()
                                    {
                                        @Override
                                        public void onClick(View vv)
                                        {
                                            switch (vv.getId())
                                            {
                                                // Either button leads on to goToMainActivity. The OK
                                                // button first opens downloadUrl in a browser and
                                                // does not dismiss the dialog; the cancel button
                                                // only dismisses it.
                                                case R.id.btn_dialog_cancel:
                                                    dialog.dismiss();
                                                    Message message = new Message();
                                                    message.what = 1;
                                                    mHandler.sendMessage(message);
                                                    break;
                                                case R.id.btn_dialog_ok:
                                                    // 进入手机浏览器下载
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse(downloadUrl));
                                                    startActivity(intent);

                                                    Message message1 = new Message();
                                                    message1.what = 1;
                                                    mHandler.sendMessage(message1);
                                                    break;
                                                default:
                                                    break;
                                            }

                                        }
                                    });
                            dialog.show();
                        } else
                        {
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }
                });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // MobclickAgent session tracking needs onResume and onPause to be called as a pair for
        // each activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A screen opened after the user has left would come back in front of whatever is there now.
        mHandler.removeCallbacksAndMessages(null);
    }

}
