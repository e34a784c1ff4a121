/*
 * Shows a splash ad with a five-second countdown, then opens MainActivity. The ad is described by
 * a JSON string passed in the launch intent. A self-rescheduling handler ticks once a second and
 * leaves through goMain when the count reaches zero. Tapping the ad or pressing back clears the
 * gomain flag first, so a later tick cannot open MainActivity a second time.
 */
package com.privotix.zhogtj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrefen.utils.Keys;
import com.lorrefen.utils.LogUtil;
import com.lorrefen.utils.aUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;
import com.privotix.zhogtj.R;

import org.apache.commons.lang.StringUtils;

@SuppressLint("NewApi")
public class AdsActivity extends Activity implements View.OnClickListener {
	private TextView ads_time;
	private ImageView iv_content;
	/**
	 * Seconds left. getCount lowers it before it is shown, so the label reads 4, 3, 2, 1, 0.
	 */
	private int count = 5;
	private Animation animation;
	private String extraDatas = "";
	private BitmapUtils bitmapUtils;
	private RelativeLayout ads_rl_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		
		LogUtil.d("====AdsActivity=onCreate== ");

		// A JSON object string. Its keys ads_img, ads_title and ads_data are read here and again
		// in onClick.
		extraDatas = getIntent().getStringExtra(Keys.extraDatas);

		// Null, empty or whitespace-only extras skip the ad. No image, countdown or view wiring is
		// set up in that case.
		if (StringUtils.isBlank(extraDatas)) {
			aUtils.toastMsg("传入参数为空");
			goMain();
		} else {

			bitmapUtils = new BitmapUtils(this);
			bitmapUtils.configDefaultLoadingImage(R.drawable.whatsnew_0);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.splash);
			// RGB_565 uses two bytes per pixel instead of four and drops the alpha channel.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);  
 
			
			String ads_img = JSON.parseObject(extraDatas).getString(
					"ads_img");

			LogUtil.d("=ads_img:" + ads_img);

			ads_time = (TextView) findViewById(R.id.ads_time);
			iv_content = (ImageView) findViewById(R.id.iv_content);
			iv_content.setScaleType(ImageView.ScaleType.FIT_XY);
			iv_content.setOnClickListener(this);

			ads_rl_time = (RelativeLayout) findViewById(R.id.ads_rl_time);
			ads_rl_time.setOnClickListener(this);

			bitmapUtils.display(iv_content, ads_img);

			animation = AnimationUtils.loadAnimation(this,
					R.anim.animation_text);
			// Starts the first tick. Each handled message schedules the next one, so the chain
			// keeps running until onDestroy clears it.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ads_time.setText(getCount() + "");
				// The next tick is queued before the animation restarts, so the one-second rhythm
				// does not depend on the animation.
				handler.sendEmptyMessageDelayed(0, 1000);
				animation.reset();
				ads_time.startAnimation(animation);
			}
		};
	};

	/**
	 * Guards goMain. It is cleared when the user leaves by tapping the ad or pressing back, so a
	 * pending tick cannot launch MainActivity again.
	 */
	private boolean gomain = true;

	/**
	 * Worked example: count starts at 5. The first tick, after one second, returns 4. The fifth
	 * tick, at about five seconds, drops it to 0, calls goMain and returns 0 for the label.
	 */
	private int getCount() {
		count--;
		if (count == 0) {
			LogUtils.d("==count:" + count);
			goMain();
		}
		return count;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_content:
			LogUtil.d("==iv_content==");
			gomain = false;
			
			// The extras are parsed again here. ads_title and ads_data are forwarded under the
			// webview_title and webvew_url keys that BaseActivity.push reads.
			JSONObject json=JSON.parseObject(extraDatas);
			String webview_title = json.getString("ads_title");
			String webvew_url = json.getString("ads_data");
			
			Intent intent = new Intent();
			intent.putExtra("webview_title", webview_title);
			intent.putExtra("webvew_url", webvew_url);
			intent.setClass(AdsActivity.this, MainActivity.class);
			startActivity(intent);
			finish();

			break;
		case R.id.ads_rl_time:
			LogUtil.d("==ads_rl_time==");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the queued tick. Without this, the handler would keep rescheduling itself after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	private void goMain() {
		if (gomain) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Back finishes the activity without opening MainActivity. Menu is also reported as handled.
	 * Any other key returns false and is not passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean key = true;
		LogUtil.d("FragmentOne====onKeyDown===");
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			gomain = false;
			finish();
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			key = false;
		}
		return key;
	}
}
