package com.zaltatro.common.useraccount.entity;

/**
 * The mobile and SMS code that the bind-mobile page hands to its login (LoginManager.mobileInfo).
 */
public class MobileAccount extends AccountInfo {
}
