package com.zaltatro.common.filemanager.entity;

public class KGFile {
}
