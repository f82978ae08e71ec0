/*
 * Immutable holder of three QualityItem references in fixed first, second and third order; the
 * constructor stores them unchecked, so any may be null.
 */
package com.zaltatro.hw.app.fragment.record.model;

public class QualityTrio {
    private final QualityItem first;
    private final QualityItem second;
    private final QualityItem third;

    public QualityTrio(QualityItem first, QualityItem second, QualityItem third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public QualityItem getFirst() {
        return first;
    }

    public QualityItem getSecond() {
        return second;
    }

    public QualityItem getThird() {
        return third;
    }
}
