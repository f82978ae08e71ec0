package com.zaltatro.common.datacollect.helper;

/**
 * One touch gesture as SwipeDetector saw it: where it went down and up, and its kind (1 to 4 a
 * swipe left, right, up or down; 5 a tap).
 */
public class TouchInfo {

    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private int type;

    public float getDownX() {
        return downX;
    }

    public void setDownX(float downX) {
        this.downX = downX;
    }

    public float getDownY() {
        return downY;
    }

    public void setDownY(float downY) {
        this.downY = downY;
    }

    public float getUpX() {
        return upX;
    }

    public void setUpX(float upX) {
        this.upX = upX;
    }

    public float getUpY() {
        return upY;
    }

    public void setUpY(float upY) {
        this.upY = upY;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** A swipe (kinds 1 to 4) rather than a tap. */
    public boolean isSliding() {
        return type >= 1 && type <= 4;
    }

    /** The same gesture: same kind, same start and same end. */
    public boolean isSameTouch(TouchInfo other) {
        return other != null && type == other.type && downX == other.downX && downY == other.downY
                && upX == other.upX && upY == other.upY;
    }
}
