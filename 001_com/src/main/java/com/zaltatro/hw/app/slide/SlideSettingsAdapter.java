/*
 * A ListView adapter that turns a list of SlideSettings into rows with an icon, a title, an
 * optional right-hand text, a right icon or a "new" mark, and an optional background image. Images
 * are loaded with the given Glide RequestManager. The right-hand text for several fixed local
 * resource ids comes from strings held in the adapter, which callers change through the setters.
 * Rows are recycled through a ViewHolder2 kept in the row's tag.
 */
package com.zaltatro.hw.app.slide;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.viperconfig.ViperConfigEntity;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.hw.app.util.ViperSlideIconMap;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class SlideSettingsAdapter extends BaseAdapter {

    /**
     * The list is held by reference, not copied; changes made to it by callers show in the rows
     * that are bound later.
     */
    private List<ViperConfigEntity.SlideSettings> slideSettings = new ArrayList<ViperConfigEntity.SlideSettings>();

    private Context context;

    private ViperSlideIconMap resourceMapper;

    private RequestManager glideRequests;

    private LayoutInflater inflater = null;

    /**
     * The label shown for rows with local id 7 starts as the name of the super audio quality and
     * can be replaced with setQualityText.
     */
    private String qualityText = StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode(), true);

    private String offStatusText = "未开启";

    private String disabledStatusText = "未开启";

    private String subtitleText = "";

    private String unopenedText = "未开启";

    /**
     * The constructor takes an Activity's own inflater when it has one, and otherwise asks the
     * context for the layout inflater service.
     */
    public SlideSettingsAdapter(Context context, List<ViperConfigEntity.SlideSettings> slideSettings,
                                ViperSlideIconMap resourceMapper, RequestManager glideRequests) {
        this.context = context;
        this.slideSettings = slideSettings;
        this.resourceMapper = resourceMapper;
        this.glideRequests = glideRequests;
        if (context instanceof Activity) {
            inflater = ((Activity) this.context).getLayoutInflater();

        } else {
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    public List<ViperConfigEntity.SlideSettings> getSlideSettings() {
        return this.slideSettings;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return this.slideSettings != null ? this.slideSettings.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a position past the end, instead of throwing.
        if (this.slideSettings == null || position >= this.slideSettings.size())
            return null;
        return this.slideSettings.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    /**
     * Holds the row's child views after their first lookup, so a recycled row skips the
     * findViewById calls.
     */
    static class ViewHolder2 {
        private ImageView backgroundImage;

        private RelativeLayout itemView;

        private ImageView iconImage;

        private TextView titleText;

        private TextView rightText;

        private ImageView rightIcon;

        private ImageView newIcon;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        if (convertView == null) {
            // A row view is inflated and its holder stored in the tag only when there is no view
            // to recycle; otherwise the holder is read back from the tag.
            convertView = inflater.inflate(R.layout.viper_listern_slide_item, null);
            holder = new ViewHolder2();
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.slide_item_bg);
            holder.itemView = (RelativeLayout) convertView.findViewById(R.id.slide_item_view);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.slide_item_icon);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.slide_item_text);
            holder.rightText = (TextView) convertView.findViewById(R.id.slide_item_right_text);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.slide_right_icon);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.slide_new_icon);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        ViperConfigEntity.SlideSettings entity = this.slideSettings.get(position);
        if (entity != null) {
            // The local resource id selects a bundled placeholder icon, which shows until the
            // remote icon loads.
            glideRequests.load(entity.getIconUrl()).placeholder(resourceMapper.getIconRes(entity.getLocalResId())).into(holder.iconImage);
            holder.titleText.setText(entity.getTitle());
            // Some fixed local ids take their right-hand text from the adapter's strings: 7
            // quality, 11 subtitle text, 13 disabled status, 6 not opened, 18 off status. Id 19
            // always shows the entity's own subtitle, even when it is empty. Any other id shows
            // the subtitle only when it is non-empty and hides the text otherwise. Each branch
            // sets visibility explicitly, because a recycled row may still show the previous row's
            // state.
            if (entity.getLocalResId() == 7) {
                holder.rightText.setVisibility(View.VISIBLE);
                holder.rightText.setText(getQualityText());

            } else if (entity.getLocalResId() == 11) {
                holder.rightText.setVisibility(View.VISIBLE);
                holder.rightText.setText(getSubtitleText());
            } else if (entity.getLocalResId() == 13) {
                holder.rightText.setVisibility(View.VISIBLE);
                holder.rightText.setText(getDisabledStatusText());

            } else if (entity.getLocalResId() == 6) {
                holder.rightText.setVisibility(View.VISIBLE);
                holder.rightText.setText(getUnopenedText());
            } else if (entity.getLocalResId() == 18) {
                holder.rightText.setVisibility(View.VISIBLE);
                holder.rightText.setText(getOffStatusText());

            } else if (entity.getLocalResId() == 19) {
                holder.rightText.setText(entity.getSubtitle());
                holder.rightText.setVisibility(View.VISIBLE);

            } else if (TextUtil.isEmpty((CharSequence) entity.getSubtitle())) {
                holder.rightText.setVisibility(View.GONE);

            } else {
                holder.rightText.setVisibility(View.VISIBLE);
                holder.rightText.setText(entity.getSubtitle());
            }

            // A right icon URL takes priority over the "new" mark, which is then hidden.
            if (!TextUtil.isEmpty((CharSequence) entity.getRightIconUrl())) {
                holder.newIcon.setVisibility(View.GONE);
                holder.rightIcon.setVisibility(View.VISIBLE);
                glideRequests.load(entity.getRightIconUrl()).placeholder(R.color.transparent).into(holder.rightIcon);

            } else {
                holder.rightIcon.setVisibility(View.GONE);
                if (entity.isNew()) {
                    // the "new" mark is hidden once the item's subtitle is among the stored clicked items
                    String newStr = CommonSettingPrefs.getInstance().getViperSlideClickItem();
                    // With no stored clicked items, every item marked new shows the mark.
                    if (!TextUtil.isEmpty((CharSequence) newStr)) {
                        if (!TextUtil.isEmpty((CharSequence) entity.getSubtitle())
                                && newStr.contains(entity.getSubtitle())) {
                            holder.newIcon.setVisibility(View.GONE);

                        } else {
                            holder.newIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.newIcon.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.newIcon.setVisibility(View.GONE);
                }
            }

            // The right-hand text colour depends on whether a background image is shown, and is
            // set in both cases so recycled rows do not keep the old colour.
            if (!TextUtil.isEmpty((CharSequence) entity.getBgIconUrl())) {
                holder.backgroundImage.setVisibility(View.VISIBLE);
                glideRequests.load(entity.getBgIconUrl()).placeholder(R.color.transparent).into(holder.backgroundImage);
                holder.rightText.setTextColor(context.getResources().getColor(R.color.viper_quality_item_text_normal_color));

            } else {
                holder.backgroundImage.setVisibility(View.GONE);
                holder.rightText.setTextColor(context.getResources().getColor(R.color.viper_main_playlist_tab_normal_color));
            }
        }
        return convertView;
    }


    public String getQualityText() {
        return qualityText;
    }

    /**
     * These setters only store the text; rows already on screen change only when they are bound
     * again through getView.
     */
    public void setQualityText(String qualityText) {
        this.qualityText = qualityText;
    }

    public void setOffStatusText(String offText) {
        this.offStatusText = offText;
    }

    public String getOffStatusText() {
        return this.offStatusText;
    }

    public String getDisabledStatusText() {
        return disabledStatusText;
    }

    public void setDisabledStatusText(String disabledStatusText) {
        this.disabledStatusText = disabledStatusText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public String getUnopenedText() {
        return unopenedText;
    }

    public void setUnopenedText(String unopenedText) {
        this.unopenedText = unopenedText;
    }
}
