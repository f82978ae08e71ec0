/*
 * Binds one audio-quality row: its icon, its display name, an optional size and format line, the
 * toggle on the first row, and a drag icon for the high tiers. The styling depends on whether the
 * VIP status is valid and on the current mode in the PlayStateStore. DragSortCallback reads the
 * drag icon's visibility to decide whether the row may move, so bind must run before a drag.
 * Because holders are recycled, every branch sets visibility, alpha and listeners explicitly.
 */
package com.zaltatro.hw.app.fragment.listenslide.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.listenslide.store.PlayStateStore;
import com.zaltatro.viper.R;

public class SongQualityHolder extends RecyclerView.ViewHolder {
  private final ImageView qualityIcon;
  private final TextView qualityName;
  private final TextView qualityInfo;
  private final LinearLayout onlyUseLayout;
  private final ImageView onlyUseIcon;
  private final ImageView dragIcon;
  /**
   * The shared play-state store; rows read its mode here, and the first row's toggle writes to it.
   */
  private final PlayStateStore listener;

  public SongQualityHolder(@NonNull View itemView,
                           PlayStateStore listener) {
    super(itemView);
    qualityIcon = itemView.findViewById(R.id.iv_quality);
    qualityName = itemView.findViewById(R.id.tv_quality_name);
    qualityInfo = itemView.findViewById(R.id.tv_quality_info);
    onlyUseLayout = itemView.findViewById(R.id.ll_only_use);
    onlyUseIcon = itemView.findViewById(R.id.iv_only_use);
    dragIcon = itemView.findViewById(R.id.iv_drag);
    this.listener = listener;
  }

