/*
 * Shakes a set of lock-scene elements using tilt and rotation values read from the host view, then
 * lets them go back to their recorded rest offsets. setTypes and setIndexes supply parallel arrays
 * of type/id pairs, and collectElements resolves each pair through the host's scene, recording
 * each match's current offset as its base. computeTargets turns the host's sensor fields into a
 * target offset for each item and resets a seven-step countdown. Repeated animate calls then ease
 * items toward those targets and, once the countdown is spent, ask the host to release its
 * gravitation resources. moveToTargets jumps straight to the targets, applyPositions restores the
 * base offsets, and release drops the collected lists.
 */
package com.brilezo.lock.object.element;

import com.brilezo.lock.scene.LockSceneMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统界面元素晃动
 */
final class ElementAnimator {

    /**
     * Supplies the sensor-derived fields (tiltX, rotationAngle, offsetX5, offsetY5, baseAngle,
     * baseSpeed) and, through its own host field, the scene that collectElements searches.
     */
    final GravitationView host;

    /**
     * Non-sprite matches. elementXs and elementYs hold their base offsets at the same index, and
     * after computeTargets, targetX and targetY hold their targets at the same index.
     */
    private List<LockElement> elements;
    /**
     * Matches whose type is 9603, cast to GravitationAnimScene. spriteXs/spriteYs and
     * spriteTargetX/spriteTargetY run parallel to it, the same way the element arrays do.
     */
    private List<GravitationAnimScene> sprites;
    private List<Float> elementXs;
    private List<Float> elementYs;
    private List<Float> spriteXs;
    private List<Float> spriteYs;
    private float[] targetX;
    private float[] targetY;
    private float[] spriteTargetX;
    private float[] spriteTargetY;
    /** 0 - 正向，1 - 反向 */
    private int xReverse;
    /** 0 - 正向，1 - 反向 */
    private int yReverse;
    /** 剩余步数 */
    private int stepsLeft;
    /**
     * Parallel to indexes: entry i of each forms one lookup. Both must be set before
     * collectElements, which reads types.length and then indexes at the same positions.
     */
    private Integer[] types;
    private Integer[] indexes;
    /**
     * 晃动方向 0-1
     */
    int xDirection;
    /**
     * 晃动方向 0-1
     */
    int yDirection;
    /**
     * Multipliers on the computed shift. They default to 0 until assigned, and for finite inputs a
     * scale of zero keeps targets at the base offsets.
     */
    float scaleX;
    float scaleY;

    /**
     * Creates the lists up front so collectElements and the apply methods work before any release.
     * Types, indexes and all target arrays start null.
     */
    public ElementAnimator(GravitationView gravitationView) {
        this.host = gravitationView;

        elements = new ArrayList<LockElement>();
        sprites = new ArrayList<GravitationAnimScene>();
        elementXs = new ArrayList<Float>();
        elementYs = new ArrayList<Float>();
        spriteXs = new ArrayList<Float>();
        spriteYs = new ArrayList<Float>();

    }

