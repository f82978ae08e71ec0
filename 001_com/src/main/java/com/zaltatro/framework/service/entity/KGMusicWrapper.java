package com.zaltatro.framework.service.entity;

public class KGMusicWrapper {
}
