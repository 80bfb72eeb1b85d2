package com.telmerex.lib.graphics;

/**
 * Hit tests of segments and rectangles.
 */
public final class Collision {

    private Collision() {
    }

    /**
     * @return whether the segment (x1,y1)-(x2,y2) touches the rectangle left,top,right,bottom
     */
    public static boolean intersects(int x1, int y1, int x2, int y2, int left, int top, int right, int bottom) {
        if (inside(x1, y1, left, top, right, bottom) || inside(x2, y2, left, top, right, bottom)) {
            return true;
        }
        return crosses(x1, y1, x2, y2, left, top, right, top) || crosses(x1, y1, x2, y2, right, top, right, bottom)
                || crosses(x1, y1, x2, y2, right, bottom, left, bottom) || crosses(x1, y1, x2, y2, left, bottom, left, top);
    }

    private static boolean inside(int x, int y, int left, int top, int right, int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    private static boolean crosses(long ax, long ay, long bx, long by, long cx, long cy, long dx, long dy) {
        long d1 = side(cx, cy, dx, dy, ax, ay);
        long d2 = side(cx, cy, dx, dy, bx, by);
        long d3 = side(ax, ay, bx, by, cx, cy);
        long d4 = side(ax, ay, bx, by, dx, dy);
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true;
        }
        return (d1 == 0 && onSegment(cx, cy, dx, dy, ax, ay)) || (d2 == 0 && onSegment(cx, cy, dx, dy, bx, by))
                || (d3 == 0 && onSegment(ax, ay, bx, by, cx, cy)) || (d4 == 0 && onSegment(ax, ay, bx, by, dx, dy));
    }

    private static long side(long ax, long ay, long bx, long by, long px, long py) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    private static boolean onSegment(long ax, long ay, long bx, long by, long px, long py) {
        return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
    }
}
