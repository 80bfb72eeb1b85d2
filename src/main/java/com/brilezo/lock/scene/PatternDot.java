/*
 * Holds a grid dot's geometry and its selection animation, which FigureCodeView.draw advances by
 * one animStep per frame toward targetProgress. activate and deactivate set the target and derive
 * the step from the current animProgress, snapping instead when the distance is negligible.
 * activated marks membership in the entered path and is never cleared in this class.
 */
package com.brilezo.lock.scene;

abstract class PatternDot {
    float centerX;
    float centerY;
    float halfSize;
    float ringRadius;
    float selectRadius;
    float animProgress;
    float targetProgress;
    float animStep;
    boolean selected;
    boolean pendingDeselect;
    boolean animatingIn;
    boolean activated;
    final FigureCodeView owner;

    private PatternDot(FigureCodeView figureCodeView) {
        owner = figureCodeView;
    }

    PatternDot(FigureCodeView figureCodeView, byte unused) {
        this(figureCodeView);
    }

    /**
     * Inclusive square test with side 2 * halfSize around the centre.
     */
    final boolean contains(float x, float y) {
        return x >= centerX - halfSize && x <= centerX + halfSize && y >= centerY - halfSize && y <= centerY + halfSize;
    }

    /**
     * Animates in over ten frames; from the idle value 0.5 the step is (0.5 - 0.3) / 10 = 0.02. If
     * animProgress is not above zero, or the step is below 1e-4 (including negative when
     * animProgress is at or under 0.3), it snaps to 0 with no animation.
     */
    final void activate() {
        activated = true;
        selected = true;
        pendingDeselect = false;
        targetProgress = 0.3f;
        animatingIn = true;
        if (animProgress > 0.0f) {
            animStep = (animProgress - targetProgress) / 10.0f;
            if (animStep < 1.0E-4f) {
                animStep = 0.0f;
                animProgress = 0.0f;
                animatingIn = false;
                return;
            }
            return;
        }
        animStep = 0.0f;
        animProgress = 0.0f;
        animatingIn = false;
    }

    /**
     * Fades out over five frames toward 0.5; from 0.3 the step is 0.04, and at or above 0.5 it
     * snaps. activated is left set.
     */
    final void deactivate() {
        selected = false;
        pendingDeselect = true;
        animatingIn = false;
        targetProgress = 0.5f;
        if (animProgress < targetProgress) {
            animStep = (targetProgress - animProgress) / 5.0f;
            if (animStep < 1.0E-4f) {
                animStep = 0.0f;
                animProgress = 0.5f;
                pendingDeselect = false;
                return;
            }
            return;
        }
        animProgress = 0.5f;
        pendingDeselect = false;
    }
}
