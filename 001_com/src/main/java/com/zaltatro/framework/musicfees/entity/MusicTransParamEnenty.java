package com.zaltatro.framework.musicfees.entity;

public class MusicTransParamEnenty {
}
