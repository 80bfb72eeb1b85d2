/*
 * Maps a target position onto one frame of a sprite animation and eases toward that frame over
 * several ticks. onLoad reads a GravitationFrameAnimBean for the animation file, the flip flags,
 * the axis that drives the frames and the direction of each axis. followTarget picks a targetFrame
 * when the position has moved far enough, and then sets remainingSteps to duration. Each onInit
 * call moves currentFrame closer to targetFrame and counts down, and while that count is above
 * zero followTarget ignores new positions. onDraw draws the sprite at the element's offset.
 */
package com.brilezo.lock.object.element;

import com.taltenia.sprite.anim.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.GravitationFrameAnimBean;

import javax.microedition.khronos.opengles.GL10;

public final class GravitationAnimScene extends LockElement {
    private Sprite animation;
    /** true以Y轴为联动轴，false以X轴为联动轴 */
    private boolean conjunctionAxis = false;
    /**
     * When true, the frame grows with the position on that axis; when false, the mapping is
     * reversed.
     */
    private boolean dirX = false;
    private boolean dirY = false;

    /**
     * 每帧的平均间隔
     */
    private float step = 0;
    /**
     * Position, relative to the offset, that last set a target; a new target is chosen only after
     * the position moves past a threshold from it.
     */
    private float lastX;
    private float lastY;
    /** 当前播放帧 */
    private int currentFrame;
    /** 目标播放帧 */
    private int targetFrame;

    /** 向目标帧靠近的剩余步数 */
    private int remainingSteps = 0;
    /** 向目标帧靠近的总步数 */
    private int duration = 8;

    public GravitationAnimScene(String xmlFilePath) {
        super(xmlFilePath);
    }

    /**
     * 根据位置计算目标播放帧
     */
    public final void followTarget(
            final float tx, final float ty,
            final float diffX, final float diffY,
            final float offsetX, final float offsetY) {
        try {
            // offsetX and offsetY act as half extents: the span is twice the offset, and the
            // position is shifted by one offset.
            float xc2 = tx + offsetX;
            float w2 = offsetX * 2;
            float yc2 = ty + offsetY;
            float h2 = offsetY * 2;
            // currentFrame is read from the sprite before the early return, so easing always
            // starts from the frame actually shown.
            currentFrame = animation.getFrame();
            if (remainingSteps > 0) {
                return;
            }

            if (conjunctionAxis) {// 以竖轴为准
                int frameCount = animation.getFrameCount();
                // 每帧的平均间隔
                step = h2 / frameCount;
                // The Y axis needs a move of 3.6 before it retargets, while the X axis below needs
                // only 0.4.
                if (Math.abs(yc2 - offsetY - lastY) >= 3.6F) {

                    if (dirY) {
                        // For example, h2 = 200 with 20 frames gives step = 10; if yc2 - diffY =
                        // 57, the target is frame 5, or (200 - 57) / 10 = 14 when reversed.
                        targetFrame = (int) ((yc2 - diffY)
                                / step);
                    } else {
                        targetFrame = (int) ((h2 - (yc2 - diffY))
                                / step);
                    }
                    // Upper clamp: a value of 200 / 10 = 20 becomes frame 19.
                    if (targetFrame >= frameCount) {
                        targetFrame = frameCount - 1;
                    }
                    lastY = yc2 - offsetY;
                    remainingSteps = duration;
                }
            } else {// 以横轴为准
                int frameCount = animation.getFrameCount();
                // 每帧的平均间隔
                step = w2 / frameCount;
                if (Math.abs(xc2 - offsetX - lastX) >= 0.4F) {

                    if (dirX) {
                        targetFrame = (int) ((xc2 - diffX)
                                / step);
                    } else {
                        targetFrame = (int) ((w2 - (xc2 - diffX))
                                / step);
                    }
                    if (targetFrame >= frameCount) {
                        targetFrame = frameCount - 1;
                    }
                    lastX = xc2 - offsetX;
                    remainingSteps = duration;
                }
            }
            if (animation != null) {
                animation.setFrame(currentFrame);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onInit() {
        if (remainingSteps > 0) {
            // Covers about twice the remaining gap's average per tick; for example, current 2,
            // target 14 and 8 steps left give fstep 3, so the frame moves to 5.
            float fstep = (targetFrame - currentFrame) * 2F / remainingSteps;
            boolean isForward = fstep >= 0;
            int step = (int) fstep;
            // Small gaps truncate to 0, such as a gap of 1 with 8 steps left giving 0.25, so at
            // least one frame is moved toward the target.
            if (step == 0) {
                step = isForward ? 1 : -1;
            }

            if (animation != null) {
                currentFrame = currentFrame + step;
                // Clamps so the frame never passes the target in either direction.
                if (isForward) {
                    if (currentFrame > targetFrame) {
                        currentFrame = targetFrame;
                    }
                } else {
                    if (currentFrame < targetFrame) {
                        currentFrame = targetFrame;
                    }
                }
                animation.setFrame(currentFrame);
            }

            // The count keeps falling after the target is reached, so followTarget stays locked
            // until it hits zero.
            remainingSteps--;
        }
    }

    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);

        try {
            // The bean supplies the animation file, the flip flags, the driving axis and the
            // direction flags; each flag counts as true only when it equals 1.
            GravitationFrameAnimBean resultBean = loadBin(GravitationFrameAnimBean.class);

            String fileName = resultBean.getmAnimFileName();
            int turnX = resultBean.getmTurnX();
            int turnY = resultBean.getmTurnY();
            animation = loadSound(fileName);
            animation.setFlip(turnX == 1, turnY == 1);
            // Playback starts from frame 0 until the first target is set.
            animation.setFrame(0);
            conjunctionAxis = resultBean.getmConjuctionAxis() == 1;
            dirX = resultBean.getmDirX() == 1;
            dirY = resultBean.getmDirY() == 1;

            applyBean(resultBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        super.onDraw(gl, canvas);

        if (animation != null) {
            // Drawn at the element offset, so the animation moves with the element's transform.
            animation.drawAt(gl, canvas, getOffsetX(), getOffsetY());
        }
    }

    @Override
    public final boolean onTouch(final TouchTracker tracker) {
        return super.onTouch(tracker);
    }

    @Override
    public final void onTransformChanged() {
        super.onTransformChanged();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onShow() {
        super.onShow();
    }

    @Override
    public final void onPostDraw() {
        super.onPostDraw();
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();

        if (animation != null) {
            animation.release();
        }
    }

}
