package com.brilezo.lock.object.json;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One saved DIY plan: its code, names, file paths, wallpaper list and share data. Written as JSON
 * next to the plan files and read back with Gson.
 */
public class DiyRmsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mCode;
	private String mSceneName;
	private String mThumbPath;
	private long mTime;
	private String mPlanPath;
	private String mFullImgPath;
	private String mWallPaperPath;
	private String mRmsXmlPath;
	private String mMeidaPath;
	private String mAuthor;
	private String mDescription;
	private String mLabel;
	private int mPrivilege;
	private String mShareCode;
	private String mShareHtml;
	private String mUploadUserId;
	private String mOldUploadCode;
	private int mSayCode;
	private int mChangeMode;
	private List<TabSceneryBean> mNewWallPaperAll;
	private List<Map<String, String>> mWallPaperAll;

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public String getSceneName() {
		return mSceneName;
	}

	public void setSceneName(String sceneName) {
		this.mSceneName = sceneName;
	}

	public String getThumbPath() {
		return mThumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.mThumbPath = thumbPath;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		this.mTime = time;
	}

	public String getPlanPath() {
		return mPlanPath;
	}

	public void setPlanPath(String planPath) {
		this.mPlanPath = planPath;
	}

	public String getFullImgPath() {
		return mFullImgPath;
	}

	public void setFullImgPath(String fullImgPath) {
		this.mFullImgPath = fullImgPath;
	}

	public String getWallPaperPath() {
		return mWallPaperPath;
	}

	public void setWallPaperPath(String wallPaperPath) {
		this.mWallPaperPath = wallPaperPath;
	}

	public String getRmsXmlPath() {
		return mRmsXmlPath;
	}

	public void setRmsXmlPath(String rmsXmlPath) {
		this.mRmsXmlPath = rmsXmlPath;
	}

	public String getMeidaPath() {
		return mMeidaPath;
	}

	public void setMeidaPath(String meidaPath) {
		this.mMeidaPath = meidaPath;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}

	public int getPrivilege() {
		return mPrivilege;
	}

	public void setPrivilege(int privilege) {
		this.mPrivilege = privilege;
	}

	public String getShareCode() {
		return mShareCode;
	}

	public void setShareCode(String shareCode) {
		this.mShareCode = shareCode;
	}

	public String getShareHtml() {
		return mShareHtml;
	}

	public void setShareHtml(String shareHtml) {
		this.mShareHtml = shareHtml;
	}

	public String getUploadUserId() {
		return mUploadUserId;
	}

	public void setUploadUserId(String uploadUserId) {
		this.mUploadUserId = uploadUserId;
	}

	public String getOldUploadCode() {
		return mOldUploadCode;
	}

	public void setOldUploadCode(String oldUploadCode) {
		this.mOldUploadCode = oldUploadCode;
	}

	public int getSayCode() {
		return mSayCode;
	}

	public void setSayCode(int sayCode) {
		this.mSayCode = sayCode;
	}

	public int getChangeMode() {
		return mChangeMode;
	}

	public void setChangeMode(int changeMode) {
		this.mChangeMode = changeMode;
	}

	public List<TabSceneryBean> getNewWallPaperAll() {
		return mNewWallPaperAll;
	}

	public void setNewWallPaperAll(List<TabSceneryBean> newWallPaperAll) {
		this.mNewWallPaperAll = newWallPaperAll;
	}

	public List<Map<String, String>> getWallPaperAll() {
		return mWallPaperAll;
	}

	public void setWallPaperAll(List<Map<String, String>> wallPaperAll) {
		this.mWallPaperAll = wallPaperAll;
	}

	public void onDestroy() {
		mCode = null;
		mSceneName = null;
		mThumbPath = null;
		mPlanPath = null;
		mFullImgPath = null;
		mWallPaperPath = null;
		mRmsXmlPath = null;
		mMeidaPath = null;
		mAuthor = null;
		mDescription = null;
		mLabel = null;
		mShareCode = null;
		mShareHtml = null;
		mUploadUserId = null;
		mOldUploadCode = null;
		mNewWallPaperAll = null;
		mWallPaperAll = null;
	}

}
