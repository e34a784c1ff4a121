/*
 * Pulls resultStatus and memo out of the pay result text. Each value runs from just after "key={"
 * to the next "};", or else to the last "}". Null text leaves both fields null.
 */
package com.alipay.sdk.pay;

/**
 * Alipay's pay result text: resultStatus={...};result={...};memo={...}.
 */
public class PayResult {
	private String resultStatus;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		memo = valueOf(rawResult, "memo");
	}

	private static String valueOf(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			// A field at the end of the text has no "};" after it, as in "memo={ok}".
			end = raw.lastIndexOf('}');
		}
		return end < start ? null : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
