package com.zaltatro.android.netmusic.radio.widget;

/**
 * One named value that a {@link FrameAnimator} moves from its start to its end value, by step each
 * frame.
 */
public class AnimatedProperty {
    private final String name;
    private final float startValue;
    private final float endValue;
    private float currentValue;
    private float step;

    public AnimatedProperty(String name, float startValue, float endValue) {
        this.name = name;
        this.startValue = startValue;
        this.endValue = endValue;
        this.currentValue = startValue;
    }

    public String getName() {
        return name;
    }

    public float getStartValue() {
        return startValue;
    }

    public float getEndValue() {
        return endValue;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }
}
