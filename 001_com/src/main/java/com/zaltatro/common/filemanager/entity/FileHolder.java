package com.zaltatro.common.filemanager.entity;

public class FileHolder {
}
