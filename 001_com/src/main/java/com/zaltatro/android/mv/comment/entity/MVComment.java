package com.zaltatro.android.mv.comment.entity; public class MVComment  {}
