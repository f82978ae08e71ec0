/*
 * Bottom-left dialog with two fixed modes, each an icon and a label inflated into one horizontal
 * row inside CenterDialog's content area. The row is built in onCreate, after the inflater exists,
 * and showModes relies on that inflater. Clicking a mode reports the click, reads the mode's index
 * from the view tag and rebuilds the row. It then passes the index to the listener set with
 * setOnItemClickListener.
 */
package com.zaltatro.ringtone.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.moduleringtone.R;

/**
 * @ClassName com.zaltatro.ringtone.widget.DiyModeDialog
 */
public class DiyModeDialog extends CenterDialog implements View.OnClickListener {
  private LayoutInflater inflater;
  private AdapterView.OnItemClickListener itemClickListener;
  /**
   * Index of the last clicked mode, 0 or 1, read from the clicked view's tag.
   */
  private int selectedIndex = 0;

  public DiyModeDialog(Context context, DialogListener listener) {
    super(context, listener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The inflater is created here rather than in the constructor, so showModes can only run after
    // onCreate.
    inflater = LayoutInflater.from(getContext());
    initViews();
  }

  private void initViews() {
    clearContent();
    setTitleText("制作个性铃声");
    showModes(0);
  }

  /**
   * Clears the content area first, so repeated calls replace the row instead of adding a second
   * one.
   */
  public void showModes(int index) {
    clearContent();
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.HORIZONTAL);
    String[] texts = {"剪辑本地歌曲", "录制语音铃声"};
    for (int i = 0; i < texts.length; i++) {
      View child = inflater.inflate(R.layout.ring_diy_mode_item_layout, layout, false);
      TextView tv = (TextView) child.findViewById(android.R.id.text1);
      ImageView iv = (ImageView) child.findViewById(R.id.ring_diy_mode_item_layout_iv);
      // Icons are tinted with the skin's basic widget color on each rebuild.
      iv.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET));
      switch (i) {
        case 0:
          iv.setImageResource(R.drawable.ic_diy_cut);
          break;
        case 1:
          iv.setImageResource(R.drawable.ic_diy_record);
          break;
        default:
          break;
      }
      tv.setText(texts[i]);
      child.setOnClickListener(this);
      // The tag holds the loop index, which onModeSelected reads back as the selected mode.
      child.setTag(i);
      layout.addView(child, i);
    }
    addContentView(layout);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // Moves the window to the bottom-left corner instead of its default position.
    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
    onWindowAttributesChanged(params);

    // Choosing a mode needs no confirm, so only the cancel button stays, with a new label.
    hideOkButton();
    setCancelText("关闭");
    getTitleLayout().setBackgroundColor(getContext().getResources().getColor(R.color.white));
  }

  private void refreshSelection() {
    showModes(selectedIndex);
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
    itemClickListener = l;
  }

  public void onModeSelected(View view) {
    selectedIndex = (Integer) view.getTag();
    refreshSelection();
    // The listener must be set before any click. The index is passed as the position and the view
    // id as the row id, with no AdapterView.
    itemClickListener.onItemClick(null, view, selectedIndex, view.getId());
  }

  @Override
  public void onClick(View v) {
    try {
      DataCollector.getForeCollector().onClick(v);
    } catch (Throwable e) {
    }

    onModeSelected(v);
  }
}
