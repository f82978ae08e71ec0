/*
 * Share-specific model bound to an Activity, handed straight to ActivityModel.
 */
package com.zaltatro.common.share.model;

import android.app.Activity;

import com.zaltatro.common.arch.activity.base.ActivityModel;

/**
 * Model for Activity
 *
 */
public class ActivityShareModel extends ActivityModel {
    public ActivityShareModel(Activity activity) {
        super(activity);
    }
}
