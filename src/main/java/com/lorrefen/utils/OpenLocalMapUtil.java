package com.lorrefen.utils;

import android.net.Uri;

import org.apache.commons.lang.StringUtils;

/**
 * The navigation URIs that the Gaode and Baidu map apps take.
 */
public class OpenLocalMapUtil {

	public static String getGdMapUri(String appName, String lat, String lng, String destName) {
		return "androidamap://navi?sourceApplication=" + Uri.encode(appName) + "&poiname=" + Uri.encode(destName)
				+ "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2";
	}

	/**
	 * @param origin the start; blank starts from where the phone is
	 */
	public static String getBaiduMapUri(String lat, String lng, String destName, String origin, String appName) {
		String uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + Uri.encode(destName);
		if (StringUtils.isNotBlank(origin)) {
			uri += "&origin=" + Uri.encode(origin);
		}
		return uri + "&mode=driving&src=" + Uri.encode(appName);
	}
}
