package com.zaltatro.crash;

public class CrashBean {
}
