/*
 * Carries one app listing record: identifiers, display text, download and image URLs, version data
 * and status. Callers fill it through setters and read chosen fields back. toContentValues maps
 * the stored fields to provider column names for persistence. Nothing is checked or normalized, so
 * unset ints stay 0 and unset strings stay null.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;

public final class AppInfo {

    /**
     * appId is an int, unlike the long ids in the other records here, so values beyond the int
     * range cannot be held.
     */
    private int appId;
    private int appPos;
    private int appStatus;
    private String appName;

    /**
     * Remark, reason and detail are free-text strings with getters and setters. They are persisted
     * under app_remark, app_reason and app_detail.
     */
    private String appRemark;
    private String appReason;
    private String appDetail;

    private String appDescription;
    private long appTime;
    /**
     * appSize is a String, so any unit or formatting comes from the caller and is stored
     * unchanged.
     */
    private String appSize;
    private String appPackage;
    private String appVersionName;
    private int appVersionCode;
    private String appUpdateInfo;
    private String appUrl;
    private String appIconUrl;
    private String appScreenUrl;

    /**
     * hidden and sortKey are kept in memory only: toContentValues puts neither of them into the
     * values it returns.
     */
    private boolean hidden;

    private int sortKey;

    public final void setAppId(int appId) {
        this.appId = appId;
    }

    public final int getAppId() {
        return appId;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getAppName() {
        return appName;
    }

    public final void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public final void setAppPos(int appPos) {
        this.appPos = appPos;
    }

    public final void setAppTime(long appTime) {
        this.appTime = appTime;
    }

    public final int getAppStatus() {
        return appStatus;
    }

    public final int getSortKey() {
        return sortKey;
    }

    public final void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public final String getAppSize() {
        return appSize;
    }

    public final void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public final String getAppUrl() {
        return appUrl;
    }

    public final void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public final String getAppIconUrl() {
        return appIconUrl;
    }

    public final void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public final String getAppScreenUrl() {
        return appScreenUrl;
    }

    public final void setAppScreenUrl(String appScreenUrl) {
        this.appScreenUrl = appScreenUrl;
    }

    public final String getAppPackage() {
        return appPackage;
    }

    public final void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public final void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public final void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public final void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final String getAppRemark() {
        return appRemark;
    }

    public final void setAppRemark(String appRemark) {
        this.appRemark = appRemark;
    }

    public final String getAppReason() {
        return appReason;
    }

    public final void setAppReason(String appReason) {
        this.appReason = appReason;
    }

    public final String getAppDetail() {
        return appDetail;
    }

    public final void setAppDetail(String appDetail) {
        this.appDetail = appDetail;
    }

    /**
     * Builds a fresh ContentValues on every call, with one entry per persisted field. The icon and
     * screen URLs use keys with no underscore after app, appicon_url and appscreen_url, and these
     * must match the provider's column names exactly.
     */
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("app_pos", appPos);
        values.put("app_name", appName);
        values.put("app_description", appDescription);
        values.put("app_time", appTime);
        values.put("app_size", appSize);
        values.put("app_package", appPackage);
        values.put("app_version_name", appVersionName);
        values.put("app_version_code", appVersionCode);
        values.put("app_update_info", appUpdateInfo);
        values.put("app_url", appUrl);
        values.put("appicon_url", appIconUrl);
        values.put("appscreen_url", appScreenUrl);
        values.put("app_remark", appRemark);
        values.put("app_reason", appReason);
        values.put("app_detail", appDetail);
        // ContentValues is a map, so the order of these puts has no effect on the stored row.
        values.put("app_status", appStatus);
        return values;
    }

}
