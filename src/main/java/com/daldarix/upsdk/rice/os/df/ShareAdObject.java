/*
 * Serializable record for one share ad: text and URL fields, media type, score, progress and
 * counters, plus a generated unique id. The constructor marks mediaType and completed as unset
 * (-1) and builds the id, and package-private setters fill the rest. isValid checks the required
 * fields and byte-size limits. toString renders a labelled dump that shows media type and
 * completion as readable words.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.rice.libs.common.util.StringUtils;
import com.daldarix.upsdk.rice.os.df.text.LabelStrings;

import java.io.Serializable;

/**
 * 分享自己时，用户将获取到的广告数据类。
 */
public class ShareAdObject implements Serializable {
    protected String trackUrl;
    protected String sourceUrl;
    protected String appName;
    protected String content;
    protected String imageUrl;
    protected String description;
    protected String htmlContent;
    protected String title;
    protected float score;
    protected float progress;
    protected int mediaType;
    protected int duration;
    protected int height;
    protected int sortOrder;
    protected int completed;
    protected int priority;
    protected int clickCount;
    /**
     * 广告的唯一id。
     */
    private String uniqueId;

    /**
     * The id is "y_3_" followed by the current time in milliseconds, e.g. "y_3_12345"; two objects
     * made within the same millisecond get equal ids.
     */
    public ShareAdObject() {
        // -1 marks unset: isValid rejects mediaType -1, and toString shows completed -1 as not
        // completed.
        mediaType = -1;
        completed = -1;
        StringBuilder sb = new StringBuilder(24);
        sb.append("y_");
        sb.append(3).append("_");
        sb.append(System.currentTimeMillis());
        uniqueId = sb.toString();
    }

    final void setScore(float val) {
        score = val;
    }

    final void setSortOrder(int val) {
        sortOrder = val;
    }

    final void setTitle(String val) {
        title = val;
    }

    final void setCompleted(boolean val) {
        // Stored as 1 or 0, so -1 still means the flag was never set.
        completed = val ? 1 : 0;
    }

    /**
     * 返回值表示这个对象是否是一个合法的广告信息。</br>
     * 在该方法中，将对成员变量进行必要的合法检测，若校验失败，就会返回false，成功则true。</br>
     */
    public final boolean isValid() {
        // Checks are chained with ok &&, so once a check fails the later ones are skipped. For
        // example, content.getBytes never runs on a null or empty content.
        boolean ok = true;
        ok = ok && !StringUtils.isEmpty(uniqueId);
        ok = ok && uniqueId.startsWith("y_");
        ok = ok && mediaType != -1;
        // Only zero is rejected, so a negative duration still passes.
        ok = ok && duration != 0;
        ok = ok && sortOrder >= 0;
        ok = ok && !StringUtils.isEmpty(appName);
        // Written as !(score < 0), so zero passes while negative scores fail.
        ok = ok && !(score < 0);
        ok = ok && !StringUtils.isEmpty(content);
        // Measured in bytes of the platform default charset, not characters. For example, 200
        // characters of three bytes each make 600 bytes and fail.
        ok = ok && content.getBytes().length <= 512;
        // A description is required only when mediaType is 0; other media types pass without one.
        ok = ok && (mediaType != 0 || !StringUtils.isEmpty(description));
        ok = ok && !StringUtils.isEmpty(htmlContent);
        // The HTML content limit is 10240 bytes, counted the same way as content.
        ok = ok && htmlContent.getBytes().length <= 10240;
        return ok;
    }

    final void setProgress(float val) {
        progress = val;
    }

    final void setMediaType(int val) {
        mediaType = val;
    }

    final void setSourceUrl(String val) {
        this.sourceUrl = val;
    }

    final void setDuration(int val) {
        duration = val;
    }

    final void setAppName(String val) {
        appName = val;
    }

    final void setHeight(int val) {
        height = val;
    }

    final void setDescription(String val) {
        this.description = val;
    }

    final void setClickCount(int val) {
        clickCount = val;
    }

    final void setContent(String val) {
        content = val;
    }

    final void setPriority(int val) {
        priority = val;
    }

    public final void setImageUrl(String val) {
        imageUrl = val;
    }

    final void setHtmlContent(String val) {
        htmlContent = val;
    }

    final void setTrackUrl(String val) {
        this.trackUrl = val;
    }

    public synchronized String toString() {
        String re;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(LabelStrings.shareHeader());
            sb.append(LabelStrings.shareSortOrderLabel());
            sb.append(this.sortOrder);
            sb.append(LabelStrings.shareAppNameLabel());
            sb.append(this.appName);
            sb.append(LabelStrings.shareContentLabel());
            sb.append(content);
            sb.append(LabelStrings.shareDescriptionLabel());
            sb.append(description);
            sb.append(LabelStrings.shareScoreLabel());
            sb.append(score);
            sb.append(LabelStrings.shareTitleLabel());
            sb.append(title);
            sb.append(LabelStrings.shareMediaTypeLabel());
            // 0 prints "web page", 1 prints "image", and anything else, including unset -1, prints
            // "invalid".
            sb.append(mediaType == 0 ? "网页" : mediaType == 1 ? "图片" : "无效");
            sb.append(LabelStrings.shareImageUrlLabel());
            sb.append(imageUrl);
            sb.append(LabelStrings.shareProgressLabel());
            sb.append(progress);
            sb.append(LabelStrings.shareClickCountLabel());
            sb.append(clickCount);
            sb.append(LabelStrings.shareCompletedLabel());
            // Only 1 counts as completed; 0 and unset -1 both print as not completed.
            sb.append(completed == 1 ? "已完成" : "未完成");
            re = sb.toString();
        } catch (Throwable e) {
            re = super.toString();
        }
        return re;
    }
}
