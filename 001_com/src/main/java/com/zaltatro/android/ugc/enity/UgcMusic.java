package com.zaltatro.android.ugc.enity; public class UgcMusic  {}
