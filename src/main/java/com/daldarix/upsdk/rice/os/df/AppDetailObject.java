/*
 * Extends the summary ad record with detail fields: screenshot URLs, description, version name,
 * author, update notes and website. The package-private copy constructor carries over the summary
 * fields it names through the parent's setters, and the detail setters then fill in the rest.
 * toString starts from the parent's buildInfo text under a detail header and appends the detail
 * fields, falling back to the parent's summary text if anything throws.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.rice.os.df.text.LabelStrings;

/**
 * 广告详细信息类。
 */
public class AppDetailObject extends AppSummaryObject {
    private String[] screenshots;
    private String description;
    private String versionName;
    private String author;
    private String updateInfo;
    private String website;

    public AppDetailObject() {
    }

    /**
     * 构造
     *
     * @param aso 存放要复制的基本信息成员变量。
     */
    AppDetailObject(AppSummaryObject aso) {
        // Copying goes through the setters, so setDetail below rewrites the source detail again; a
        // source whose detail is null makes this constructor throw NullPointerException.
        setType(aso.getType());
        setAppId(aso.getAppId());
        setDownloadUrl(aso.getDownloadUrl());
        setSubtype(aso.getSubtype());
        setCategory(aso.getCategory());
        setGrade(aso.getGrade());
        setRating(aso.getRating());
        // Only the reference is assigned, so this object and the source share one task list and
        // both see later additions.
        setTaskList(aso.getTaskList());
        setLimit(aso.getLimit());
        setShowType(aso.getShowType());
        setStatus(aso.getStatus());
        setFileSize(aso.getFileSize());
        setAppName(aso.getAppName());
        setDetail(aso.getDetail());
        setTag(aso.getTag());
        setPictureUrl(aso.getPictureUrl());
        setVersionCode(aso.getVersionCode());
        setTitle(aso.getTitle());
        setShareText(aso.getShareText());
        setHash(aso.getHash());
        setIconUrl(aso.getIconUrl());
        setPackageName(aso.getPackageName());
    }

    /**
     * 获得这个广告的描述信息。
     */
    public final String getDescription() {
        return description;
    }

    final void setVersionName(String val) {
        versionName = val;
    }

    final void setScreenshots(String[] sreenshots) {
        this.screenshots = sreenshots;
    }

    final void setDescription(String description) {
        // Each "<br>" becomes a newline, e.g. "a<br>b" is stored as "a\nb"; a null argument throws
        // NullPointerException.
        this.description = description.replace("<br>", "\n");
    }

    final void setAuthor(String author) {
        this.author = author;
    }

    final void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    final void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Synchronized on this instance like the parent's buildInfo, which it calls while holding the
     * same reentrant lock.
     */
    public synchronized String toString() {
        String re;
        try {
            StringBuilder urlsSB = new StringBuilder(512);
            // Each screenshot URL goes on its own indented line; a null array throws here and
            // sends control to the catch.
            for (int i = 0; i < this.screenshots.length; i++) {
                urlsSB.append("\n      ").append(this.screenshots[i]);
            }

            StringBuilder sb = super.buildInfo(LabelStrings.detailHeader());
            sb.append(LabelStrings.detailVersionNameLabel());
            sb.append(versionName);
            sb.append(LabelStrings.detailScreenshotsLabel());
            sb.append(urlsSB.toString());
            sb.append(LabelStrings.detailDescriptionLabel());
            sb.append(description);
            sb.append(LabelStrings.detailAuthorLabel());
            sb.append(author);
            sb.append(LabelStrings.detailUpdateInfoLabel());
            sb.append(updateInfo);
            re = sb.toString();
        } catch (Throwable e) {
            // The fallback is the parent's summary text, so a failure still shows the base fields
            // without the detail ones.
            re = super.toString();
        }
        return re;
    }
}
