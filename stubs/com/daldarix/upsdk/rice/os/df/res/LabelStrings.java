/*
 * Stand-in for the YouMi offer-wall SDK's internal label texts (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df.res;

public class LabelStrings {
	public static String getDetailBody() {
		return "Detail body";
	}

	public static String getDetailEmptyLog() {
		return "Detail empty log: %s";
	}

	public static String getDetailError() {
		return "Detail error: %s";
	}

	public static String getEmptyListLog() {
		return "Empty list log: %s";
	}

	public static String getErrorCodeMessage() {
		return "Error code message: %s";
	}

	public static String getExposureLog() {
		return "Exposure log: %s";
	}

	public static String getFilterLog() {
		return "Filter log: %s";
	}

	public static String getLimitBody() {
		return "Limit body";
	}

	public static String getLimitCodeLog() {
		return "Limit code log: %s";
	}

	public static String getLimitError() {
		return "Limit error: %s";
	}

	public static String getLimitOrderLog() {
		return "Limit order log: %s";
	}

	public static String getNullDetailLog() {
		return "Null detail log: %s";
	}

	public static String getNullDetailRequestLog() {
		return "Null detail request log: %s";
	}

	public static String getParseDoneLog() {
		return "Parse done log: %s";
	}

	public static String getParseErrorLog() {
		return "Parse error log: %s";
	}

	public static String getParseStartLog() {
		return "Parse start log: %s";
	}
}