    /**
     * 根据元素类型和索引，收集需要晃动的元素信息
     */
    public final void collectElements() {
        // release sets these lists to null, so each one is recreated here before use.
        if (null == elements) {
            elements = new ArrayList<LockElement>();
        }
        if (null == sprites) {
            sprites = new ArrayList<GravitationAnimScene>();
        }
        if (null == elementXs) {
            elementXs = new ArrayList<Float>();
        }
        if (null == elementYs) {
            elementYs = new ArrayList<Float>();
        }
        if (null == spriteXs) {
            spriteXs = new ArrayList<Float>();
        }
        if (null == spriteYs) {
            spriteYs = new ArrayList<Float>();
        }

        // Clearing happens before the parent check, so with no scene attached every list ends
        // empty and the apply, move and animate steps find nothing to move.
        elements.clear();
        sprites.clear();
        elementXs.clear();
        elementYs.clear();
        spriteXs.clear();
        spriteYs.clear();
        // Throws NullPointerException if setTypes has not been called, and indexes must be at
        // least this long.
        final int size = types.length;

        LockSceneMode parent = host.host;
        if (parent == null) {
            return;
        }
        for (int i = 0; i < size; i++) {
            final int type = types[i].intValue();
            // Entries of type 9603 go to the sprite lists, with a cast to GravitationAnimScene. A
            // null lookup is skipped, so list positions need not match array positions.
            if (type == 9603) {
                final GravitationAnimScene mGravitationAnimScene = (GravitationAnimScene) parent.findElementByTypeAndId(this.types[i].intValue(), this.indexes[i].intValue());
                if (mGravitationAnimScene != null) {
                    spriteXs.add(mGravitationAnimScene.getOffsetX());
                    spriteYs.add(mGravitationAnimScene.getOffsetY());
                    sprites.add(mGravitationAnimScene);
                }
            } else {
                // Lookups that return null are dropped, which keeps the element list and its two
                // offset lists the same length.
                final LockElement element = parent.findElementByTypeAndId(this.types[i], this.indexes[i]);
                if (element != null) {
                    elementXs.add(element.getOffsetX());
                    elementYs.add(element.getOffsetY());
                    elements.add(element);
                }
            }
        }
    }

    public final void setTypes(Integer[] array) {
        this.types = array;
    }

    /**
     * 恢复元素状态
     */
    public final void applyPositions() {
        // Writes back the base offsets recorded by collectElements. onTransformChanged follows
        // each write so the element's derived layout matches its new offset.
        if(elements!=null && elements.size()>0){
            for (int i = 0, size = elements.size(); i < size; i++) {
                final LockElement element = elements.get(i);
    
                element.setOffsetX(elementXs.get(i));
                element.setOffsetY(elementYs.get(i));
                element.onTransformChanged();
            }
        }
        if(sprites!=null && sprites.size()>0){
            for (int i = 0, size = sprites.size(); i < size; i++) {
                final GravitationAnimScene sprite = sprites.get(i);
    
                sprite.setOffsetX(spriteXs.get(i));
                sprite.setOffsetY(spriteYs.get(i));
                sprite.onTransformChanged();
            }
        }
    }

    public final void setIndexes(Integer[] array) {
        this.indexes = array;
    }

