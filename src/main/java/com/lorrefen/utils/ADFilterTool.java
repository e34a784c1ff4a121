package com.lorrefen.utils;

import android.content.Context;
import android.net.Uri;

import com.privotix.zhogtj.R;

/**
 * Tells requests to ad hosts (the ad_hosts list, subdomains included) apart.
 */
public class ADFilterTool {
	public static boolean hasAd(Context context, String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase();
		for (String adHost : context.getResources().getStringArray(R.array.ad_hosts)) {
			if (host.equals(adHost) || host.endsWith("." + adHost)) {
				return true;
			}
		}
		return false;
	}
}
