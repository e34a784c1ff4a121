/*
 * Holds fixed Alipay merchant ID, seller account and RSA key strings, plus two distinct integer
 * flags, 1 and 2.
 */
package com.alipay.sdk.pay;

public class AliConstants {
	// 商户PID
	public static final String PARTNER = "xx";
	// 商户收款账号
	public static final String SELLER = "xx";
	// 商户私钥
	public static final String RSA_PRIVATE = "xx";

	public static final String RSA_PUBLIC = "xx";
	
	public static final int SDK_PAY_FLAG = 1;

	public static final int SDK_CHECK_FLAG = 2;
	
}
