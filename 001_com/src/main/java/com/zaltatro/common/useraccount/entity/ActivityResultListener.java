package com.zaltatro.common.useraccount.entity;

import android.content.Intent;

/**
 * Told the result of an activity that a login page started through its host activity.
 */
public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
