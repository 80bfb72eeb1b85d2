/*
 * Stand-in for the YouMi offer-wall SDK's internal label texts (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df.text;

public class LabelStrings {
	public static String adType3Name() {
		return "Ad type 3 name";
	}

	public static String adType5Name() {
		return "Ad type 5 name";
	}

	public static String adTypeLabel() {
		return "Ad type label";
	}

	public static String appIdLabel() {
		return "App id label";
	}

	public static String appNameLabel() {
		return "App name label";
	}

	public static String categoryLabel() {
		return "Category label";
	}

	public static String detailAuthorLabel() {
		return "Detail author label";
	}

	public static String detailDescriptionLabel() {
		return "Detail description label";
	}

	public static String detailHeader() {
		return "Detail header";
	}

	public static String detailLabel() {
		return "Detail label";
	}

	public static String detailScreenshotsLabel() {
		return "Detail screenshots label";
	}

	public static String detailUpdateInfoLabel() {
		return "Detail update info label";
	}

	public static String detailVersionNameLabel() {
		return "Detail version name label";
	}

	public static String developerLabel() {
		return "Developer label";
	}

	public static String fileSizeLabel() {
		return "File size label";
	}

	public static String iconUrlLabel() {
		return "Icon url label";
	}

	public static String packageNameLabel() {
		return "Package name label";
	}

	public static String shareAppNameLabel() {
		return "Share app name label";
	}

	public static String shareClickCountLabel() {
		return "Share click count label";
	}

	public static String shareCompletedLabel() {
		return "Share completed label";
	}

	public static String shareContentLabel() {
		return "Share content label";
	}

	public static String shareDescriptionLabel() {
		return "Share description label";
	}

	public static String shareHeader() {
		return "Share header";
	}

	public static String shareImageUrlLabel() {
		return "Share image url label";
	}

	public static String shareMediaTypeLabel() {
		return "Share media type label";
	}

	public static String shareProgressLabel() {
		return "Share progress label";
	}

	public static String shareScoreLabel() {
		return "Share score label";
	}

	public static String shareSortOrderLabel() {
		return "Share sort order label";
	}

	public static String shareTextLabel() {
		return "Share text label";
	}

	public static String shareTitleLabel() {
		return "Share title label";
	}

	public static String status0Name() {
		return "Status 0 name";
	}

	public static String status1Name() {
		return "Status 1 name";
	}

	public static String status2Name() {
		return "Status 2 name";
	}

	public static String statusLabel() {
		return "Status label";
	}

	public static String style1Name() {
		return "Style 1 name";
	}

	public static String style3Name() {
		return "Style 3 name";
	}

	public static String styleLabel() {
		return "Style label";
	}

	public static String subtype0Name() {
		return "Subtype 0 name";
	}

	public static String subtype1Name() {
		return "Subtype 1 name";
	}

	public static String subtype2Name() {
		return "Subtype 2 name";
	}

	public static String subtype3Name() {
		return "Subtype 3 name";
	}

	public static String subtype4Name() {
		return "Subtype 4 name";
	}

	public static String subtype5Name() {
		return "Subtype 5 name";
	}

	public static String subtypeLabel() {
		return "Subtype label";
	}

	public static String summaryHeader() {
		return "Summary header";
	}

	public static String summaryLabel() {
		return "Summary label";
	}

	public static String taskCountLabel() {
		return "Task count label";
	}

	public static String taskListLabel() {
		return "Task list label";
	}

	public static String taskTitleLabel() {
		return "Task title label";
	}

	public static String taskType0Name() {
		return "Task type 0 name";
	}

	public static String taskType1Name() {
		return "Task type 1 name";
	}

	public static String taskType2Name() {
		return "Task type 2 name";
	}

	public static String taskType3Name() {
		return "Task type 3 name";
	}

	public static String taskTypeLabel() {
		return "Task type label";
	}

	public static String versionCodeLabel() {
		return "Version code label";
	}
}
