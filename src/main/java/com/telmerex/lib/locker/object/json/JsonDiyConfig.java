/*
 * Serializable holder for one DIY resource config: identity and display strings, a list of URLs
 * with per-URL sizes and versions, download byte counters, timestamps, and int and boolean state.
 * Setters store arguments without checks, and the array getters hand back the stored arrays
 * themselves, so a caller writing into them changes this object. onDestroy is the only method with
 * logic and releases references rather than resetting the whole object.
 */
package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

public class JsonDiyConfig implements Serializable{
	/**
	 * A fixed serialVersionUID lets Java serialization read back instances saved earlier as long
	 * as the fields stay compatible; changing it makes those streams fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2229692620265696742L;
	private String resid;
    private String name;
    private String iconName;
    private String iconUrl;
    private String binfile;
    private String archive;
    private String downUrl;
    private String packageName;
    private String instr;
    /** Code of the widget category (diy_resconfig column category_code). */
    private String categoryCode;
	/**
	 * urlList, urlsize and urlVer are separate arrays set one by one; nothing here keeps their
	 * lengths equal, so code reading them by a shared index must bound-check each.
	 */
	private String[] urlList;
    /**
     * All size and counter fields are long and default to 0 before any setter runs.
     */
    private long ressize;
    private long[] urlsize;
    private long downsize;
    private long downingsize ;
    private long downedsize;
    private long createtime;
    private long updatetime;
    private int[] urlVer;
    /**
     * setDownIdx accepts any int, negatives included; no method compares it with urlList's length.
     */
    private int downIdx;
    private int resType;
    /**
     * state, iconstate, resType and kernel are raw ints with no constants for them in this class;
     * they default to 0.
     */
    private int state;
    private int iconstate;
    /**
     * datagot and urlgot start false and change only through their setters.
     */
    private boolean datagot ;
    private boolean urlgot ;
    private int kernel;
    private int cVer;
    private int sVer ;
    public String getArchive() {
        return archive;
    }
    public String getBinfile() {
        return binfile;
    }
    public long getCreatetime() {
        return createtime;
    }
    public int getDownIdx() {
        return downIdx;
    }
    public String getDownUrl() {
        return downUrl;
    }
    public long getDownedsize() {
        return downedsize;
    }
    public long getDowningsize() {
        return downingsize;
    }
    public long getDownsize() {
        return downsize;
    }
    public String getIconName() {
        return iconName;
    }
    public String getIconUrl() {
        return iconUrl;
    }
    public int getIconstate() {
        return iconstate;
    }
    public String getInstr() {
        return instr;
    }
    public int getKernel() {
        return kernel;
    }
    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getName() {
        return name;
    }
    public String getPackageName() {
        return packageName;
    }
    public int getResType() {
        return resType;
    }
    public String getResid() {
        return resid;
    }
    public long getRessize() {
        return ressize;
    }
    public int getState() {
        return state;
    }
    public long getUpdatetime() {
        return updatetime;
    }
    public String[] getUrlList() {
        return urlList;
    }
    public int[] getUrlVer() {
        return urlVer;
    }
    public long[] getUrlsize() {
        return urlsize;
    }
    public int getcVer() {
        return cVer;
    }
    public int getsVer() {
        return sVer;
    }
    public boolean isDatagot() {
        return datagot;
    }
    public boolean isUrlgot() {
        return urlgot;
    }
    
	public void setArchive(String archive) {
		this.archive = archive;
	}
	public void setBinfile(String binfile) {
		this.binfile = binfile;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public void setDatagot(boolean datagot) {
		this.datagot = datagot;
	}
	public void setDownIdx(int downIdx) {
		this.downIdx = downIdx;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public void setDownedsize(long downedsize) {
		this.downedsize = downedsize;
	}
	public void setDowningsize(long downingsize) {
		this.downingsize = downingsize;
	}
	public void setDownsize(long downsize) {
		this.downsize = downsize;
	}
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setIconstate(int iconstate) {
		this.iconstate = iconstate;
	}
	public void setInstr(String instr) {
		this.instr = instr;
	}
	public void setKernel(int kernel) {
		this.kernel = kernel;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setResType(int resType) {
		this.resType = resType;
	}
	public void setResid(String resid) {
		this.resid = resid;
	}
	public void setRessize(long ressize) {
		this.ressize = ressize;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public void setUrlList(String[] urlList) {
		this.urlList = urlList;
	}
	public void setUrlVer(int[] urlVer) {
		this.urlVer = urlVer;
	}
	public void setUrlgot(boolean urlgot) {
		this.urlgot = urlgot;
	}
	public void setUrlsize(long[] urlsize) {
		this.urlsize = urlsize;
	}
	public void setcVer(int cVer) {
		this.cVer = cVer;
	}
	public void setsVer(int sVer) {
		this.sVer = sVer;
	}
	/**
	 * Sets ten reference fields to null but leaves archive, packageName and categoryCode set;
	 * every number and flag keeps its value, so getRessize or isUrlgot still return the old data
	 * after this call.
	 */
	public void onDestroy(){
		resid = null;
		name = null;
    	iconName = null;
    	iconUrl = null;
    	binfile = null;
    	downUrl = null;
    	urlList = null;
    	urlsize = null;
	    urlVer = null;
	    instr = null;
    }
}
