/*
 * Runs the "my" tab's web view. onCreate sets cur_url. onCreateView inflates the view once and
 * loads either a pending go-URL or cur_url. setData clears the pending URL and reloads cur_url
 * when the page has moved off it.
 */
package com.privotix.zhogtj.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrefen.utils.view.ProgressWebView;
import com.privotix.zhogtj.R;
import com.privotix.zhogtj.domain.URLs;

import org.apache.commons.lang.StringUtils;

/**
 * The "my" tab; opens at the URL given by setGoUrl when there is one.
 */
public class FragmentFive extends FragmentBase {
	private View view;
	private ProgressWebView webView;
	private String gourl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cur_url = URLs.url_my;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused. On later calls it is first detached from its old
		// parent, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.frame_five, container, false);
			webView = (ProgressWebView) view.findViewById(R.id.webView);
			webView.setActivity(getActivity());
			webView.loadUrl(StringUtils.isNotBlank(gourl) ? gourl : cur_url);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Blank URLs are ignored, so an earlier pending URL is kept. The URL takes effect only if it
	 * is set before the view is first created.
	 */
	public void setGoUrl(String url) {
		if (StringUtils.isNotBlank(url)) {
			gourl = url;
		}
	}

	public void setData(String text) {
		gourl = "";
		// StringUtils.contains is false for a null URL, so a web view with no page loaded also
		// gets cur_url.
		if (webView != null && !StringUtils.contains(webView.getUrl(), cur_url)) {
			webView.loadUrl(cur_url);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return onWebViewKeyDown(webView, keyCode, event);
	}
}
