package com.zaltatro.common.utils;

public class FileUtils {
}
