package com.zaltatro.common.utils;

public class FileHelper2 {
}
