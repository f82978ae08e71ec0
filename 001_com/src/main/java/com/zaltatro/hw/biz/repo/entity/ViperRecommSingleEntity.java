/*
 * One recommended song or album item with quality, names, ids and cover. toHifiAlbum copies its
 * album-related fields into a new HifiAlbum.
 */
package com.zaltatro.hw.biz.repo.entity;

public class ViperRecommSingleEntity {

  /**
   * Held as a long, like mixSongId, unlike the int album and singer ids.
   */
  private long quality;

  private String name;
  /**
   * Holds the singer's name; toHifiAlbum copies it into both the singer and the author name.
   */
  private String signerName;
  private int albumId;
  private long mixSongId;
  private String albumCover;
  private int type;
  private int singerId;

  public long getQuality() {
    return quality;
  }

  public void setQuality(long quality) {
    this.quality = quality;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSignerName() {
    return signerName;
  }

  public void setSignerName(String signerName) {
    this.signerName = signerName;
  }

  public void setAlbumId(int albumId) {
    this.albumId = albumId;
  }

  public long getMixSongId() {
    return mixSongId;
  }

  public void setMixSongId(long mixSongId) {
    this.mixSongId = mixSongId;
  }

  public String getAlbumCover() {
    return albumCover;
  }

  public void setAlbumCover(String albumCover) {
    this.albumCover = albumCover;
  }

  public void setSingerId(int singerId) {
    this.singerId = singerId;
  }

  /**
   * Builds a new HifiAlbum each call: name becomes the album name, and signerName and singerId
   * each fill both the singer and the author fields. quality, mixSongId and type are not copied,
   * so an album built from a song loses them.
   */
  public HifiAlbum toHifiAlbum() {
    HifiAlbum album = new HifiAlbum();
    album.setAlbum_id(this.albumId);
    album.setAlbum_name(this.name);
    album.setSingerid(this.singerId);
    album.setSingername(this.signerName);
    album.setCover(this.albumCover);
    album.setAuthor_name(this.signerName);
    album.setAuthor_id(this.singerId);
    return album;
  }
}
