package com.zaltatro.android.share.countersign.entity; public class CountersignResult  {}
