/*
 * Holds one top-level tag's numeric id and name; only the name is read back.
 */
package com.zaltatro.hw.biz.repo.entity;

/**
 * 每一个大标签
 *
 */

public class TagItem {
  private int id;
  private String name;

  public TagItem(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