  /**
   * Maps a quality to its display label. Any quality not matched, including null, keeps the
   * default label set on the first line. The method is static, so it can be used without a holder.
   */
  public static String getQualityName(AudioQuality quality) {
    String q = "标准音质";
    if (quality == AudioQuality.QUALITY_DSD) {
      q = "DSD";
    } else if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE) {
      q = "蝰蛇原声";
    } else if (quality == AudioQuality.QUALITY_VIPER_CLEAR) {
      q = "蝰蛇流声";
    } else if (quality == AudioQuality.QUALITY_HI_RES) {
      q = "Hi-Res";
    } else if (quality == AudioQuality.QUALITY_SUPER) {
      q = "无损音质";
    } else if (quality == AudioQuality.QUALITY_HIGHEST) {
      q = "高品音质";
    }
    return q;
  }

  /**
   * Returns an empty string for tiers without extra info, such as QUALITY_HIGHEST, and bind then
   * hides the info line.
   */
  private String getQualityInfo(AudioQuality quality) {
    String q = "";
    if (quality == AudioQuality.QUALITY_DSD) {
      q = "100M以上 2.8224MHz 1bit";
    } else if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE) {
      q = "100M以上 192kHz 24bit";
    } else if (quality == AudioQuality.QUALITY_VIPER_CLEAR) {
      q = "100M以上 96kHz 24bit";
    } else if (quality == AudioQuality.QUALITY_HI_RES) {
      q = "50～100M 48kHz 24bit";
    } else if (quality == AudioQuality.QUALITY_SUPER) {
      q = "30～50M";
    }
    return q;
  }

  /**
   * Lists the same five tiers as the non-VIP branch of applyStyle; only these rows get a drag
   * icon.
   */
  private boolean isHighQuality(AudioQuality quality) {
    return quality == AudioQuality.QUALITY_DSD
        || quality == AudioQuality.QUALITY_VIPER_MASTERTAPE
        || quality == AudioQuality.QUALITY_VIPER_CLEAR
        || quality == AudioQuality.QUALITY_HI_RES
        || quality == AudioQuality.QUALITY_SUPER;
  }

  /**
   * This visibility is the drag permission that DragSortCallback checks.
   */
  public boolean isDragVisible() {
    return dragIcon.getVisibility() == View.VISIBLE;
  }

  public void bind(QualityItem item,
                   int position) {
    AudioQuality quality = item.getQuality();

    // A result of 0 or less means there is no icon, so the view is hidden instead of keeping a
    // recycled image.
    int resId = QualityIconHelper.getIconResForLevel(quality, 1);
    if (resId > 0) {
      qualityIcon.setImageResource(resId);
      qualityIcon.setVisibility(View.VISIBLE);
    } else {
      qualityIcon.setVisibility(View.GONE);
    }
    qualityName.setText(getQualityName(quality));
    String qi = getQualityInfo(quality);
    if (!StringUtils.isEmpty((CharSequence) qi)) {
      qualityInfo.setText(qi);
      qualityInfo.setVisibility(View.VISIBLE);
    } else {
      qualityInfo.setVisibility(View.GONE);
    }

    // Only the top row shows the toggle. Both its checked icon and its click handler read the
    // store's current mode.
    if (position == 0) {
      onlyUseLayout.setVisibility(View.VISIBLE);

      if (listener.getSongInfo() == PlayQuality.PLAY_NEXT_SONG) {
        onlyUseIcon.setImageResource(R.drawable.hw_viper_icon_checked);
      } else {
        onlyUseIcon.setImageResource(R.drawable.hw_viper_icon_unchecked);
      }

      onlyUseLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clicking flips the mode between PLAY_NEXT_SONG and PLAY_LOW_QUALITY and passes this
          // row's quality with it.
          if (listener.getSongInfo() == PlayQuality.PLAY_NEXT_SONG) {
            listener.setSongInfo(quality, PlayQuality.PLAY_LOW_QUALITY);
          } else {
            listener.setSongInfo(quality, PlayQuality.PLAY_NEXT_SONG);
          }
        }
      });
    } else {
      onlyUseLayout.setVisibility(View.GONE);
    }

    if (isHighQuality(quality)) {
      dragIcon.setVisibility(View.VISIBLE);
    } else {
      dragIcon.setVisibility(View.GONE);
    }

    // Styling runs last because it can hide onlyUseLayout again when the VIP status is not valid.
    applyStyle(position, quality);
  }

  /**
   * Picks one alpha for the icon, name and info views, and one row background. With VIP valid and
   * mode PLAY_NEXT_SONG, row 0 is fully opaque on the second color and the other rows are at 0.3;
   * in any other mode every row is at 1. Without VIP, the five high tiers drop to 0.3, the toggle
   * is hidden and the drag icon is dimmed.
   */
  private void applyStyle(int position, AudioQuality quality) {
    Context context = itemView.getContext();
    float alpha;
    // This is the default background; only row 0 under VIP in PLAY_NEXT_SONG replaces it.
    int backgroundColor = context.getResources().getColor(R.color.white_5alpha);

    // 如果VIP有效
    if (UserVipHelper.isVipValid()) {
      if (listener.getSongInfo() == PlayQuality.PLAY_NEXT_SONG) {
        if (position == 0) {
          alpha = 1f;
          backgroundColor = context.getResources().getColor(R.color.white_10_alpha);
        } else {
          alpha = 0.3f;
        }
      } else {
        alpha = 1f;
      }
      // The drag icon dims whenever PLAY_NEXT_SONG is active, whatever the row's position.
      dragIcon.setAlpha(listener.getSongInfo() == PlayQuality.PLAY_NEXT_SONG ? 0.3f : 1f);
    } else {
      // VIP不可用
      if (quality == AudioQuality.QUALITY_DSD
          || quality == AudioQuality.QUALITY_VIPER_MASTERTAPE
          || quality == AudioQuality.QUALITY_VIPER_CLEAR
          || quality == AudioQuality.QUALITY_HI_RES
          || quality == AudioQuality.QUALITY_SUPER) {
        // The listener returns false, so touch events still reach the view's normal handling. Rows
        // of other tiers have the listener cleared, because a recycled holder may still carry it.
        itemView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return false;
          }
        });
        alpha = 0.3f;
      } else {
        itemView.setOnTouchListener(null);
        alpha = 1.0f;
      }
      // Hides the toggle even on row 0, overriding what bind set.
      onlyUseLayout.setVisibility(View.GONE);
      dragIcon.setAlpha(0.3f);
    }

    qualityIcon.setAlpha(alpha);
    qualityName.setAlpha(alpha);
    this.qualityInfo.setAlpha(alpha);
    itemView.setBackgroundColor(backgroundColor);
  }
}
