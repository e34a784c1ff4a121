/*
 * Holds the app's server addresses as constants built from one scheme and host. It also holds the
 * key sent with web-service calls and the titles paired with two share-link prefixes.
 */
package com.privotix.zhogtj.domain;

import java.io.Serializable;

/**
 * 说明：访问网络资源/查找封装
 *
 */
public class URLs implements Serializable {
	private static final long serialVersionUID = 1100245666419350198L;
	public static boolean debug = false; // 是否开启debug模式。true为显示所有验证信息，正式上线一定不要忘了为false
	public static final String HTTP = "https://";
	public static final String HOST = "www.health-center.example";
	/**
	 * Most absolute addresses below start from this base, so changing HTTP or HOST moves them
	 * together.
	 */
	public static final String URL_API_HOST = HTTP + HOST;
	
	/**
	 * autoLogin in FragmentBase posts here, passing method=autoLogin and KEY as query parameters.
	 */
	public final static String URL_WEBSERVICE =URL_API_HOST+"/service/WebService.do"; // 提供的数据的接口地址
	public final static String KEY = "YOUR_URL_KEY"; // 服务器约定接口校验的密码

	// 首页相关地址
	public final static String url_home = URL_API_HOST +"/m/MTijianzhongxin.do";
	
	// 我的相关地址
	public final static String url_my = URL_API_HOST +"/m/MMyHome.do";
	public final static String url_login = URL_API_HOST +"/m/MIndexLogin.do";
	public final static String url_order = URL_API_HOST +"/m/MMyTijianOrderInfo.do?order_type=100";
	
	// 交易
	public final static String url_jiaoyizhongxin = URL_API_HOST +"/m/MOrderInfo.do?select_order_type=jiaoyi";
	

	// 各种推送的相关URL
	public final static String url_remind = "/m/MTijianzhongxin.do?method=remind"; // 预约提醒
	public final static String url_xuqiu = URL_API_HOST+"/m/MTijianzhongxin.do?method=tip"; // 体检需求

	// 资讯列表地址
	public final static String url_geshuo= URL_API_HOST+ "/m/MNewsInfo.do?method=list";
	/**
	 * FragmentBase appends a user id and ".html" to this prefix, so id 785 gives a link ending in
	 * "share-785.html".
	 */
	public final static String start_url_reg = HTTP + HOST+ "/share-"; // 用户注册的URL
	public final static String start_url_reg_title = "注册";
	public final static String start_url_shoukuan = HTTP + HOST + "/shoukuan-";
	public final static String start_url_shoukuan_title = "店铺收款";
	
	
}
