/*
 * Carries a list of ViperDevice.Model entries in a public field. The constructor stores the given
 * list reference without copying it.
 */
package com.zaltatro.android.app.eq.event;

import com.zaltatro.android.app.eq.entity.ViperDevice;

import java.util.ArrayList;

public class ViperDeviceModelsEvent {
    public ArrayList<ViperDevice.Model> models;

    public ViperDeviceModelsEvent(ArrayList<ViperDevice.Model> models) {
        this.models = models;
    }
}
