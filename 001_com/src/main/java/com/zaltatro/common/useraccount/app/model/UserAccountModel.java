package com.zaltatro.common.useraccount.app.model;

/**
 * The account data a web page's logic may hold; FlexoWebLogic keeps a field of this type and
 * calls none of its members yet.
 */
public class UserAccountModel {
}
