/*
 * Runs the news tab's web view at URLs.url_geshuo. The view is inflated and loaded once and then
 * reused, and setData brings the page back to cur_url after it has navigated elsewhere.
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
 * The news tab.
 */
public class FragmentFour extends FragmentBase {
	private View view;
	private ProgressWebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cur_url = URLs.url_geshuo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.frame_four, container, false);
			webView = (ProgressWebView) view.findViewById(R.id.webView);
			webView.setActivity(getActivity());
			webView.loadUrl(cur_url);
		}
		// A reused view may still sit in its old container, and adding a view that already has a
		// parent throws.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	public void setData(String text) {
		// Reloads only when the current URL does not contain cur_url, so a page under it, such as
		// one with extra query text, is left alone.
		if (webView != null && !StringUtils.contains(webView.getUrl(), cur_url)) {
			webView.loadUrl(cur_url);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return onWebViewKeyDown(webView, keyCode, event);
	}
}
