/*
 * Extends the background element with hotspot geometry read from a SenceForeBean: five points and
 * two baselines, converted to screen units when the bean is applied. Loading and drawing reuse the
 * parent's single-source image handling, and the getters expose the converted values.
 */
package com.brilezo.lock.object.element;

import android.graphics.PointF;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.BaseElementBean;
import com.telmerex.lib.locker.object.json.SenceForeBean;
import com.telmerex.lib.log.FileLogger;

import javax.microedition.khronos.opengles.GL10;

public final class SceneForeElement extends SceneBackElement {
    private PointF highTopPoint;
    private PointF leftTopPoint;
    private PointF leftBottomPoint;
    private PointF rightTopPoint;
    private PointF rightBottomPoint;
    private float leftBaseLine;
    private float rightBaseLine;

    public SceneForeElement(String name) {
        super(name);
    }

    /**
     * Unlike the parent, this does not call super.onLoad; it reads its own bean type and applies
     * it directly.
     */
    @Override
	public final void onLoad(GL10 gl) {
        if(AppFeatures.debugLog){
            FileLogger.debug("load", "runLoad = "+getBinFile());
        }
        SenceForeBean foreBean = loadBin(SenceForeBean.class);
        if (foreBean != null) {
            applySceneBean(foreBean);

            // onDestroy runs after applySceneBean has copied every value it needs into this
            // element's own PointF objects and floats.
            foreBean.onDestroy();
        }
    }

    @Override
	public final void onDraw(GL10 gl, GlCanvas canvas) {
        super.onDraw(gl, canvas);
    }

    @Override
	public final void applySceneBean(BaseElementBean baseBean) {
        // The parent loads the image first. The geometry below is set only for a SenceForeBean, so
        // any other bean leaves earlier points unchanged.
        super.applySceneBean(baseBean);
        if (baseBean instanceof SenceForeBean) {
            SenceForeBean senceForeBean = (SenceForeBean) baseBean;

            // X coordinates are scaled by density and Y coordinates by size unit; for example, x
            // 10 at density 2 becomes 20.
            highTopPoint = new PointF(senceForeBean.getHsHighTop().x * getDensity(), senceForeBean.getHsHighTop().y
                    * getSizeUnit());
            leftTopPoint = new PointF(senceForeBean.getHsLeftTop().x * getDensity(), senceForeBean.getHsLeftTop().y
                    * getSizeUnit());
            leftBottomPoint = new PointF(senceForeBean.getHsLeftBottom().x * getDensity(), senceForeBean
                    .getHsLeftBottom().y * getSizeUnit());
            rightTopPoint = new PointF(senceForeBean.getHsRightTop().x * getDensity(), senceForeBean.getHsRightTop().y
                    * getSizeUnit());
            rightBottomPoint = new PointF(senceForeBean.getHsRightBottom().x * getDensity(), senceForeBean
                    .getHsRightBottom().y * getSizeUnit());

            // Baselines are scaled by size unit only.
            leftBaseLine = senceForeBean.getLeftBaseLine() * getSizeUnit();
            rightBaseLine = senceForeBean.getRightBaseLine() * getSizeUnit();
        }
    }

    public final PointF onLoadStart() {
        // Returns null until applySceneBean has run with a SenceForeBean, and the getters below behave
        // the same way.
        return highTopPoint;
    }

    @Override
    public final void releaseAll() {
        // Only the parent's image sources are released; the points and baselines keep their
        // values.
        super.releaseAll();
    }

    public final PointF getLeftTopPoint() {
        return leftTopPoint;
    }

    public final PointF getLeftBottomPoint() {
        return leftBottomPoint;
    }

    public final PointF getRightTopPoint() {
        return rightTopPoint;
    }

    public final PointF getRightBottomPoint() {
        return rightBottomPoint;
    }

    public final float getLeftBaseLine() {
        return leftBaseLine;
    }

    public final float getRightBaseLine() {
        return rightBaseLine;
    }

}