    /**
     * 根据传感器数据，计算元素的目标位置
     */
    public final void computeTargets() {
        // Restarts the countdown read by animate: the next seven calls move items, and the call
        // after those releases host resources.
        stepsLeft = 7;
        if (elements != null && elements.size() > 0) {
            final int size = elements.size();
            // These arrays are allocated while null or when their length differs from the
            // collected list.
            if (targetX == null || targetX.length != size) {
                targetX = new float[size];
            }
            if (targetY == null || targetY.length != size) {
                targetY = new float[size];
            }
            for (int i = 0; i < size; i++) {
                final LockElement element = elements.get(i);
    
                // Tilt is clamped to [-5, 5]; for example, a tiltX of 8 becomes 5.
                float valueX = host.tiltX;
                if (host.tiltX > 5.0F) {
                    valueX = 5.0F;
                } else if (host.tiltX < -5.0F) {
                    valueX = -5.0F;
                }
    
                // Shift = (clamped tilt - offsetX5) / offsetY5 * scaleX, negated when xDirection
                // is not 0. Example: base 100, tilt 5, offsetX5 0, offsetY5 5, scaleX 10 and
                // xDirection 0 give 100 + 1 * 10 = 110. A zero offsetY5 makes the float division
                // infinite or NaN.
                targetX[i] = elementXs.get(i) + (valueX-host.offsetX5) / host.offsetY5 * scaleX * (xDirection==0?1:-1);
    
                // Rotation is clamped to [60, 210] before use.
                float valueY = host.rotationAngle;
                if (host.rotationAngle > 210.0F) {
                    valueY = 210.0F;
                } else if (host.rotationAngle < 60.0F) {
                    valueY = 60.0F;
                }
    
                // Same form as the x target, but with the sign flipped: yDirection 0 gives a
                // negative multiplier. Example: base 50, angle 100, baseAngle 60, baseSpeed 20,
                // scaleY 5 gives 50 + 2 * 5 * -1 = 40.
                targetY[i] = elementYs.get(i) + (valueY-host.baseAngle) / host.baseSpeed * scaleY *(yDirection==0?-1:1);
    
                // The direction flags are single fields, so each iteration overwrites them.
                // animate uses whatever the last item processed left, which is a sprite whenever
                // any sprites exist.
                if (targetX[i] >= element.getOffsetX()) {
                    xReverse = 0;
                } else {
                    xReverse = 1;
                }
                if (targetY[i] >= element.getOffsetY()) {
                    yReverse = 0;
                } else {
                    yReverse = 1;
                }
    
            }
        }
        
        // Sprites use the same clamping and formulas as elements, with their own base offsets and
        // target arrays.
        if(sprites!=null&&sprites.size()>0){
            final int size = sprites.size();
            if (spriteTargetX == null || spriteTargetX.length != size) {
                spriteTargetX = new float[size];
            }
            if (spriteTargetY == null || spriteTargetY.length != size) {
                spriteTargetY = new float[size];
            }
            for (int i = 0; i < size; i++) {
                final GravitationAnimScene sprite = sprites.get(i);
    
                float valueX = host.tiltX;
                if (host.tiltX > 5.0F) {
                    valueX = 5.0F;
                } else if (host.tiltX < -5.0F) {
                    valueX = -5.0F;
                }
    
                spriteTargetX[i] = spriteXs.get(i) + (valueX-host.offsetX5) / host.offsetY5 * scaleX * (xDirection==0?1:-1);
    
                float valueY = host.rotationAngle;
                if (host.rotationAngle > 210.0F) {
                    valueY = 210.0F;
                } else if (host.rotationAngle < 60.0F) {
                    valueY = 60.0F;
                }
    
                spriteTargetY[i] = spriteYs.get(i) + (valueY-host.baseAngle) / host.baseSpeed * scaleY *(yDirection==0?-1:1);
    
                if (spriteTargetX[i] >= sprite.getOffsetX()) {
                    xReverse = 0;
                } else {
                    xReverse = 1;
                }
                if (spriteTargetY[i] >= sprite.getOffsetY()) {
                    yReverse = 0;
                } else {
                    yReverse = 1;
                }
    
            }
        }
    }

    /**
     * 立即移动到目标位置
     */
    public final void moveToTargets() {
        // Zeroing the countdown means the next animate call skips easing and releases the host's
        // gravitation resources.
        stepsLeft = 0;
        
        if(elements != null && elements.size() >0){
            for (int i = 0, size = elements.size(); i < size; i++) {
                final LockElement element = elements.get(i);
    
                // Reads the arrays sized by computeTargets, so that method must have run for the
                // current element list first.
                element.setOffsetX(targetX[i]);
                element.setOffsetY(targetY[i]);
                element.onTransformChanged();
            }
        }
        
        if(sprites != null && sprites.size()>0){
            for (int i = 0, size = sprites.size(); i < size; i++) {
                final GravitationAnimScene sprite = sprites.get(i);
    
                sprite.setOffsetX(spriteTargetX[i]);
                sprite.setOffsetY(spriteTargetY[i]);
                sprite.onTransformChanged();
                // After its offset is set, each sprite also gets the host's raw, unclamped tilt
                // and rotation, plus its reference values, through followTarget.
                sprite.followTarget(host.tiltX,host.rotationAngle, host.offsetX5, host.baseAngle, host.offsetY5, host.baseSpeed);
            }
        }
        
        
    }

