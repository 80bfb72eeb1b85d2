/*
 * Describes one banner: its name, image URL, position, creation and over times, and an action code
 * with a parameter string. The constants name action codes 1 to 7 and three operation codes 1 to
 * 3. Because the two groups share the numbers 1 to 3, a bare int does not show which group it
 * belongs to. The class only stores these values and checks none of them.
 */
package com.telmerex.locker.api.dtd.banner;

public class BannerData {
    /**
     * 场景预览
     */
    public final static int SHOW_SCENE_DETAIL =1;
    /**
     * 分类
     */
    public final static int SHOW_LABEL_DETAIL = 2;
    /**
     * 反馈
     */
    public final static int ENTER_FEEDBACK = 3;
    /**
     * 触发
     */
    public final static int TRIGGER_OPERATION = 4;
    /**
     * 下载最新
     */
    public final static int DOWNLOAD_LATEST_FULL_VERSION = 5;
    /**
     * 应用详细
     */
    public final static int SHOW_APP_DETAIL = 6;
    /**
     * 连接
     */
    public final static int REDIRECT_LINK = 7;
    /**
     * 推荐
     */
    public static final int OPERATION_RECOMMEND = 2;
    /**
     * 评论
     */
    public static final int OPERATION_COMMENT = 1;
    /**
     * 更新
     */
    public static final int OPERATION_CHECK_VERSION = 3;
    /**
     * setAction accepts any int, so nothing here keeps action within the SHOW_, ENTER_, TRIGGER_,
     * DOWNLOAD_ and REDIRECT_ codes.
     */
    private int action;
    private String actionParams;
    private String bannerName;
    private long createTime;
    private long id;
    private String imageUrl;
    /**
     * overTime and createTime are independent longs, and no ordering between them is enforced.
     */
    private long overTime;
    private int position;

    public int getAction() {
        return this.action;
    }

    public String getActionParams() {
        return this.actionParams;
    }

    public String getBannerName() {
        return this.bannerName;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public long getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public long getOverTime() {
        return this.overTime;
    }

    public int getPosition() {
        return this.position;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOverTime(long overTime) {
        this.overTime = overTime;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
