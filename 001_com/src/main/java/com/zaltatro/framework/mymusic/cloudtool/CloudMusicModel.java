package com.zaltatro.framework.mymusic.cloudtool;

public class CloudMusicModel {
}
