/*
 * Builds a SpannableStringBuilder for one lyric line in which the characters between pairs of
 * "<#.>" markers get a foreground colour from the current skin. compute removes the markers,
 * colours each marked character with its own span, and registers the task with
 * LyricCalculateManager. getResult returns the cached result and recomputes first when
 * setDirty(true) was called, for example after markAllDirty.
 */
package com.zaltatro.common.userCenter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

public class LyricCalculateTask {

  private static String HIGHLIGHT_MARKER = "<#.>";

  private String key;
  private String text;
  private String keyword;

  private int position;
  private float scale;

  private boolean dirty;

  private SpannableStringBuilder result;

  public LyricCalculateTask(String key, String text, String keyword, int position, float scale) {
    super();
    this.key = key;
    this.text = text;
    this.keyword = keyword;
    this.position = position;
    this.scale = scale;
  }

  /**
   * 获取结果，被标记为 dirty 时先重新计算
   *
   * @return 高亮后的文本
   */
  public SpannableStringBuilder getResult() {
    if (dirty) {
      // The flag is cleared before computing, so the nested getResult call made through compute
      // and addTask returns at once instead of computing again.
      dirty = false;
      compute();
    }
    return result;
  }

  /**
   * 标记为需要重新计算
   *
   */
  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  /**
   * 生成键值
   */
  public static String buildKey(long id, int position) {
    // Joins the id and the position with an underscore. For example, id 12 and position 3 give
    // "12_3".
    return String.valueOf(id) + "_" + position;
  }

  public void compute() {
    result = buildHighlight(text, keyword, position, scale);
    // The task registers itself in the shared map here, and addTask keeps it only when this result
    // is non-empty.
    LyricCalculateManager.getInstance().addTask(key, this);
  }

  private SpannableStringBuilder buildHighlight(String text, String keyWord, int position, float scale) {
    // A keyword that is blank after trimming gives the text unchanged, with no spans. Otherwise
    // the positions come only from the marker pairs in text, and the keyword only decides whether
    // highlighting happens.
    if (TextUtils.isEmpty(keyWord.trim())) {
      return new SpannableStringBuilder(text);
    }
    String keyWord_ = normalizeKeyword(keyWord);
    ArrayList<Integer> matchIndexs = new ArrayList<Integer>();// 得到 匹配索引位置
    collectMatches(matchIndexs, text, keyWord_);
    // The marker is removed literally here. Indices from collectMatches already count only
    // non-marker characters, so they fit this stripped string.
    String source = text.replace(HIGHLIGHT_MARKER, "");
    SpannableStringBuilder ssb_ = new SpannableStringBuilder(source);
    try {
      for (Integer index : matchIndexs) {
        ForegroundColorSpan forspan = new ForegroundColorSpan(
            SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        // One span covers one character. A run of four marked characters gets four separate spans
        // in the same colour.
        ssb_.setSpan(forspan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    } catch (Exception e) {
      new RuntimeException("from LyricCalculateTask-matchLyric & source=" + source + " | keyWord=" + keyWord_);
    }
    return ssb_;
  }

  private String normalizeKeyword(String keyword) {
    return DisplayUtils.normalize(keyword);
  }

  private void collectMatches(ArrayList<Integer> matches, String text, String keyword) {
    if (matches == null)
      return;
    matches.clear();
    // String.split takes a regular expression, so the "." in the marker matches any one character,
    // and a trailing empty piece is dropped.
    String labels[] = text.split(HIGHLIGHT_MARKER);
    int strcount = -1;
    // Checks whether text ends with the marker, because split drops the empty piece that would
    // follow it.
    boolean end = text.lastIndexOf(HIGHLIGHT_MARKER) + HIGHLIGHT_MARKER.length() == text.length();// 是否以<#.>为结尾
    // Needs at least one full marker pair. "ab<#.>cd" splits into two pieces and does not end with
    // a marker, so nothing is highlighted.
    if (labels != null && (labels.length > 2 || (labels.length == 2 && end))) {
      int lenghts = labels.length;
      // When the count leaves the last piece after an unpaired marker, that piece is dropped from
      // the loop. "ab<#.>cd<#.>ef<#.>gh" gives four pieces, and only three are walked.
      if ((end && (lenghts + 1) % 2 == 0) || (!end && lenghts % 2 == 0))
        lenghts--;
      for (int i = 0; i < lenghts; i++) {
        // Odd-indexed pieces lie between a marker pair. strcount is the index of the last
        // character already passed, so this piece covers strcount+1 up to strcount+length. For
        // "ab<#.>cd<#.>ef" the matches are 2 and 3, which is "cd" in "abcdef".
        if (i % 2 == 1) {
          for (int k = strcount + 1; k < strcount + labels[i].length() + 1; k++) {
            matches.add(k);
          }
        }
        strcount += labels[i].length();
      }
    }
  }
}
