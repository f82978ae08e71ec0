/*
 * Holds a list of device models, an optional extra list and a full flag, all set by the
 * constructor and read through public fields.
 */
package com.zaltatro.hw.app.breakin.model;

import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;

import java.util.ArrayList;
import java.util.List;

public class DeviceListResult
{
    public boolean full;
    public List<BreakInDeviceEntity.Model> extraModels;
    public ArrayList<BreakInDeviceEntity.Model> models;

    /**
     * Arguments map in order to models, extraModels and full, and both lists are stored by
     * reference.
     */
    public DeviceListResult(ArrayList<BreakInDeviceEntity.Model> paramArrayList, List paramList, boolean paramBoolean)
    {
        this.models = paramArrayList;
        this.full = paramBoolean;
        this.extraModels = paramList;
    }
}
