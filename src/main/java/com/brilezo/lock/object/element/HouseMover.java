/*
 * Clamps drag deltas so that a DiySprite or DecorationElement stays inside a shape held in static
 * fields: a top point, two points that end sloped roof edges from it, and a lower right corner.
 * setBounds fills the points from a SceneForeElement, shifted by the scene's left and top and
 * rounded up. clearBounds empties them, so both move methods do nothing until setBounds has run.
 * Each move method rounds the delta, clamps it by region and passes the resulting offset to the
 * TouchCallback's onDrag. It then re-reads the element and sends a second onDrag if the element
 * still lies outside the bounding box.
 */
package com.brilezo.lock.object.element;

import android.graphics.PointF;
import android.util.FloatMath;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.TouchCallback;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

/**
 * Keeps dragged elements inside the house outline given by {@link #setBounds}.
 */
public final class HouseMover {
    /**
     * Horizontal limits taken from the scene's baselines; crossing them slows roof corrections
     * and, in moveWithinBoundsNode, triggers touch callbacks for oblique-capable elements.
     */
    private static float leftBound;
    private static float rightBound;
    /**
     * upperPoint comes from onLoadStart, lowerLeftPoint from getLeftTopPoint, leftPoint from
     * getLeftBottomPoint, rightPoint from getRightTopPoint and lowerRightPoint from
     * getRightBottomPoint; the move methods only null-check leftPoint.
     */
    private static PointF upperPoint;
    private static PointF lowerLeftPoint;
    private static PointF leftPoint;
    private static PointF rightPoint;
    private static PointF lowerRightPoint;

    /**
     * After this, both move methods return at once until setBounds runs again; leftBound and
     * rightBound are kept.
     */
    public static void clearBounds() {
        lowerLeftPoint = null;
        upperPoint = null;
        rightPoint = null;
        leftPoint = null;
        lowerRightPoint = null;
    }

