/*
 * Holds a thumbnail's icon path, key, selection flag, integer alpha and GL image; onDestory
 * releases the image and clears the other fields.
 */
package com.telmerex.lib.locker.bean;

import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.memory.MemObject;

public class ThumbnailScapeBean {
    private String iconPath;
    private int mCurAlpha;
    private GlRenderable img;
    private String key;
    private boolean isSelect;
    
    public String getIconPath() {
        return iconPath;
    }

    public GlRenderable getImg() {
        return img;
    }

    public String getKey() {
        return key;
    }
    public int getmCurAlpha() {
        return mCurAlpha;
    }
    public boolean isSelect() {
        return isSelect;
    }
    /**
     * Clears the alpha, key and path, releases the image, which must be a MemObject because of the
     * cast, and leaves isSelect unchanged.
     */
    public void onDestory(){
        mCurAlpha =0;
        key =null;
        iconPath =null;
        if(this.img != null){
            ((MemObject)this.img).release();
        }
        this.img =null;
   }
    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
    public void setImg(GlRenderable img) {
        this.img = img;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
    public void setmCurAlpha(int mCurAlpha) {
        this.mCurAlpha = mCurAlpha;
    }

}
