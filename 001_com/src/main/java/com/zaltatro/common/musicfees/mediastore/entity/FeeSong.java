package com.zaltatro.common.musicfees.mediastore.entity;

public class FeeSong {
}
