/*
 * Shared constants for the discovery screens: song type codes, singer avatar URL prefixes,
 * top-level category ids, tag kind and code values, and lookup arrays built from them. Every field
 * is public static but not final, so any code can reassign a value, and all readers then see the
 * change. The arrays read the scalar fields during class initialisation, so a later reassignment
 * of a scalar does not change an array already built.
 */
package com.zaltatro.hw.biz.repo.entity;

/**
 * 定义界面需要用到的常量
 *
 */

public class ViperDiscoveryContent {

  /**
   * 未设置类型的unset
   */
  public static int unsetType = 0;
  /**
   * With unsetType these give the four values 0 to 3 that intCodes below uses.
   */
  public static int typeSongOne = 1;
  public static int typeSongTwo = 2;
  public static int typeSongThree = 3;

  /*歌手头像拼接*/
  public static String singerAvatarSmallUrl = "http://singerimg.example/uploadpic/softhead/120/";
  /**
   * Same prefix as the small avatar above but under the 160 size folder instead of 120; an image
   * path is joined onto the end.
   */
  public static String singerAvatarLargeUrl = "http://singerimg.example/uploadpic/softhead/160/";

  /* 大分类 id */
  /**
   * 歌手
   */
  public static int singerCategoryId = 27;
  /**
   * Hi-Res专区
   */
  public static int hiResCategoryId = 33;
  /**
   * 新歌
   */
  public static int newSongCategoryId = 28;
  /**
   * 热门单曲
   */
  public static int hotSongCategoryId = 32;
  /**
   * 为你而听
   */
  public static int radioCategoryId = 9;
  /**
   * 排行榜
   */
  public static int rankCategoryId = 83;
  /**
   * 分类歌单
   */
  public static int playlistCategoryId = 15;

  /**
   * Tag types are kept as strings "1" to "3", unlike the int song types above.
   */
  public static String tagTypeSingle = "1";
  public static String tagTypeDouble = "2";
  public static String tagTypeTriple = "3";

  public static String stdMusicImageUrl = "http://imge.example/stdmusic/";

  public static String audioType = "audio";
  public static String videoType = "video";
  public static String collectionType = "collection";
  public static String albumType = "album";

  public static String flagZero = "0";
  public static String flagOne = "1";
  public static String flagTwo = "2";
  public static String flagThree = "3";
  public static String flagFour = "4";
  /**
   * Two codes joined by a comma in one string, for a filter that covers both kinds 3 and 4.
   */
  public static String flagThreeOrFour = "3,4";

  public static String emptyValue = "";
  public static int defaultKindId = 0;
  public static int defaultSortId = 0;

  public static int firstKind = 1;
  public static int secondKind = 2;
  public static int thirdKind = 3;
  public static int fourthKind = 4;
  public static int fifthKind = 5;
  public static int sixthKind = 6;
  public static int seventhKind = 7;
  public static int eighthKind = 8;

  public static String codeZero = "0";
  public static String codeOne = "1";
  public static String codeTwo = "2";
  public static String codeThree = "3";
  public static String codeFour = "4";

  /* tag Type String Values*/
  public static String[] kindValues = {"", "1", "3,4", "2", "0"};
  /**
   * Resolves to {0, 4, 5, 6, 7, 8}: the default kind followed by the fourth to eighth kinds.
   */
  public static int[] intKinds = {defaultKindId, fourthKind, fifthKind, sixthKind, seventhKind, eighthKind};
  /**
   * Resolves to {"", "4", "3", "2"}, with the empty string in the first slot.
   */
  public static String[] stringKinds = {emptyValue, codeFour, codeThree, codeTwo};
  /**
   * Resolves to {0, 2, 1, 3}, so index 1 holds type two and index 2 holds type one.
   */
  public static int[] intCodes = {unsetType, typeSongTwo, typeSongOne, typeSongThree};

  /**
   * Five album tag values by position; the third entry "2,3" covers two codes in one string.
   */
  public static String[] albumTagValues = {"", "1", "2,3", "4", "5"};

}
