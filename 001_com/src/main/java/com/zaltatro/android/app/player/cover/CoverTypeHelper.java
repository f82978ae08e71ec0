/*
 * Cover display types, each with a numeric code and a label that toString returns.
 */
package com.zaltatro.android.app.player.cover;

public class CoverTypeHelper {
  public enum CoverType {

	FullScreen(1, "歌手写真"),
	Album(0, "专辑封面"),
	None(2, "皮肤底图"),
	Run(3, "跑步模式");

    public int code;

    private String label;

    CoverType(int code, String label) {
      this.code = code;
      this.label = label;
    }
    @Override
    public String toString() {
      return label;
    }
  }

  /**
   * Indexes by declaration order, not by code: index 0 gives FullScreen, whose code is 1; an index
   * outside 0 to 3 throws.
   */
  public static CoverType fromIndex(int idx) {
    return CoverType.values()[idx];
  }

}
