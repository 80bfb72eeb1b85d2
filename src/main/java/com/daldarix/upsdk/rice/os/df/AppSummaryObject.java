/*
 * Serializable base record for one ad: numeric codes such as type, subtype, status, grade, limit,
 * show type, rating, file size and version code, along with URL and text fields and an optional
 * task list. Package-private setters fill it, and public final getters expose a subset. buildInfo
 * builds a labelled text dump, translating codes into names through LabelStrings. It reads live
 * state by appId from AppStatusTracker and, through computeStyle, from AppStateManager. Both this
 * class's toString and AppDetailObject.toString start from that dump.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.rice.libs.common.util.StringUtils;
import com.daldarix.upsdk.rice.os.df.text.LabelStrings;

import java.io.Serializable;

/**
 * 广告的基本信息类。
 */
public class AppSummaryObject implements Serializable {
    /**
     * 这个广告的唯一id。
     */
    protected int appId;
    protected int limit;
    protected int showType;
    protected int grade;
    protected int subtype;
    protected int status;
    protected int fileSize;
    protected int rating;
    protected int type;
    protected int versionCode;

    protected String downloadUrl;
    protected String iconUrl;
    protected String packageName;
    protected String category;
    protected String summary;
    protected String developer;
    protected String appName;
    protected String detail;
    protected String tag;
    protected String pictureUrl;
    protected String title;
    protected String shareText;
    protected String hash;

    /**
     * May be null; getTaskList returns it unchanged and buildInfo prints "null" in its place.
     */
    protected AppExtraTaskObjectList taskList;

    final void setAppId(int val) {
        appId = val;
    }

    final void setTaskList(AppExtraTaskObjectList val) {
        // Stores the caller's reference, so later additions to that list show through this object.
        taskList = val;
    }

    /**
     * 获得广告的appId号，请使用getAppId对象方法访问。
     */
    public final int getAppId() {
        return appId;
    }

    final void setStatus(int val) {
        status = val;
    }

    final int getStatus() {
        // buildInfo does not read this field; it asks AppStatusTracker for the status instead.
        return status;
    }

    final void setVersionCode(int val) {
        versionCode = val;
    }

    /**
     * 获得广告的包名，请使用getPackageName对象方法访问。
     */
    public final String getPackageName() {
        return packageName;
    }

    final void setFileSize(int val) {
        fileSize = val;
    }

    /**
     * 获得广告的版本号，请使用getVersionCode对象方法访问。
     */
    public final int getVersionCode() {
        return versionCode;
    }

    final void setRating(int val) {
        rating = val;
    }

    final String getDownloadUrl() {
        return downloadUrl;
    }

    final void setPackageName(String val) {
        packageName = val;
    }

    final void setType(int val) {
        type = val;
    }

    /**
     * 获得广告的图标的url，请使用getIconUrl对象方法访问。
     */
    public final String getIconUrl() {
        return iconUrl;
    }

    final void setDownloadUrl(String val) {
        downloadUrl = val;
    }

    final void setShowType(int val) {
        showType = val;
    }

    /**
     * 获得广告的简介，请使用getSummary对象方法访问。
     */
    public final String getSummary() {
        return summary;
    }

    final void setIconUrl(String val) {
        iconUrl = val;
    }

    final void setGrade(int value) {
        this.grade = value;
    }

    /**
     * 获得广告的分类，请使用getCategory对象方法访问。
     */
    public final String getCategory() {
        return category;
    }

    final void setSummary(String val) {
        summary = val;
    }

    final void setLimit(int value) {
        this.limit = value;
    }

    /**
     * 获得广告的发布厂商(开发商)的名字，请使用getDeveloper对象方法访问。
     */
    public final String getDeveloper() {
        return developer;
    }

    final void setCategory(String val) {
        category = val;
    }

    final void setSubtype(int value) {
        this.subtype = value;
    }

    /**
     * 返回广告APK文件文件的大小，请使用getFileSize对象方法访问。
     */
    public final int getFileSize() {
        return fileSize;
    }

    final void setDeveloper(String val) {
        developer = val;
    }

    /**
     * 获得广告的标题，请使用getTitle对象方法访问。
     */
    public final String getTitle() {
        return title;
    }

    final void setTitle(String val) {
        title = val;
    }

    /**
     * 获得这个广告的分享词，请使用getShareText对象方法访问。
     */
    public final String getShareText() {
        return shareText;
    }

    final void setShareText(String val) {
        shareText = val;
    }

    final String getHash() {
        return hash;
    }

    final void setHash(String val) {
        hash = val;
    }

    /**
     * 获得广告应用信息的详细文字介绍，请使用getDetail对象方法访问。
     */
    public final String getDetail() {
        return detail;
    }

    final void setDetail(String detail) {
        // Each "<br>" becomes a newline, e.g. "x<br>y" is stored as "x\ny"; a null argument throws
        // NullPointerException.
        this.detail = detail.replace("<br>", "\n");
    }

    final String getTag() {
        return tag;
    }

    final void setTag(String tag) {
        this.tag = tag;
    }

    final String getPictureUrl() {
        return pictureUrl;
    }

    final void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    final int getRating() {
        return rating;
    }

    final void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * 获得该广告的任务（有积分的部分）的集合类。</br>
     * 可能返回null值。
     */
    public final AppExtraTaskObjectList getTaskList() {
        return taskList;
    }