    /**
     * Returns without moving when callback is null or any point is unset; any exception inside is
     * printed and swallowed.
     */
    public static void moveWithinBounds(DiySprite element, float deltaX, float deltaY, TouchCallback callback) {
        if (callback == null) return;
        if (lowerLeftPoint == null) return;
        if (upperPoint == null) return;
        if (leftPoint == null) return;
        if (rightPoint == null) return;
        if (lowerRightPoint == null) return;

        try {
            // Deltas are rounded up, so 0.3 becomes 1 while -0.7 becomes -0; when both deltas
            // truncate to 0 the call ends.
            float dx = FloatMath.ceil(deltaX);
            float dy = FloatMath.ceil(deltaY);

            if (((int) dx == 0) && ((int) dy == 0))
                return;
            float left = FloatMath.ceil(element.getLeft());
            float right = FloatMath.ceil(element.getRight());
            float top = FloatMath.ceil(element.getTop());
            float bottom = FloatMath.ceil(element.getBottom());
            float height = FloatMath.ceil(element.getHeight());

            // mdItemWidth is the new left edge and mdItemHeight is the new top edge after the
            // rounded delta.
            float mdItemWidth = left + dx;
            float mdItemHeight = top + dy;
            element.getOffsetX();
            element.getOffsetY();

            // At or below lowerLeftPoint.y the area is a rectangle: the bottom is held at
            // lowerRightPoint.y and the sides at lowerLeftPoint.x and lowerRightPoint.x.
            if (mdItemHeight >= lowerLeftPoint.y) {
                if (mdItemHeight + height > lowerRightPoint.y) {
                    dy = lowerRightPoint.y - bottom;
                }

                if (mdItemWidth < lowerLeftPoint.x) {
                    dx = lowerLeftPoint.x - left;
                } else if (right + dx > lowerRightPoint.x) {
                    dx = lowerRightPoint.x - right;
                }
            } else if ((upperPoint.y != lowerLeftPoint.y) && (upperPoint.y != rightPoint.y)) {
                // A top that would reach upperPoint.y gets dy = upperPoint.y - top, and a negative
                // result becomes 0, so that case gives no vertical movement.
                if (mdItemHeight <= upperPoint.y) {
                    dy = upperPoint.y - top;

                    if (dy < 0) {
                        dy = 0;
                    }
                }

                // The element's horizontal centre picks the roof edge: left of upperPoint.x it is
                // the edge to lowerLeftPoint, otherwise the edge to rightPoint.
                float center = (left + right) / 2;

                if (center < upperPoint.x) {
                    // x of the left roof edge at the new top
                    float itemPosX = upperPoint.x - (upperPoint.y - top - dy) * (upperPoint.x - lowerLeftPoint.x) / (upperPoint.y - lowerLeftPoint.y);

                    // itemPosX is the roof edge's x at the new top, found by linear interpolation.
                    // With upperPoint (200,100), lowerLeftPoint (100,300) and a new top of 200, it
                    // is 200 - (-100 * 100 / -200) = 150, so a centre at 120 gets dx 30.
                    if (itemPosX > center) {
                        dx = itemPosX - center;

                        // An element already left of leftBound is pushed back by only a twentieth
                        // of the gap per call.
                        if (left < leftBound) {
                            dx = dx / 10 / 2;
                        }
                    } else {
                        // With the centre inside the roof, only the side limits lowerLeftPoint.x
                        // and rightPoint.x apply.
                        if (mdItemWidth < lowerLeftPoint.x) {
                            dx = lowerLeftPoint.x - left;
                        } else if (right + dx > rightPoint.x) {
                            dx = rightPoint.x - right;
                        }
                    }
                } else {
                    // x of the right roof edge at the new top
                    float edgeX = upperPoint.x - (upperPoint.y - top - dy) * (upperPoint.x - rightPoint.x) / (upperPoint.y - rightPoint.y);

                    // Mirror of the left case: a centre right of the edge gets a negative dx, cut
                    // to a twentieth when the right edge is already past rightBound.
                    if (edgeX < center) {
                        dx = edgeX - center;

                        if (right > rightBound) {
                            dx = dx / 10 / 2;
                        }
                    } else {
                        if (mdItemWidth < lowerLeftPoint.x) {
                            dx = lowerLeftPoint.x - left;
                        } else if (right + dx > rightPoint.x) {
                            dx = rightPoint.x - right;
                        }
                    }
                }
            } else {
                // Flat roof: the top is set to upperPoint.y whatever the drag, and then the side
                // limits apply.
                dy = upperPoint.y - top;

                if (mdItemWidth < lowerLeftPoint.x) {
                    dx = lowerLeftPoint.x - left;
                } else if (right + dx > rightPoint.x) {
                    dx = rightPoint.x - right;
                }
            }
            // Final bottom clamp, using the unrounded position and applied in every region.
            if (element.getTop() + element.getHeight() + dy > lowerRightPoint.y) {
                dy = lowerRightPoint.y - element.getHeight() - element.getTop();
            }

            // onDrag receives an absolute offset: the clamped delta added to the element's current
            // offset.
            callback.onDrag(dx + element.getOffsetX(), dy + element.getOffsetY());

            // After the first onDrag the element's edges are read again. If it lies outside the
            // box from lowerLeftPoint.x to rightPoint.x and from upperPoint.y to
            // lowerRightPoint.y, a second onDrag moves it back in.
            float dbItemLeft = element.getLeft();
            float dbItemTop = element.getTop();

            dx = 0;
            dy = 0;

            if (dbItemLeft < lowerLeftPoint.x) {
                dx = lowerLeftPoint.x - element.getLeft();
            } else if (element.getRight() > rightPoint.x) {
                dx = rightPoint.x - element.getRight();
            }

            if (dbItemTop < upperPoint.y) {
                dy = upperPoint.y - element.getTop();
            } else if (element.getBottom() > lowerRightPoint.y) {
                dy = lowerRightPoint.y - element.getBottom();
            }

            if ((dx != 0) || (dy != 0)) {
                dx += element.getOffsetX();
                dy += element.getOffsetY();

                if (AppFeatures.debugLog) {
                    FileLogger.info("move", "moveInHouse 4 ===xx " + dx + ",yy " + dy);
                }

                callback.onDrag(dx, dy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each point is the scene's own point plus the scene's left and top, rounded up. A getter
     * returning null keeps the point from an earlier call unless clearBounds ran, and only then do
     * the defaults apply.
     */
    public static void setBounds(SceneForeElement sceneElement) {
        leftBound = sceneElement.getLeftBaseLine() + sceneElement.getLeft();
        rightBound = sceneElement.getRightBaseLine() + sceneElement.getLeft();

        // Because of the int truncation, any value between -1 and 1 counts as unset and falls back
        // to GlobalParam.shortSide.
        if ((int) rightBound == 0) {
            rightBound = GlobalParam.shortSide;
        }

        if (sceneElement.onLoadStart() != null) {
            float x = FloatMath.ceil(sceneElement.onLoadStart().x + sceneElement.getLeft());
            float y = FloatMath.ceil(sceneElement.onLoadStart().y + sceneElement.getTop());

            upperPoint = new PointF(x, y);
        }

        // Defaults to (0,0) only when no value exists yet; unlike the three points below, an
        // existing (0,0) is not replaced.
        if (upperPoint == null) {
            upperPoint = new PointF(0, 0);
        }

        if (sceneElement.getLeftTopPoint() != null) {
            float x = FloatMath.ceil(sceneElement.getLeftTopPoint().x + sceneElement.getLeft());
            float y = FloatMath.ceil(sceneElement.getLeftTopPoint().y + sceneElement.getTop());

            lowerLeftPoint = new PointF(x, y);
        }

        if (lowerLeftPoint == null) {
            lowerLeftPoint = new PointF(0, 0);
        }

        if (sceneElement.getLeftBottomPoint() != null) {
            float x = FloatMath.ceil(sceneElement.getLeftBottomPoint().x + sceneElement.getLeft());
            float y = FloatMath.ceil(sceneElement.getLeftBottomPoint().y + sceneElement.getTop());

            leftPoint = new PointF(x, y);
        }

        // A point that is missing or truncates to (0,0) falls back to x 0 at
        // GlobalParam.usableHeight.
        if ((leftPoint == null) || (((int) leftPoint.x == 0) && ((int) leftPoint.y == 0))) {
            leftPoint = new PointF(0, GlobalParam.usableHeight);
        }

        if (sceneElement.getRightTopPoint() != null) {
            float x = FloatMath.ceil(sceneElement.getRightTopPoint().x + sceneElement.getLeft());
            float y = FloatMath.ceil(sceneElement.getRightTopPoint().y + sceneElement.getTop());

            rightPoint = new PointF(x, y);
        }

        // A point that is missing or truncates to (0,0) falls back to (minScreenSize, 0).
        if ((rightPoint == null) || (((int) rightPoint.x == 0) && ((int) rightPoint.y == 0))) {
            rightPoint = new PointF(GlobalParam.minScreenSize, 0);
        }

        if (sceneElement.getRightBottomPoint() != null) {
            float x = FloatMath.ceil(sceneElement.getRightBottomPoint().x + sceneElement.getLeft());
            float y = FloatMath.ceil(sceneElement.getRightBottomPoint().y + sceneElement.getTop());

            lowerRightPoint = new PointF(x, y);
        }

        // A point that is missing or truncates to (0,0) falls back to (minScreenSize,
        // usableHeight).
        if ((lowerRightPoint == null) || (((int) lowerRightPoint.x == 0) && ((int) lowerRightPoint.y == 0))) {
            lowerRightPoint = new PointF(GlobalParam.minScreenSize, GlobalParam.usableHeight);
        }
    }

    /**
     * Same clamping as moveWithinBounds, applied to a DecorationElement, with debug logging; after
     * the first onDrag it also fires touch callbacks for elements that support oblique states.
     */
    public static void moveWithinBoundsNode(DecorationElement element, float deltaX, float deltaY, TouchCallback callback) {
        if (callback == null) return;
        if (lowerLeftPoint == null) return;
        if (upperPoint == null) return;
        if (leftPoint == null) return;
        if (rightPoint == null) return;
        if (lowerRightPoint == null) return;

        try {
            float dx = FloatMath.ceil(deltaX);
            float dy = FloatMath.ceil(deltaY);

            if (((int) dx == 0) && ((int) dy == 0))
                return;
            float left = FloatMath.ceil(element.getLeft());
            float right = FloatMath.ceil(element.getRight());
            float top = FloatMath.ceil(element.getTop());
            float bottom = FloatMath.ceil(element.getBottom());
            float height = FloatMath.ceil(element.getHeight());

            float mdItemWidth = left + dx;
            float mdItemHeight = top + dy;
            element.getOffsetX();
            element.getOffsetY();

            if (mdItemHeight >= lowerLeftPoint.y) {
                if (AppFeatures.debugLog) {
                    FileLogger.info("move", "moveInHouse 11 ===");
                }

                if (mdItemHeight + height > lowerRightPoint.y) {
                    dy = lowerRightPoint.y - bottom;
                }

                if (mdItemWidth < lowerLeftPoint.x) {
                    dx = lowerLeftPoint.x - left;
                } else if (right + dx > lowerRightPoint.x) {
                    dx = lowerRightPoint.x - right;
                }

                if (AppFeatures.debugLog) {
                    FileLogger.debug("lock", ">>>>>>" + "==" + "dx=" + dx +
                            "xx=" + (element.getOffsetX() + dx));
                }
            } else if ((upperPoint.y != lowerLeftPoint.y) && (upperPoint.y != rightPoint.y)) {
                if (AppFeatures.debugLog) {
                    FileLogger.info("move", "moveInHouse 12 ===");
                }

                if (mdItemHeight <= upperPoint.y) {
                    dy = upperPoint.y - top;

                    if (dy < 0) {
                        dy = 0;
                    }
                }

                float center = (left + right) / 2;

                if (center < upperPoint.x) {
                    // x of the left roof edge at the new top
                    float itemPosX = upperPoint.x - (upperPoint.y - top - dy) * (upperPoint.x - lowerLeftPoint.x) / (upperPoint.y - lowerLeftPoint.y);

                    if (itemPosX > center) {
                        dx = itemPosX - center;

                        if (left < leftBound) {
                            dx = dx / 10 / 2;
                        }
                    } else {
                        if (AppFeatures.debugLog) {
                            FileLogger.info("lock", "no ==============");
                        }

                        if (mdItemWidth < lowerLeftPoint.x) {
                            dx = lowerLeftPoint.x - left;
                        } else if (right + dx > rightPoint.x) {
                            dx = rightPoint.x - right;
                        }
                    }
                } else {
                    // x of the right roof edge at the new top
                    float edgeX = upperPoint.x - (upperPoint.y - top - dy) * (upperPoint.x - rightPoint.x) / (upperPoint.y - rightPoint.y);

                    if (edgeX < center) {
                        dx = edgeX - center;

                        if (right > rightBound) {
                            dx = dx / 10 / 2;
                        }
                    } else {
                        if (mdItemWidth < lowerLeftPoint.x) {
                            dx = lowerLeftPoint.x - left;
                        } else if (right + dx > rightPoint.x) {
                            dx = rightPoint.x - right;
                        }
                    }
                }
            } else {
                dy = upperPoint.y - top;

                if (mdItemWidth < lowerLeftPoint.x) {
                    dx = lowerLeftPoint.x - left;
                } else if (right + dx > rightPoint.x) {
                    dx = rightPoint.x - right;
                }
            }

            // targetX can be taken before the bottom clamp because that clamp only changes dy.
            float targetX = element.getOffsetX() + dx;

            if (element.getTop() + element.getHeight() + dy > lowerRightPoint.y) {
                dy = lowerRightPoint.y - element.getHeight() - element.getTop();
            }

            float targetY = dy + element.getOffsetY();

            if (AppFeatures.debugLog) {
                FileLogger.info("move", "moveInHouse 2 ===");
            }

            callback.onDrag(targetX, targetY);

            // Runs only for oblique-capable elements whose leftBound lies left of a positive
            // rightBound; it uses the clamped dx and the edges rounded before the move.
            if (element.isSupportOblique()) {
                if ((leftBound < rightBound) && (rightBound > 0)) {
                    if (AppFeatures.debugLog) {
                        FileLogger.info("move", "moveInHouse 3 ===");
                    }

                    // POSITIVE: a new left edge left of leftBound calls onTouchDown; otherwise a
                    // new right edge at or past rightBound calls release.
                    if (element.getSkinState() == RemindType.POSITIVE) {
                        if (dx + left < leftBound) {
                            callback.onTouchDown();
                        } else if (dx + right >= rightBound) {
                            callback.release();
                        }
                    } else if (element.getSkinState() == RemindType.LEFT_OBLIQUE) {
                        // LEFT_OBLIQUE reacts when the element is already right of leftBound, or
                        // when one of its edges crosses leftBound moving right. It then calls
                        // release if the new right edge reaches rightBound, otherwise onTouchUp.
                        // With bounds 100 and 300, left 150, right 250 and dx 60, release is
                        // called.
                        if ((((right <= leftBound) && (dx + right > leftBound))) || ((dx + left > leftBound) && (left < leftBound)) || (left > leftBound)) {
                            if (dx + right >= rightBound) {
                                callback.release();
                            } else {
                                callback.onTouchUp();
                            }
                        }
                    } else if (element.getSkinState() == RemindType.RIGHT_OBLIQUE) {
                        // RIGHT_OBLIQUE reacts when the right edge is left of rightBound, or when
                        // an edge crosses rightBound moving left. It calls onTouchDown if the new
                        // left edge reaches leftBound, otherwise onTouchUp.
                        if (((dx + left < rightBound) && (left > rightBound)) || ((dx + right < rightBound) && (right > rightBound)) || (right < rightBound)) {
                            if (dx + left <= leftBound) {
                                callback.onTouchDown();
                            } else {
                                callback.onTouchUp();
                            }
                        }
                    }
                }
            }

            // Same second correction pass as in moveWithinBounds.
            float dbItemLeft = element.getLeft();
            float dbItemTop = element.getTop();

            dx = 0;
            dy = 0;

            if (dbItemLeft < lowerLeftPoint.x) {
                dx = lowerLeftPoint.x - element.getLeft();
            } else if (element.getRight() > rightPoint.x) {
                dx = rightPoint.x - element.getRight();
            }

            if (dbItemTop < upperPoint.y) {
                dy = upperPoint.y - element.getTop();
            } else if (element.getBottom() > lowerRightPoint.y) {
                dy = lowerRightPoint.y - element.getBottom();
            }

            if ((dx != 0) || (dy != 0)) {
                float newX = element.getOffsetX() + dx;
                float newY = element.getOffsetY() + dy;

                if (AppFeatures.debugLog) {
                    FileLogger.info("move",
                            "moveInHouse 4 ===xx " + newX + ",yy " + newY + ",dx " + dx + ",dy " + dy);
                }

                callback.onDrag(newX, newY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
