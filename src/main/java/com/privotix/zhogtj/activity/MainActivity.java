/*
 * Hosts five fragments in a ViewPager, with five tab buttons above them. Tab clicks and page
 * swipes both update fragment_index and the tab icons, and key events go to whichever fragment is
 * current. The launch intent can choose the starting page and pass a URL to the first or last
 * page, and its extras are also handed to BaseActivity.push. On creation, the launcher icon is
 * copied to the share directory, and resume and pause are reported to the analytics agent.
 */
package com.privotix.zhogtj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrefen.utils.AppManager;
import com.lorrefen.utils.Keys;
import com.lorrefen.utils.LogUtil;
import com.lorrefen.utils.SharedPreferenceUtil;
import com.lorrefen.utils.aUtils;
import com.privotix.zhogtj.R;
import com.privotix.zhogtj.adapter.ViewPagerForFragmentAdapter;
import com.privotix.zhogtj.fragment.FragmentFive;
import com.privotix.zhogtj.fragment.FragmentFour;
import com.privotix.zhogtj.fragment.FragmentOne;
import com.privotix.zhogtj.fragment.FragmentThree;
import com.privotix.zhogtj.fragment.FragmentTwo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private ArrayList<Fragment> fragments;
	// 判断标签按钮
	private ArrayList<FrameLayout> frameButtonList = new ArrayList<FrameLayout>();
	private PagerAdapter mAdapter;
	private SharedPreferenceUtil spUser;
	private String user_id;
	/**
	 * Index of the visible page, from 0 to 4. Tab clicks and onPageSelected keep it current, and
	 * onKeyDown uses it to pick which fragment gets keys.
	 */
	private int fragment_index = 0;
	private String gourl;
	private String sharePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		AppManager.getAppManager().addActivity(this);// 将Activity添加到栈中管理

		spUser = new SharedPreferenceUtil(this, Keys.SAVE_USER);
		user_id = spUser.getUser_id();

		// Order matters here. initView builds the fragment list before initViewPager gives it to
		// the adapter. Both must run before initFragment. initTitle fills frameButtonList, which
		// onPageSelected indexes.
		initTitle();
		initView();
		initViewPager();
		Intent intent = getIntent();
		String fragmentIndex = intent.getStringExtra("FragmentIndex");
		gourl = intent.getStringExtra("mPayOfflineUrl");
		LogUtil.d("==main fragmentIndex:" + fragmentIndex);
		LogUtil.d("==main mPayOfflineUrl:" + gourl);
		int index_frame = 0;
		// 展示默认界面
		if (StringUtils.isNotBlank(fragmentIndex)) {
			// A value that is not numeric makes parseInt throw, and onCreate does not catch it.
			index_frame = Integer.parseInt(fragmentIndex);
		}
		
		// When present, the scan URL replaces mPayOfflineUrl as the URL passed on.
		String sacn_url = intent.getStringExtra("sacn_url");
		LogUtil.d("==sacn_url=m=" + sacn_url);
		if(StringUtils.isNotBlank(sacn_url)){
			gourl=sacn_url;
		}
		
		initFragment(index_frame, gourl);
		
		shareSet();// 分享配置
		
		BaseActivity.push(getIntent(),this);

		String device_token = UmengRegistrar.getRegistrationId(this);
		LogUtil.d("===device_token:" + device_token);

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Only pages 0 and 4 accept a URL. For example, index 2 with a URL selects the third page and
	 * ignores the URL.
	 */
	public void initFragment(int index_frame, String gourl) {
		pager.setCurrentItem(index_frame);// 设置显示项界面
		if (StringUtils.isNotBlank(gourl)) {
			if (index_frame == 0) {
				((FragmentOne) fragments.get(index_frame)).setGoUrl(gourl);
			}
			if (index_frame == 4) {
				((FragmentFive) fragments.get(index_frame)).setGoUrl(gourl);
			}
		}
	}

	/**
	 * 初始化页面列表
	 */
	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		// The insertion order sets each page's index, from FragmentOne at 0 to FragmentFive at 4.
		// The casts in initFragment, setFragmentSet and onKeyDown rely on this order.
		fragments = new ArrayList<Fragment>();
		fragments.add(new FragmentOne());
		fragments.add(new FragmentTwo());
		fragments.add(new FragmentThree());
		fragments.add(new FragmentFour());
		fragments.add(new FragmentFive());
	}

	/**
	 * 初始化界面事件
	 */
	private void initViewPager() {
		mAdapter = new ViewPagerForFragmentAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(mAdapter);
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(0);
	}

	/**
	 * 初始化标签切换点击事件
	 */
	private void initTitle() {
		// List positions match page indexes, and the onClick switch below maps the same ids to the
		// same numbers.
		frameButtonList.add((FrameLayout) findViewById(R.id.btn_shouye));
		frameButtonList.add((FrameLayout) findViewById(R.id.btn_xuqiu));
		frameButtonList.add((FrameLayout) findViewById(R.id.btn_jxzx));
		frameButtonList.add((FrameLayout) findViewById(R.id.btn_geshuo));
		frameButtonList.add((FrameLayout) findViewById(R.id.btn_wode));

		frameButtonList.get(0).setOnClickListener(new MyOnClickListener(0));
		frameButtonList.get(1).setOnClickListener(new MyOnClickListener(1));
		frameButtonList.get(2).setOnClickListener(new MyOnClickListener(2));
		frameButtonList.get(3).setOnClickListener(new MyOnClickListener(3));
		frameButtonList.get(4).setOnClickListener(new MyOnClickListener(4));
	}

	/**
	 * The index passed to the constructor is overwritten in onClick from the clicked view's id. It
	 * only shows in the first log line.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		/**
		 * Resets all five icons to their normal images, then marks the icon for the given button
		 * id as pressed. An id that matches none of the cases leaves every icon in its normal
		 * state.
		 */
		public void setMenuPress(int id) {
			((ImageView) findViewById(R.id.img_shouye)).setImageResource(R.drawable.tab_home);
			((ImageView) findViewById(R.id.img_geshuo)).setImageResource(R.drawable.tab_orders);
			((ImageView) findViewById(R.id.img_jxzx)).setImageResource(R.drawable.tab_hongbao);
			((ImageView) findViewById(R.id.img_xuqiu)).setImageResource(R.drawable.tab_shop);
			((ImageView) findViewById(R.id.img_wode)).setImageResource(R.drawable.tab_my);

			switch (id) {
				case R.id.btn_jxzx:
					((ImageView) findViewById(R.id.img_jxzx)).setImageResource(R.drawable.tab_hongbao_pressed);
					break;
				case R.id.btn_shouye:
					((ImageView) findViewById(R.id.img_shouye)).setImageResource(R.drawable.tab_home_pressed);
					break;
				case R.id.btn_xuqiu:
					((ImageView) findViewById(R.id.img_xuqiu)).setImageResource(R.drawable.tab_shop_pressed);
					break;
				case R.id.btn_geshuo:
					((ImageView) findViewById(R.id.img_geshuo)).setImageResource(R.drawable.tab_orders_pressed);
					break;
				case R.id.btn_wode:
					((ImageView) findViewById(R.id.img_wode)).setImageResource(R.drawable.tab_my_pressed);
					break;
			}
		}

		@Override
		public void onClick(View v) {
			LogUtil.d("onClick+index=" + index);
			setMenuPress(v.getId());
			switch (v.getId()) {
				case R.id.btn_jxzx:
					index = 2;
					break;
				case R.id.btn_shouye:
					index = 0;
					break;
				case R.id.btn_xuqiu:
					index = 1;
					break;
				case R.id.btn_geshuo:
					index = 3;
					break;
				case R.id.btn_wode:
					index = 4;
					break;
			}
			// Recorded here as well as in onPageSelected, so onKeyDown routes to the right
			// fragment straight after a tap.
			fragment_index = index;
			pager.setCurrentItem(index);// 设置显示页

			String text = "Frament:";
			setFragmentSet(index, text);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * An index outside 0 to 4 matches no branch and does nothing.
	 */
	public void setFragmentSet(int index, String text) {
		if (index == 0) {
			((FragmentOne) fragments.get(index)).setData(text);
		}
		if (index == 1) {
			((FragmentTwo) fragments.get(index)).setData(text);
		}
		if (index == 2) {
			((FragmentThree) fragments.get(index)).setData(text);
		}
		if (index == 3) {
			((FragmentFour) fragments.get(index)).setData(text);
		}
		if (index == 4) {
			((FragmentFive) fragments.get(index)).setData(text);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		LogUtil.d("onPageSelected+index=" + index);
		fragment_index = index;
		// A temporary listener is created only for its setMenuPress method, so the icons follow
		// swipes as well as taps.
		new MyOnClickListener(index).setMenuPress(frameButtonList.get(index).getId());
	}

	private long waitTime = 2000;
	private long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean key = false;
		LogUtil.d("====onKeyDown fragment_index===" + fragment_index);
		
		// Each page's fragment decides whether it consumes the key. Its result is returned to the
		// system through the line below.
		if (fragment_index == 0) {
			key=((FragmentOne) fragments.get(fragment_index)).onKeyDown(keyCode, event);
		} else {
			if (fragment_index == 1) {
				key = ((FragmentTwo) fragments.get(fragment_index)).onKeyDown(keyCode, event);
			}
			if (fragment_index == 2) {
				key = ((FragmentThree) fragments.get(fragment_index)).onKeyDown(keyCode, event);
			}
			if (fragment_index == 3) {
				key = ((FragmentFour) fragments.get(fragment_index)).onKeyDown(keyCode, event);
			}
			if (fragment_index == 4) {
				key = ((FragmentFive) fragments.get(fragment_index)).onKeyDown(keyCode, event);
			}
		}


		
		
		// If the fragment does not consume the key, it falls through to the default activity
		// handling.
		return key || super.onKeyDown(keyCode, event);
	}
	
	
	public void shareSet() {
		// 解压图片到本地
		sharePath = aUtils.getShareAppDir();
		// The name is appended directly to this path, so getShareAppDir must end with a separator
		// for the file to land inside this directory.
		File f = new File(sharePath);
		if (!f.exists()) {// 如果文件不存在

			f.mkdirs();
		}
		sharePath += "healthapp.png";

		File file = new File(sharePath);
		// The icon is only copied when the file is missing, so later launches reuse the existing
		// copy.
		if (!file.exists()) {
			try (InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
					FileOutputStream fos = new FileOutputStream(sharePath)) {
				byte[] buffer = new byte[8192];
				int count = 0;
				// Copies in 8 KB chunks until read reports no more bytes. The try block closes
				// both streams.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
			} catch (Exception e) {
				// The partial file is removed, so a later call sees it missing and copies it
				// again.
				file.delete();
			}
		}

	}


	/**
	 * 统计时长
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 统计时长
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