    /**
     * 执行动画
     */
    public final void animate() {
        // Each call moves an item by 2/stepsLeft of its remaining distance. Tracing a 70-unit gap
        // from stepsLeft 7: moves of 20, 16.67, 13.33, 10, 6.67 and 3.33 close it at stepsLeft 2,
        // and stepsLeft 1 moves nothing.
        if (stepsLeft > 0) {
            if(elements != null && elements.size() > 0){
                // Skipped when targets have not been computed for the current list size, for
                // example after a collectElements call that changed the count.
                if (targetX != null 
                        && targetX.length == elements.size()) {
                    for (int i = 0, size = elements.size(); i < size; i++) {
                        final LockElement element = elements.get(i);
        
                        element.setOffsetX((targetX[i] - element.getOffsetX())
                                * 2.0F / stepsLeft
                                + element.getOffsetX());
                        // If a step passes the target in the recorded direction, the offset snaps
                        // to the target.
                        if (xReverse == 0) {
                            if (element.getOffsetX() > targetX[i]) {
                                element.setOffsetX(targetX[i]);
                            }
                        } else {
                            if (element.getOffsetX() < targetX[i]) {
                                element.setOffsetX(targetX[i]);
                            }
                        }
        
                        element.setOffsetY((targetY[i] - element.getOffsetY())
                                * 2.0F / stepsLeft
                                + element.getOffsetY());
                        if (yReverse == 0) {
                            if (element.getOffsetY() > targetY[i]) {
                                element.setOffsetY(targetY[i]);
                            }
                        } else {
                            if (element.getOffsetY() < targetY[i]) {
                                element.setOffsetY(targetY[i]);
                            }
                        }
                        element.onTransformChanged();
        
                    }
                }
            }
            
            // Sprites ease the same way, and on every step they also call followTarget with the
            // host's current raw values.
            if(sprites != null && sprites.size() > 0){
                if (spriteTargetX != null 
                        && spriteTargetX.length == sprites.size()) {
                    for (int i = 0, size = sprites.size(); i < size; i++) {
                        final GravitationAnimScene sprite = sprites.get(i);
        
                        sprite.setOffsetX((spriteTargetX[i] - sprite.getOffsetX())
                                * 2.0F / stepsLeft
                                + sprite.getOffsetX());
                        if (xReverse == 0) {
                            if (sprite.getOffsetX() > spriteTargetX[i]) {
                                sprite.setOffsetX(spriteTargetX[i]);
                            }
                        } else {
                            if (sprite.getOffsetX() < spriteTargetX[i]) {
                                sprite.setOffsetX(spriteTargetX[i]);
                            }
                        }
        
                        sprite.setOffsetY((spriteTargetY[i] - sprite.getOffsetY())
                                * 2.0F / stepsLeft
                                + sprite.getOffsetY());
                        if (yReverse == 0) {
                            if (sprite.getOffsetY() > spriteTargetY[i]) {
                                sprite.setOffsetY(spriteTargetY[i]);
                            }
                        } else {
                            if (sprite.getOffsetY() < spriteTargetY[i]) {
                                sprite.setOffsetY(spriteTargetY[i]);
                            }
                        }
                        sprite.onTransformChanged();
                        sprite.followTarget(host.tiltX,host.rotationAngle, host.offsetX5, host.baseAngle, host.offsetY5, host.baseSpeed);
        
                    }
                }
            }
            stepsLeft--;
        } else {
            // Reached on the first call after the countdown is spent, and again on every later
            // call until computeTargets restarts it.
            host.releaseGravitationRes();
        }
    }

    /**
     * The coordinate lists are dropped here as well; collectElements recreates them along with
     * elements and sprites.
     */
    public final void release() {
        // Target arrays, types and indexes survive release. Afterwards, apply, move and animate
        // skip items because the lists are null, though animate still counts down and then
        // releases host resources.
        if(null != elements){
            elements.clear();
            elements = null;
        }

        if (sprites != null) {
            sprites.clear();
            sprites = null;
        }
        if (null != elementXs) {
            elementXs.clear();
            elementXs = null;
        }
        if (null != elementYs) {
            elementYs.clear();
            elementYs = null;
        }
        if (null != spriteXs) {
            spriteXs.clear();
            spriteXs = null;
        }
        if (null != spriteYs) {
            spriteYs.clear();
            spriteYs = null;
        }
    }
}
