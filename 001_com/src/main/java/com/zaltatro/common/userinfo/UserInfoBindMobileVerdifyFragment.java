package com.zaltatro.common.userinfo;

/**
 * The bind-mobile page as ModifyOrSetBindPhoneActivity shows it: the same page as
 * UserInfoSetBindMobileFragment, except that RegBaseFragment starts no tip ticker on resume for it.
 */
public class UserInfoBindMobileVerdifyFragment extends UserInfoSetBindMobileFragment {
}
