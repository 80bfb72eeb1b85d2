/*
 * Holds one ElementBean along with its GL image, a GL text that shows how many uses are left, use
 * flags and an alpha value. onDestory releases both GL resources and drops the bean.
 */
package com.telmerex.lib.locker.bean;

import android.graphics.Paint;

import com.telmerex.lib.graphics.gl10.GLTextCache;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.memory.MemObject;
import com.telmerex.lib.locker.object.json.ElementBean;

public abstract class BaseThumbBean {
    private ElementBean bean;
    private GlRenderable img;
    private boolean isUse;
    private boolean isNewUse;
    private float mCurAlpha;
    /**
     * Created lazily by the subclass's newGLString, and released and cleared in onDestory.
     */
    protected GLTextCache  mGLTNumber;

    private Paint          mPaint;
    public ElementBean getBean() {
        return bean;
    }
    /**
     * The text is refreshed on each call, but only when a Paint is set. Remaining counts below 10
     * are padded to two digits: 3 gives "X03" and 12 gives "X12".
     */
    public GLTextCache  getGLTNumber() {
        if(mGLTNumber == null){
           // The subclass must assign mGLTNumber here, because setText is called on it next.
           newGLString();
        }
        if(getPaint() !=null ){
           int num = getRemainCount();
           String text ="";
           if(num >9){
               text = String.valueOf(num);
           }else{
               text ="0"+num;
           }
           mGLTNumber.setText("X"+text, getPaint());
        }
        return mGLTNumber;
    }

    protected abstract void newGLString();

    public GlRenderable getImg() {
        return img;
    }

    public Paint getPaint() {
        return mPaint;
    }
    public int getRemainCount() {
        // Total count minus used count, or 0 when no bean is set.
        return getBean() == null ? 0 : getBean().getCount() - getBean().getCurUseCount();
    }

    public float getmCurAlpha() {
        return mCurAlpha;
    }


    public boolean isNewUse() {
        return isNewUse;
    }

    public boolean isUse() {
        return isUse;
    }

    /**
     * The image is cast to MemObject before release, so any image set here must be one.
     */
    public void onDestory(){
         isUse =false;
         bean =null;
         if(this.mGLTNumber !=null){
             this.mGLTNumber.release();
         }
         this.mGLTNumber = null;
  
         if(this.img != null){
             ((MemObject)this.img).release();
         }
         this.img =null;
    }



    public void setBean(ElementBean bean) {
        this.bean = bean;
    }

    public void setImg(GlRenderable img) {
        this.img = img;
    }

    public void setNewUse(boolean isNewUse) {
        this.isNewUse = isNewUse;
    }

    public void setPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }

    public void setUse(boolean isUse) {
        this.isUse = isUse;
    }

    public void setmCurAlpha(float mCurAlpha) {
        this.mCurAlpha = mCurAlpha;
    }


}