    /**
     * Synchronized on this instance, as both toString methods are, so the fields are read under
     * one reentrant lock. Any Throwable inside the try is swallowed and the builder is returned as
     * it stands. If a lookup before the appends fails, the result is empty. If an append fails,
     * the text ends at the last field written.
     */
    protected final synchronized StringBuilder buildInfo(String label) {
        StringBuilder sb = new StringBuilder();
        try {
            // computeStyle yields 1, 3 or 4, but only 1 and 3 have names here, so style 4 prints
            // an empty value.
            int style = computeStyle();
            String curStyle = "";
            switch (style) {
                case 1:
                    curStyle = LabelStrings.style1Name();
                    break;
                case 3:
                    curStyle = LabelStrings.style3Name();
                    break;
            }

            String curType = "";
            // Only ad types 3 and 5 get names; every other type prints empty.
            switch (type) {
                case 3:
                    curType = LabelStrings.adType3Name();
                    break;
                case 5:
                    curType = LabelStrings.adType5Name();
                    break;
            }

            String curStatus = "";
            // Status comes live from AppStatusTracker keyed by appId rather than from the status
            // field, and codes other than 0 to 2 print empty.
            int state = AppStatusTracker.getInstance().getStatus(appId);
            switch (state) {
                case 0:
                    curStatus = LabelStrings.status0Name();
                    break;
                case 1:
                    curStatus = LabelStrings.status1Name();
                    break;
                case 2:
                    curStatus = LabelStrings.status2Name();
                    break;
            }

            String subTypeDescription = "";
            // Subtypes 0 to 5 map to names; any other value prints empty.
            switch (subtype) {
                case 0:
                    subTypeDescription = LabelStrings.subtype0Name();
                    break;
                case 1:
                    subTypeDescription = LabelStrings.subtype1Name();
                    break;
                case 2:
                    subTypeDescription = LabelStrings.subtype2Name();
                    break;
                case 3:
                    subTypeDescription = LabelStrings.subtype3Name();
                    break;
                case 4:
                    subTypeDescription = LabelStrings.subtype4Name();
                    break;
                case 5:
                    subTypeDescription = LabelStrings.subtype5Name();
                    break;
            }

            sb.append(label);
            sb.append(LabelStrings.appIdLabel());
            sb.append(appId);
            sb.append(LabelStrings.iconUrlLabel());
            sb.append(iconUrl);
            sb.append(LabelStrings.packageNameLabel());
            sb.append(packageName);
            sb.append(LabelStrings.versionCodeLabel());
            sb.append(versionCode);
            sb.append(LabelStrings.summaryLabel());
            sb.append(summary);
            sb.append(LabelStrings.categoryLabel());
            sb.append(category);
            sb.append(LabelStrings.developerLabel());
            sb.append(developer);
            sb.append(LabelStrings.fileSizeLabel());
            sb.append(fileSize);
            sb.append(LabelStrings.appNameLabel());
            sb.append(appName);
            sb.append(LabelStrings.adTypeLabel());
            sb.append(curType);
            sb.append(LabelStrings.styleLabel());
            sb.append(curStyle);
            sb.append(LabelStrings.statusLabel());
            sb.append(curStatus);
            sb.append(LabelStrings.detailLabel());
            sb.append(detail);
            sb.append(LabelStrings.subtypeLabel());
            sb.append(subTypeDescription);
            sb.append(LabelStrings.shareTextLabel());
            // When StringUtils.isEmpty reports the share text empty, the literal "null" is written
            // instead.
            sb.append(StringUtils.isEmpty(shareText) ? "null" : shareText);
            sb.append(LabelStrings.taskListLabel());
            // The task list adds its own numbered dump, which is itself "null" when it holds no
            // items.
            sb.append(this.taskList == null ? "null" : this.taskList.toString());
        } catch (Throwable e) {
        }
        return sb;
    }

    /**
     * 获得这个广告的类型，请使用getType对象方法访问。
     */
    public final int getType() {
        return type;
    }

    /**
     * buildInfo catches its own failures, so the catch here guards the header lookup and falls
     * back to the Object identity text.
     */
    public synchronized String toString() {
        String re;
        try {
            StringBuilder sb = this.buildInfo(LabelStrings.summaryHeader());
            re = sb.toString();
        } catch (Throwable e) {
            re = super.toString();
        }
        return re;
    }

    final int getShowType() {
        return showType;
    }

    final int getGrade() {
        return grade;
    }

    final int getLimit() {
        return limit;
    }

    /**
     * Reads four flags from AppStateManager, each keyed by appId as a decimal string. For example,
     * appId 42 is looked up as "42".
     */
    public final int computeStyle() {
        int frontIsInner = AppStateManager.getInstance().getFrontInnerState(String.valueOf(appId));
        int backgroundIsInner = AppStateManager.getInstance().getBackgroundInnerState(String.valueOf(appId));
        int frontIsInstall = AppStateManager.getInstance().getFrontInstallState(String.valueOf(appId));
        int backgroundIsInstall = AppStateManager.getInstance().getBackgroundInstallState(String.valueOf(appId));

        int style;
        // 根据各项状态决定广告显示的风格
        if (frontIsInner == 1 && backgroundIsInner == 1) {
            if (frontIsInstall == 1 || backgroundIsInstall == 1) {
                style = 4;
            } else {
                style = 3;
            }
        } else {
            style = 1;
        }
        return style;
    }

    public final String getAppName() {
        return appName;
    }

    final int getSubtype() {
        return subtype;
    }
}
