/*
 * Shows a blurred dialog that lists the audio qualities offered for the current song, lets the
 * user pick one, and draws a chart comparing the quality tiers. Callers pass the options with
 * setOptions, and optionally setFallback and setDialogListener, before the first show. The reason
 * is that onCreate, which Android runs on the first show, builds one SongQualityItemView row per
 * option and builds the chart from that array and from selectedIndex. Row clicks come back through
 * onClick, which asks the listener whether the index may be chosen and then redraws the check
 * marks. show, each row click and each link tap send a trace event with the current track's mix
 * id, hash and slash-joined option labels.
 */
package com.zaltatro.android.app.player.domain.qualitysel;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.domain.qualitysel.view.SongQualityItemView;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.BaseBlurDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.PrivilegeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.fragment.listenslide.ViperQualitySettingTabFragment;
import com.zaltatro.hw.app.fragment.listenslide.adapter.SongQualityHolder;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.hw.app.fragment.listenslide.view.AudioQualityChartView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class SongQualityDialog extends BaseBlurDialog implements View.OnClickListener {
   /**
    * Config entry for the base address of the quality detail web page; when it reads empty, both
    * click handlers fall back to a built-in page.
    */
   public static final ConfigKey qualityUrlKey = new ConfigKey("listen.switchparam.song_quality_url_base");
   /**
    * Index into qualityOptions of the checked row. showWithSelection does not range-check it, so
    * an out-of-range value checks no row and skips the chart highlight.
    */
   private int selectedIndex = 0;
   /**
    * Starts as an empty array so every loop over it runs zero times until setOptions supplies the
    * real one.
    */
   private QualityItem[] qualityOptions;
   /**
    * Supplies its goods to options that have none of their own when availability is worked out in
    * populateQualityItems.
    */
   private QualityItem fallbackOption;
   /**
    * Optional gate consulted on each row click; when null, every row can be selected.
    */
   private QualitySwitchDialog.QualityChecker selectListener;

   public SongQualityDialog(Context context) {
      super(context);
      this.qualityOptions = new QualityItem[0];
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setupWindow();
      // The body layout must be added before the following steps, because they look up the chart,
      // compare icon, row list and buttons inside it.
      this.addBodyView(LayoutInflater.from(this.getContext()).inflate(R.layout.hw_viper_layout_select_song_quality, null));
      this.setupContent();
      this.setButtonsVisible(false);
      this.setupCompareButton();
      this.releaseBlur();
      // Rows are built only here, once per dialog, so options set after the first show get no
      // rows.
      this.populateQualityItems();
      this.setupButtons();
   }

   /**
    * Fills the comparison chart with seven fixed tiers, best first, and highlights the tier of the
    * selected option.
    */
   private void releaseBlur() {
      AudioQualityChartView qualityChartView = (AudioQualityChartView)this.findViewById(R.id.aqcv_quality);
      // qualityList and levels are parallel: entry i of each names the same tier, and levelTexts
      // takes its labels from qualityList in that order.
      List<AudioQuality> qualityList = new ArrayList<>();
      qualityList.add(AudioQuality.QUALITY_DSD);
      qualityList.add(AudioQuality.QUALITY_VIPER_MASTERTAPE);
      qualityList.add(AudioQuality.QUALITY_VIPER_CLEAR);
      qualityList.add(AudioQuality.QUALITY_HI_RES);
      qualityList.add(AudioQuality.QUALITY_SUPER);
      qualityList.add(AudioQuality.QUALITY_HIGHEST);
      qualityList.add(AudioQuality.QUALITY_HIGH);
      AudioQualityChartView.QualityLevel[] levels = new AudioQualityChartView.QualityLevel[]{
         AudioQualityChartView.QualityLevel.DSD,
         AudioQualityChartView.QualityLevel.VIPER_MASTERTAPE,
         AudioQualityChartView.QualityLevel.VIPER_CLEAR,
         AudioQualityChartView.QualityLevel.HI_RES,
         AudioQualityChartView.QualityLevel.LOSSLESS,
         AudioQualityChartView.QualityLevel.HIGH,
         AudioQualityChartView.QualityLevel.STANDARD};
      String[] levelTexts = new String[7];

      int i;
      for(i = 0; i < levelTexts.length; ++i) {
         levelTexts[i] = StringUtils.getQualityLabel(qualityList.get(i).getCode());
      }

      // Only the three top tiers get a sample-rate caption; the other four show empty text.
      String[] rankTexts = new String[]{"2.8224MHz+/1bit", "192kHz/24bit", "96kHz/24bit", "", "", "", ""};
      // Worked values: height = 0.785 / 4 = 0.19625 and smallHeight = 0.0490625. The scores are
      // then 0.785, 0.58875 and 0.3925 for the top three tiers, then 0.19625, 0.1471875, 0.098125
      // and 0.0490625.
      float height = 0.785F / 4.0F;
      float smallHeight = height / 4.0F;
      float[] levelWeights = new float[]{0.184F, 0.184F, 0.184F, 0.121F, 0.106F, 0.106F, 0.106F};
      float[] levelScores = new float[]{height * 4.0F, height * 3.0F, height * 2.0F, smallHeight * 4.0F, smallHeight * 3.0F, smallHeight * 2.0F, smallHeight * 1.0F};
      Pair<Float, Float>[] filePackageSizePairs = new Pair[7];

      // Every size pair is (0, 0), so the chart receives no file size values.
      for(int i2 = 0; i2 < 7; ++i2) {
         filePackageSizePairs[i2] = Pair.create(0.0F, 0.0F);
      }

      // With no options, or with an index outside the array, no tier is highlighted.
      if (this.selectedIndex >= 0 && this.selectedIndex < this.qualityOptions.length) {
         QualityItem qualityOption = this.qualityOptions[this.selectedIndex];
         // QUALITY_HIGH and any code not matched below map to STANDARD. QUALITY_SUPER maps to
         // LOSSLESS and QUALITY_HIGHEST maps to HIGH.
         AudioQualityChartView.QualityLevel targetLevel = AudioQualityChartView.QualityLevel.STANDARD;
         if (qualityOption.quality == AudioQuality.QUALITY_DSD.getCode()) {
            targetLevel = AudioQualityChartView.QualityLevel.DSD;
         } else if (qualityOption.quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            targetLevel = AudioQualityChartView.QualityLevel.VIPER_MASTERTAPE;
         } else if (qualityOption.quality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
            targetLevel = AudioQualityChartView.QualityLevel.VIPER_CLEAR;
         } else if (qualityOption.quality == AudioQuality.QUALITY_HI_RES.getCode()) {
            targetLevel = AudioQualityChartView.QualityLevel.HI_RES;
         } else if (qualityOption.quality == AudioQuality.QUALITY_SUPER.getCode()) {
            targetLevel = AudioQualityChartView.QualityLevel.LOSSLESS;
         } else if (qualityOption.quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            targetLevel = AudioQualityChartView.QualityLevel.HIGH;
         }
         // The highlight is set only here in onCreate, so later row clicks do not move it.
         qualityChartView.setHighlightedLevel(targetLevel);
      }

      qualityChartView.setData(levels, levelTexts, rankTexts, levelWeights, levelScores, filePackageSizePairs);
   }

   private void setupCompareButton() {
      this.findViewById(R.id.iv_song_quality_compare).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The click is reported before the page opens; the compare icon always opens tab 0,
            // the same tab the info icon uses for mastertape.
            SongQualityDialog.this.reportEvent("音质对比");
            String qualityUrl = ConfigManager2.getInstance().getString(SongQualityDialog.qualityUrlKey);
            if (TextUtil.isEmpty(qualityUrl)) {
               qualityUrl = "https://activity.example/xd/v-24e63c6a/index.html";
            }

            StringBuilder urlBuilder = (new StringBuilder(qualityUrl)).append("?tabIdx=0");
            KugouWebUtils.startWebActivity(view.getContext(), "", urlBuilder.toString());
         }
      });
   }

   private void setupButtons() {
      this.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            SongQualityDialog.this.dismiss();
         }
      });
      this.findViewById(R.id.tv_default_song_quality_setting).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Sends a generic trace event here and the quality-click event below, then opens the
            // settings screen while leaving this dialog open.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(SongQualityDialog.this.getContext(), EasyTraceEvent.EVENT_20137));
            ViperQualitySettingTabFragment.start(SongQualityDialog.this.context);
            SongQualityDialog.this.reportEvent("音质设置");
         }
      });
   }

   private void populateQualityItems() {
      LinearLayout qualityListView = (LinearLayout)this.findViewById(R.id.ll_song_quality);

      for(int i = 0; i < this.qualityOptions.length; ++i) {
         SongQualityItemView itemView = new SongQualityItemView(this.getContext());
         // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. Rows are appended in option
         // order, so child i is option i, which highlightItem relies on.
         qualityListView.addView(itemView, new LinearLayout.LayoutParams(-1, -2));
         // The tag carries the option index back to onClick.
         itemView.setTag(i);
         itemView.setOnClickListener(this);
         final QualityItem qualityOption = this.qualityOptions[i];
         // Labels containing this fixed text are bound as plain name-and-size rows, with no
         // quality icon, badges or info icon.
         if (qualityOption.label.contains("云盘文件")) {
            itemView.bindNameAndInfo(qualityOption.label, qualityOption.sizeText, this.selectedIndex == i);
         } else {
            // Options without goods of their own use the fallback option's goods
            FeeSong goods = qualityOption.getGoods() != null ? qualityOption.getGoods() : (this.fallbackOption != null ? this.fallbackOption.getGoods() : null);
            // An option counts as available when its own goods carry a held privilege, when it is
            // one of the four listed quality codes, or when the effective goods need no payment
            // and are not fee-limited.
            boolean isAvailable = qualityOption.getGoods() != null && PrivilegeUtils.hasPrivilege(qualityOption.getGoods().getPrivilege()) || qualityOption.quality == AudioQuality.QUALITY_HI_RES.getCode() || qualityOption.quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode() || qualityOption.quality == AudioQuality.QUALITY_VIPER_CLEAR.getCode() || qualityOption.quality == AudioQuality.QUALITY_DSD.getCode() || goods != null && isFeeSongAvailable(goods);
            boolean isPrivilege = goods != null && PrivilegeUtils.isPrivilegeGoods(goods);
            // Privilege goods with a positive pay type turn availability off, even for the four
            // listed qualities. For example, a DSD option whose fallback goods are privilege goods
            // with pay type 1 shows no badge.
            if (isPrivilege && goods.getPayType() > 0) {
               isAvailable = false;
            }

            itemView.bindQuality(AudioQuality.fromCode(qualityOption.quality), SongQualityHolder.getQualityName(AudioQuality.fromCode(qualityOption.quality)), isAvailable, qualityOption.sizeText, this.selectedIndex == i, new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  String qualityUrl = ConfigManager2.getInstance().getString(SongQualityDialog.qualityUrlKey);
                  if (TextUtil.isEmpty(qualityUrl)) {
                     qualityUrl = "https://activity.example/xd/v-24e63c6a/index.html";
                  }

                  // The info icon opens tab 0 for mastertape, 1 for clear and 2 otherwise. The row
                  // shows that icon only for mastertape, clear and Hi-Res, so Hi-Res lands on tab
                  // 2.
                  int quality = qualityOption.quality;
                  StringBuilder urlBuilder = (new StringBuilder(qualityUrl)).append("?tabIdx=");
                  if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
                     urlBuilder.append("0");
                  } else if (quality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
                     urlBuilder.append("1");
                  } else {
                     urlBuilder.append("2");
                  }

                  KugouWebUtils.startWebActivity(view.getContext(), "", urlBuilder.toString());
                  SongQualityDialog.this.reportEvent("前往音质详情H5");
               }
            });
         }
      }

   }

   /**
    * True only when the goods neither require payment nor are fee-limited.
    */
   public static boolean isFeeSongAvailable(FeeSong goods) {
      return !FeeChecker.isPayRequired(goods) && !FeeChecker.isFeeLimited(goods);
   }

   public void setOptions(QualityItem... options) {
      // Stores the array as given, without copying it; it must be set before the first show for
      // rows to be built.
      this.qualityOptions = options;
   }

   public void setFallback(QualityItem fallback) {
      this.fallbackOption = fallback;
   }

   /**
    * Checks the row at position and unchecks the rest without changing selectedIndex. It expects
    * the list to hold one row per option, in the same order.
    */
   public void highlightItem(int position) {
      LinearLayout qualityListView = (LinearLayout)this.findViewById(R.id.ll_song_quality);

      for(int i = 0; i < this.qualityOptions.length; ++i) {
         ((SongQualityItemView)qualityListView.getChildAt(i)).setChosen(position == i);
      }

   }

   private void refreshSelection() {
      this.selectItem(this.selectedIndex);
   }

   /**
    * Only redraws the check marks; selectedIndex, the chart and the listener are left untouched.
    */
   public void selectItem(int position) {
      this.highlightItem(position);
   }

   public void showWithSelection(int position) {
      // Set before show so that onCreate, run on the first show, checks this row and highlights
      // its chart tier. The refresh after show reapplies the check marks when the dialog already
      // existed.
      this.selectedIndex = position;
      this.show();
      this.refreshSelection();
   }

   @Override
   public void show() {
      super.show();
      // Joins labels with '/'; for example, options labelled A, B and C give "A/B/C". The trailing
      // slash is dropped, and no options give an empty string.
      StringBuilder sb = new StringBuilder();

      for(QualityItem option : this.qualityOptions) {
         sb.append(option.label).append("/");
      }

      if (sb.length() > 0) {
         sb.deleteCharAt(sb.length() - 1);
      }

      KGMusicWrapper mCurrentPlayData = PlaybackServiceUtil.getCurrentWrapper();
      // Nothing is reported when no track is loaded.
      if (mCurrentPlayData != null) {
         TraceDispatcher.runTask(new ItemTask(this.getContext(), ViperTraceCodes.viperQualityExpose).setIvar1("" + mCurrentPlayData.getMixId()).setSvar1(mCurrentPlayData.getHash()).setSvar2(sb.toString()));
      }

   }

   public void setDialogListener(QualitySwitchDialog.QualityChecker listener) {
      this.selectListener = listener;
   }

   /**
    * Sends the same payload as the exposure event in show, plus clickDesc describing what was
    * tapped.
    */
   private void reportEvent(String clickDesc) {
      StringBuilder sb = new StringBuilder();

      for(QualityItem o : this.qualityOptions) {
         sb.append(o.label).append("/");
      }

      if (sb.length() > 0) {
         sb.deleteCharAt(sb.length() - 1);
      }

      KGMusicWrapper mCurrentPlayData = PlaybackServiceUtil.getCurrentWrapper();
      if (mCurrentPlayData != null) {
         TraceDispatcher.runTask(new ItemTask(this.getContext(), ViperTraceCodes.viperQualityClick).setIvar1("" + mCurrentPlayData.getMixId()).setSvar1(mCurrentPlayData.getHash()).setSvar2(sb.toString()).setAbsSvar3(clickDesc));
      }

   }

   @Override
   public void onClick(View v) {
      // The tag set in populateQualityItems gives the option index; only rows built there carry
      // this listener.
      Integer index = (Integer)v.getTag();
      this.reportEvent(this.qualityOptions[index].label);
      // Without a listener every option may be selected
      boolean canSelect = this.selectListener == null || this.selectListener.isSelectable(index);
      if (canSelect) {
         // Stored before refreshing because refreshSelection reads selectedIndex.
         this.selectedIndex = index;
         this.refreshSelection();
      }

   }

   @Override
   protected boolean isBlurEnabled() {
      return true;
   }

   @Override
   protected View getBlurTarget() {
      return null;
   }
}
