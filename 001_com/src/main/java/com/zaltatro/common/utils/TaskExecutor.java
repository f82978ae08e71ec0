package com.zaltatro.common.utils;

public class TaskExecutor {
}
