package com.zaltatro.android.musiczone.edit;

import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateActivity;

/**
 * Hosts the profile's interest-tag editor. The intent's extras ("uid", "tags") go to the editor,
 * and the editor sets this activity's result ("data", the joined tags) when a save succeeds.
 */
public class UserInfoInterestTagsEditActivity extends DelegateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            UserInfoTagsEditFragment fragment = new UserInfoTagsEditFragment();
            fragment.setInvokeFragmentFirstStartBySelf();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
