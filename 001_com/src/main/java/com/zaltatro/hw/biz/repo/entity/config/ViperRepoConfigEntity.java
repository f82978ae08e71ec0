/*
 * Holds the library's configuration as parsed by Gson: the albums flagged with a red dot on the
 * Hi-Res tab and a list of singers. Gson fills each field by its JSON key, so a key missing from
 * the response leaves that list null, not empty.
 */
package com.zaltatro.hw.biz.repo.entity.config;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.List;

/**
 * 资源库配置
 */

public class ViperRepoConfigEntity {

  //红点专辑
  @SerializedName("hires_tab_red_album")
  List<HifiAlbum> hiresTabRedAlbum;
  /**
   * Read from the JSON key "hifi_singer", not from the field name.
   */
  @SerializedName("hifi_singer")
  List<HiFiSinger> hifiSinger;

  public List<HifiAlbum> getHiresTabRedAlbum() {
    return hiresTabRedAlbum;
  }

  /**
   * Stores the reference given, so the caller and this entity then share one list.
   */
  public void setHiresTabRedAlbum(List<HifiAlbum> hiresTabRedAlbum) {
    this.hiresTabRedAlbum = hiresTabRedAlbum;
  }

  public List<HiFiSinger> getHifiSinger() {
    return hifiSinger;
  }

  public void setHifiSinger(List<HiFiSinger> hifiSinger) {
    this.hifiSinger = hifiSinger;
  }
}
