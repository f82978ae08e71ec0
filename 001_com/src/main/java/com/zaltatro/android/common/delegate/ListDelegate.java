package com.zaltatro.android.common.delegate;

public class ListDelegate {
}
