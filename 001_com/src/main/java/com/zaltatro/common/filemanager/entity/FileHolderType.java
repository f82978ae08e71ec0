package com.zaltatro.common.filemanager.entity;

public enum FileHolderType {
}
