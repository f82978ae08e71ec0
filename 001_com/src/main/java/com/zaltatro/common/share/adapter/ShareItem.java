package com.zaltatro.common.share.adapter;

public class ShareItem {
}
