/*
 * Rounded background for a tag label, colored from a fixed seven-entry palette according to the
 * label text. applyLabel picks the entry; several labels share an entry, and unlisted labels fall
 * back to the second one. setColor only passes a color on when it differs from the last one set
 * here.
 */
package com.zaltatro.android.app.fanxing.live.tag;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DeviceUtils;

public class TagDrawable extends GradientDrawable {

    private String palette[] = {"#ff7588", "#56db68", "#56b2f9", "#cf9dff", "#f5d65a", "#ea9e71", "#4fdec8"};

    private int currentColor;

    public TagDrawable(String label) {
        applyLabel(label);
        // The 1.25 dp corner radius is converted to pixels for the current device density.
        setCornerRadius(DeviceUtils.dpToPx(KGApplication.getContext(), 1.25f));
    }

    public void applyLabel(String label) {
        // label must not be null, since a switch on a null String throws NullPointerException.
        switch (label) {
            case "我关注的":
                setColor(Color.parseColor(palette[0]));
                break;
            case "同城":
                setColor(Color.parseColor(palette[1]));
                break;
            case "歌手":
                setColor(Color.parseColor(palette[2]));
                break;
            case "女神":
                setColor(Color.parseColor(palette[3]));
                break;
            case "男神":
                setColor(Color.parseColor(palette[4]));
                break;
            case "新秀":
                setColor(Color.parseColor(palette[5]));
                break;
            case "移动直播":
                setColor(Color.parseColor(palette[6]));
                break;
            case "热门直播":
                setColor(Color.parseColor(palette[0]));
                break;
            default:
                setColor(Color.parseColor(palette[1]));
                break;
        }
    }


    @Override
    public void setColor(int color) {
        //防止频繁地去更改颜色，从而导致频繁地刷新
        if (color == currentColor) {
            return;
        }
        // Recording the color before delegating lets the next identical request return early.
        currentColor = color;
        super.setColor(color);
    }
}
