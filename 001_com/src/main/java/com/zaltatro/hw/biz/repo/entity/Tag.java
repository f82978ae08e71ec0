/*
 * Holds a tag's id and name plus its child tags in an id-to-name map that keeps insertion order;
 * putting an existing id again replaces its name but keeps its first position.
 */
package com.zaltatro.hw.biz.repo.entity;

import java.util.LinkedHashMap;

public class Tag {

  private String mTagId;
  private String mTagName;
  private LinkedHashMap<String, String> mSonTag =
          new LinkedHashMap<String, String>();

  public Tag(String tagId, String tagName) {
    mTagId = tagId;
    mTagName = tagName;
  }

  public String getTagName() {
    return mTagName;
  }

  public void putSonTag(String id, String name) {
    mSonTag.put(id, name);
  }

  /**
   * Returns the live map, so callers' changes alter this tag.
   */
  public LinkedHashMap<String, String> getSonTag() {
    return mSonTag;
  }
}
