package com.zaltatro.common.useraccount.app;

/**
 * The page that RegByMobileCodeActivity shows: the SMS code that unbinds the mobile in
 * REG_MOBILE (or, for FROM_TYPE TYPE_SECOND, the email), as BaseMobileCodeFragment runs it.
 */
public class RegByMobileCodeFragment extends BaseMobileCodeFragment {
}
