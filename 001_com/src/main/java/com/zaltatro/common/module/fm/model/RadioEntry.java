package com.zaltatro.common.module.fm.model;

public class RadioEntry {
}
