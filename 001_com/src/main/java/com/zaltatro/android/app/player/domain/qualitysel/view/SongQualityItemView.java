/*
 * Displays one row of the quality list: a quality icon, a name, membership badges, size and format
 * text, an info icon and a check mark, all inflated from a layout into this frame. initViews runs
 * from every constructor and records the layout's original text colours, which setChosen(false)
 * restores later. A row is filled either by bindNameAndInfo for plain rows or by bindQuality for
 * quality rows. After that, setChosen toggles the checked look as the selection changes.
 */
package com.zaltatro.android.app.player.domain.qualitysel.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.viper.R;

public class SongQualityItemView extends FrameLayout {
   private ImageView qualityIcon;
   private TextView nameText;
   private ImageView vipIcon;
   private ImageView vipFreeIcon;
   private ImageView infoIcon;
   private TextView infoText;
   private ImageView checkIcon;
   /**
    * Text colours exactly as inflated, kept so that unchecking a row can return to them.
    */
   private ColorStateList nameTextDefaultColors;
   private ColorStateList infoTextDefaultColors;

   public SongQualityItemView(@NonNull Context context) {
      super(context);
      this.initViews();
   }

   public SongQualityItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      this.initViews();
   }

   public SongQualityItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initViews();
   }

   private void initViews() {
      LayoutInflater.from(this.getContext()).inflate(R.layout.hw_viper_layout_song_quality_item, this);
      this.qualityIcon = (ImageView)this.findViewById(R.id.iv_song_quality);
      this.nameText = (TextView)this.findViewById(R.id.tv_song_quality_name);
      this.vipIcon = (ImageView)this.findViewById(R.id.iv_vip);
      this.vipFreeIcon = (ImageView)this.findViewById(R.id.iv_vip_free);
      this.infoIcon = (ImageView)this.findViewById(R.id.iv_song_quality_info);
      this.infoText = (TextView)this.findViewById(R.id.tv_song_quality_info);
      this.checkIcon = (ImageView)this.findViewById(R.id.iv_check);
      // Read right after inflation, before any bind call has replaced the colour with the chosen
      // one.
      this.nameTextDefaultColors = this.nameText.getTextColors();
      this.infoTextDefaultColors = this.infoText.getTextColors();
   }

   /**
    * Hides the quality icon, both badges and the info icon, and shows name and info as given. An
    * unchecked row keeps whatever text colours it had, since only setChosen(false) returns to the
    * defaults.
    */
   public void bindNameAndInfo(String name, String info, boolean isChecked) {
      this.qualityIcon.setVisibility(GONE);
      this.vipIcon.setVisibility(GONE);
      this.vipFreeIcon.setVisibility(GONE);
      this.infoIcon.setVisibility(GONE);
      this.nameText.setText(name);
      this.infoText.setText(info);
      if (isChecked) {
         this.checkIcon.setVisibility(VISIBLE);
         this.nameText.setTextColor(this.getContext().getResources().getColor(R.color.hw_viper_color_chosen));
         this.infoText.setTextColor(this.getContext().getResources().getColor(R.color.hw_viper_color_chosen));
      } else {
         this.checkIcon.setVisibility(GONE);
      }
   }

   public void bindQuality(AudioQuality sq, String name, boolean hasRight, String size, boolean isChecked, View.OnClickListener onInfoIconClickListener) {
      // Level 1 is passed to the icon lookup; a result of 0 or less means no icon, and the view is
      // hidden.
      int qualityIconRes = QualityIconHelper.getIconResForLevel(sq, 1);
      if (qualityIconRes > 0) {
         this.qualityIcon.setImageResource(qualityIconRes);
         this.qualityIcon.setVisibility(VISIBLE);
      } else {
         this.qualityIcon.setVisibility(GONE);
      }

      // hasRight picks the badge: mastertape shows the free badge and every other quality the
      // plain badge. Without the right, neither badge shows.
      if (hasRight) {
         if (sq == AudioQuality.QUALITY_VIPER_MASTERTAPE) {
            this.vipFreeIcon.setVisibility(VISIBLE);
            this.vipIcon.setVisibility(GONE);
         } else {
            this.vipFreeIcon.setVisibility(GONE);
            this.vipIcon.setVisibility(VISIBLE);
         }
      } else {
         this.vipFreeIcon.setVisibility(GONE);
         this.vipIcon.setVisibility(GONE);
      }

      this.nameText.setText(name);
      String qualityDesc = QualityIconHelper.getQualityLabel(sq);
      String qualityExtraDesc = QualityIconHelper.getBitDepthLabel(sq);
      // The info text is the size, a space and the quality label, followed by '/' and the
      // bit-depth label when that is not empty. For example, size S, label L and bit depth B give
      // "S L/B".
      String qualityInfo;
      if (!TextUtil.isEmpty(qualityExtraDesc)) {
         qualityInfo = size + " " + qualityDesc + "/" + qualityExtraDesc;
      } else {
         qualityInfo = size + " " + qualityDesc;
      }

      this.infoText.setText(qualityInfo);
      // Only these three qualities show the info icon. For other qualities the icon is hidden, but
      // a listener set by an earlier bind stays attached.
      if (sq == AudioQuality.QUALITY_VIPER_MASTERTAPE || sq == AudioQuality.QUALITY_VIPER_CLEAR || sq == AudioQuality.QUALITY_HI_RES) {
         this.infoIcon.setVisibility(VISIBLE);
         this.infoIcon.setOnClickListener(onInfoIconClickListener);
      } else {
         this.infoIcon.setVisibility(GONE);
      }

      if (isChecked) {
         this.checkIcon.setVisibility(VISIBLE);
         this.nameText.setTextColor(this.getContext().getResources().getColor(R.color.hw_viper_color_chosen));
         this.infoText.setTextColor(this.getContext().getResources().getColor(R.color.hw_viper_color_chosen));
         // The info icon is tinted as well, matching setChosen(true).
         this.infoIcon.setColorFilter(this.getContext().getResources().getColor(R.color.hw_viper_color_chosen), PorterDuff.Mode.SRC_IN);
      } else {
         // The unchecked case delegates to setChosen, so colours and tint return to their
         // defaults.
         setChosen(false);
      }

   }

   /**
    * Called by the dialog for every row on each selection change. false hides the check mark and
    * restores the default text colours and icon tint.
    */
   public void setChosen(boolean chosen) {
      if (chosen) {
         this.checkIcon.setVisibility(VISIBLE);
         this.nameText.setTextColor(this.getContext().getResources().getColor(R.color.hw_viper_color_chosen));
         this.infoText.setTextColor(this.getContext().getResources().getColor(R.color.hw_viper_color_chosen));
         this.infoIcon.setColorFilter(this.getContext().getResources().getColor(R.color.hw_viper_color_chosen), PorterDuff.Mode.SRC_IN);
      } else {
         this.checkIcon.setVisibility(GONE);
         this.nameText.setTextColor(this.nameTextDefaultColors);
         this.infoText.setTextColor(this.infoTextDefaultColors);
         // Removing the SRC_IN tint lets the icon draw in its own colours again.
         this.infoIcon.clearColorFilter();
      }

   }
}
