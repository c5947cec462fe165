/*
 * Holds one immutable x and y pair, set at construction and only read back.
 */
package com.brirovio.android.beauty.lib.widget.path;

/**
 * One point of a gift shape, in pixels.
 */
public final class PathPoint {
    private final float x;
    private final float y;

    public PathPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
