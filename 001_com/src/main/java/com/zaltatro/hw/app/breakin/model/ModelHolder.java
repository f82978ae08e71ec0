/*
 * Wraps one device model in a public mutable field set by the constructor.
 */
package com.zaltatro.hw.app.breakin.model;

import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;

public class ModelHolder
{
    public BreakInDeviceEntity.Model model;

    public ModelHolder(BreakInDeviceEntity.Model paramModel)
    {
        this.model = paramModel;
    }
}
