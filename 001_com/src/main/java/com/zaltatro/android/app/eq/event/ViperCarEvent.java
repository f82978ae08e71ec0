/*
 * Wraps one ViperCarEntity.Car reference, set only by the constructor and read back unchanged
 * through getCar.
 */
package com.zaltatro.android.app.eq.event;

import com.zaltatro.android.app.eq.entity.ViperCarEntity;

public class ViperCarEvent {

    private ViperCarEntity.Car car;


    public ViperCarEvent(ViperCarEntity.Car car) {
        this.car = car;
    }

    public ViperCarEntity.Car getCar() {
        return car;
    }
}
