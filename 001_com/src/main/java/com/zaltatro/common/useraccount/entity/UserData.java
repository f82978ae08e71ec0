package com.zaltatro.common.useraccount.entity;

public class UserData {
}
