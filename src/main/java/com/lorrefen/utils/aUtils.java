/*
 * Keeps the application context that is set at start and uses it for the context-free toast, the
 * share folder and the map app checks; the methods that take a context use that one instead.
 * setAppContext must run first, or appContext is still null for those calls.
 */
package com.lorrefen.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Static helpers. The calls without a context use the application context that the app's Application
 * hands over at start.
 */
public class aUtils {
	private static Context appContext;

	public static void setAppContext(Context context) {
		// Storing the application context rather than the one passed in keeps a passed activity
		// out of the static field.
		appContext = context.getApplicationContext();
	}

	public static void toastMsg(String msg) {
		Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastMsg(int resId) {
		showToast(appContext, resId);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package manager does not know this app's own package name, the version reads
			// as 0.
			return 0;
		}
	}

	public static boolean isHasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing connectivity service and no active network both count as offline.
		return info != null && info.isConnected();
	}

	/**
	 * The folder, ending in "/", that holds the share picture.
	 */
	public static String getShareAppDir() {
		return appContext.getFilesDir().getPath() + "/share/";
	}

	public static boolean isGaodeMapInstalled() {
		return isInstalled("com.autonavi.minimap");
	}

	public static boolean isBaiduMapInstalled() {
		return isInstalled("com.baidu.BaiduMap");
	}

	private static boolean isInstalled(String packageName) {
		try {
			// The app counts as installed whenever the package manager knows the package name.
			appContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
