/*
 * Draws a fixed scene background from one of several image files listed in its bean: a name ending
 * in ".bin" is loaded as an animated sprite, and any other name as a single texture. onLoad reads
 * the bean, and applySceneBean picks the file at the bean's default index, swapping in the new
 * source and releasing the old one. onTransformChanged recomputes bounds from whichever source
 * binMode selects. onDraw paints the texture at its computed top-left, or the animation at the
 * element's offset.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.graphics.PointF;

import com.taltenia.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.BaseElementBean;
import com.telmerex.lib.locker.object.json.SenceBackBean;
import com.brilezo.lock.config.GlobalParam;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class SceneBackElement extends LockElement {
    private com.taltenia.sprite.anim.Sprite binAnimation;
    private Sprite fileAnimation;
    private int defaultIndex;
    private List<String> fileNames;
    /**
     * True while the current source came from a .bin name; it decides which branch
     * onTransformChanged takes.
     */
    private boolean binMode;

    public SceneBackElement(String binFile) {
        super(binFile);
        // Built as fixed background, so it can be neither moved nor touched.
        setCanMove(false);
        setCanTouch(false);
    }

    @Override
    public void onLoad(GL10 gl) {
        super.onLoad(gl);
        // Nothing changes if the bean cannot be read.
        SenceBackBean backBean = loadBin(SenceBackBean.class);
        if (backBean != null) {
            applySceneBean(backBean);
        }
    }

    @SuppressLint("WrongCall")
	@Override
    public void onDraw(GL10 gl, GlCanvas canvas) {
        if (fileAnimation != null) {
            // Both sources are drawn if both are set, although applySceneBean keeps only one of them
            // at a time.
            canvas.drawTextureScaled(gl, fileAnimation, getLeft(), getTop(), getDensity(), getDensity());
        }

        if (binAnimation != null) {
            // The animation is drawn before update advances it, so the first frame shown is the
            // one setFrame(0) selected.
            binAnimation.drawAt(gl, canvas, getOffsetX(), getOffsetY());
            binAnimation.update();
        }
    }

    public void applySceneBean(BaseElementBean baseBean) {
        // Base properties are applied before any source is chosen. defaultIndex is stored even
        // when the file list is null or empty; in that case the current sources stay.
        applyBean(baseBean);
        if (baseBean instanceof SenceBackBean) {
            SenceBackBean senceBackBean = (SenceBackBean) baseBean;
            this.defaultIndex = senceBackBean.getDefaultIndex();
            String resetFileName = null;
            if (senceBackBean.getFileName() != null && senceBackBean.getFileName().size() != 0) {
                this.fileNames = senceBackBean.getFileName();
                // List.get throws if defaultIndex is outside the list, and this call sits outside
                // both try blocks.
                resetFileName = fileNames.get(defaultIndex);
                if (resetFileName != null && resetFileName.endsWith(".bin")) {
                    binMode = true;
                    try {
                        if (fileAnimation != null) {
                            fileAnimation.release();
                        }
                        fileAnimation = null;

                        com.taltenia.sprite.anim.Sprite binTemp = binAnimation;
                        // The replacement is loaded before the old animation is released. If
                        // loading throws, the old one stays assigned and the exception is only
                        // printed.
                        this.binAnimation = loadSound(resetFileName);

                        if (binTemp != null) {
                            binTemp.release();
                        }
                        if (binAnimation != null) {
                            binAnimation.setFrame(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null name also lands here: binMode becomes false, but neither source is
                    // replaced.
                    binMode = false;
                    if (resetFileName != null) {
                        // The texture is loaded first, then the animation and the previous texture
                        // are released and the new texture swapped in.
                        Sprite animation = loadSimpleTexture(resetFileName);
                        try {
                            if (binAnimation != null) {
                                binAnimation.release();
                            }
                            binAnimation = null;
                            Sprite texture = fileAnimation;
                            fileAnimation = animation;
                            if (texture != null) {
                                texture.release();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onTransformChanged() {
        if (!binMode) {
            if (fileAnimation != null) {
                // Both dimensions are scaled by widthScale, and computeAnchoredPoint turns the
                // offset and anchor into the top-left corner.
                float width = fileAnimation.getWidth() * GlobalParam.widthScale;
                float height = fileAnimation.getHeight() * GlobalParam.widthScale;
                PointF xxx = computeAnchoredPoint(getOffsetX(), getOffsetY(), getAnchor(), width, height);
                setWidth(width);
                setHeight(height);
                setLeft(xxx.x);
                setTop(xxx.y);
            }
        } else {
            if (binAnimation != null) {

                binAnimation.setPosition(getOffsetX(), getOffsetY());

                float w = binAnimation.getWidth();
                float h = binAnimation.getHeight();
                // The bin sprite's size is multiplied by density only once GlobalParam.hasInit is
                // set.
                if (GlobalParam.hasInit) {
                    w *= getDensity();
                    h *= getDensity();
                }

                setWidth(w);
                setHeight(h);
                // The subtracted term is zero, so left and top equal the offsets.
                setLeft(getOffsetX() - getDensity() * 0);
                setTop(getOffsetY() - getDensity() * 0);
            }
        }
    }

    @Override
    public void releaseAll() {
        super.releaseAll();
        // Both sources are released and nulled, so a later applySceneBean starts with neither.
        if (fileAnimation != null) {
            fileAnimation.release();
            fileAnimation = null;
        }

        if (binAnimation != null) {
            binAnimation.release();
        }
        binAnimation = null;
    }
}
