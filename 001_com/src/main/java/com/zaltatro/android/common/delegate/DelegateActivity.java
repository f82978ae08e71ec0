package com.zaltatro.android.common.delegate;

public class DelegateActivity extends com.zaltatro.common.base.AbsFrameworkActivity {
}
