package com.zaltatro.common.musicfees;

public interface FeeCallback {
}
