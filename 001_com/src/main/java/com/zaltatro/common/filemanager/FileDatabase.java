package com.zaltatro.common.filemanager;

public class FileDatabase {
}
