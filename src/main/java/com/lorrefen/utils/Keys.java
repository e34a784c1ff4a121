/*
 * Holds app-wide constants: sharing text, preference keys, intent extra names, list loading
 * actions and a default page size. It also defines the NaviType enum, which maps each map
 * provider's label to a numeric index.
 */
package com.lorrefen.utils;

public abstract class Keys {
	
	public static final String APP_SHARE_ORDER_TITLE = "来自{0}的中国体检中心订单分享红包";
	public static final String APP_SHARE_YAOQING_TITLE = "来自中国体检中心的邀请";
	public static final String APP_SHARE_CONTENT = "轻轻松松做体检！";
	
	public static final String USER_AGENT = "mobazhogtj";
	public static final String ads_type = "url";
	
	public static final String SAVE_USER = "key_save_user";
	
	public static final String app_name_en = "zhogtj";
	public static final String app_name = "白鸽卫士";
	public static final String SPLIT = "#$";
	
	/**
	 * Three distinct codes: -1 for the initial load, and 0 and 1 for the two scroll directions.
	 */
	public static final int LISTVIEW_ACTION_INIT = -1;
	public static final int LISTVIEW_ACTION_UP = 0;
	public static final int LISTVIEW_ACTION_DOWN = 1;
	
	public static final int deafaultPageSize = 10;
	
	//alipay
	public static final String ALIPAY_PARTNER = "xx";
    public static final String ALIPAY_SELLER = "xx";
    public static final String ALIPAY_RSA_PRIVATE = "xx";
    public static final String ALIPAY_RSA_PUBLIC = "xx";
    
    //weixin
    public static final String WEIXIN_APP_ID = "xx";
    
    /**
     * The only non-final field here, a mutable static shared across the whole process.
     */
    public static int index;
    public static final String extraType = "extraType";
    public static final String extraDatas = "extraDatas";
    public static final String push_action_show_news = "push_action_show_news";
    
    public enum NaviType{
    	Gaode("高德地图", 0),Baidu("百度地图", 1);
		
    	/**
    	 * Scans the constants in declaration order; getName(1) returns Baidu's label, and an index
    	 * that matches no constant returns null.
    	 */
    	public static String getName(int index) {
            for (NaviType c : NaviType.values()) {
                if (c.getIndex() == index) {
                    return c.name;
                }
            }
            return null;
        }
    	private String name ;
        private int index ;
        private NaviType( String name , int index ){
            this.name = name ;
            this.index = index ;
        }
		public String getName() {
			return name;
		}
		/**
		 * Each enum constant is a single shared instance, so these setters change the label or
		 * index for every caller, including the lookup above.
		 */
		public void setName(String name) {
			this.name = name;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
    }
}
