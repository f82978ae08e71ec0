/*
 * Binds each QualityItem to a SongQualityItemView, deciding whether the row shows as available and
 * whether it is the dialog's selected row. With several songs every row is available. With one
 * song, availability comes from the first fee task item's song, from the dialog's
 * hasPayableQuality and from the item's disabled flag. Each row's click listener opens a quality
 * information web page, with a tab chosen by the row's quality.
 */
package com.zaltatro.android.common.widget.musicselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.domain.qualitysel.SongQualityDialog;
import com.zaltatro.android.app.player.domain.qualitysel.view.SongQualityItemView;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 品质选择列表适配器
 */
public class QualitySelectAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<QualityItem> items;
    private MusicSelectDialog task;
    private boolean isCloud;

    /**
     * task must be non-null, because getView reads its songs, its selected index and, for a single
     * song, its delegateTask.
     */
    QualitySelectAdapter(Context context, ArrayList<QualityItem> items, MusicSelectDialog task, boolean isCloud) {
        this.context = context;
        this.items = items;
        this.task = task;
        this.isCloud = isCloud;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QualityViewHolder qvh = null;
        View v = null;
        // New rows create the item view directly; recycled rows get their holder back from the
        // tag.
        if (convertView == null) {
            v = new SongQualityItemView(context);
            qvh = new QualityViewHolder();
            qvh.itemView = (SongQualityItemView) v;

            v.setTag(qvh);
        } else {
            v = convertView;
            qvh = (QualityViewHolder) v.getTag();
        }

        final QualityItem item = items.get(position);
        final AudioQuality quality = item.quality;
        boolean available = true;
        // With more than one song no fee check is made at all.
        if (task.songs.size() > 1) {
            available = true;
        } else {
            List<FeeTaskItem<?>> feeTaskItems = task.delegateTask.getFeeTaskItems();
            boolean privilegePrompt;
            // privilegePrompt is true when the song's trans param is accessible, when the row is
            // Hi-Res, DSD or one of the two Viper qualities, or when SongQualityDialog judges the
            // fee song available. Goods access with a pay type above 0 then forces it false, and
            // no fee task item means false.
            if (feeTaskItems != null && feeTaskItems.size() > 0 && feeTaskItems.get(0).getSong() != null) {
                FeeSong feeSong = feeTaskItems.get(0).getSong();
                privilegePrompt = (feeSong != null && MusicTransParamUtils.isTransAccessible(feeSong.getTransParam()))
                        || quality.getCode() == AudioQuality.QUALITY_HI_RES.getCode()
                        || quality.getCode() == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()
                        || quality.getCode() == AudioQuality.QUALITY_VIPER_CLEAR.getCode()
                        || quality.getCode() == AudioQuality.QUALITY_DSD.getCode()
                        || (feeSong != null && SongQualityDialog.isFeeSongAvailable(feeSong));
                if (feeSong != null && MusicTransParamUtils.isGoodsAccessible(feeSong) && feeSong.getPayType() > 0) {
                    privilegePrompt = false;
                }
            } else {
                privilegePrompt = false;
            }
            // Example: a single song at Hi-Res, with hasPayableQuality false and no goods
            // override, gives an available row unless it is disabled, as the cloud row always is.
            available = !task.hasPayableQuality(item.quality) && privilegePrompt;
            available = available && !item.disabled;
        }

        // The row is shown checked when its position equals the dialog's selected index.
        qvh.itemView.bindQuality(item.quality, item.subtitle, available, item.sizeText, task.getSelectedIndex() == position,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The page address comes from config, with a built-in address used when
                        // the setting is empty. tabIdx is 0 for Viper mastertape, 1 for Viper
                        // clear and 2 for any other quality.
                        String qualityUrl = ConfigManager2.getInstance().getString(SongQualityDialog.qualityUrlKey);
                        if (StringUtils.isEmpty((CharSequence) qualityUrl)) {
                            qualityUrl = "https://activity.music.example/xd/v-24e63c6a/index.html";
                        }
                        StringBuilder url = new StringBuilder(qualityUrl);
                        if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE) {
                            url.append("?tabIdx=0");
                        } else if (quality == AudioQuality.QUALITY_VIPER_CLEAR) {
                            url.append("?tabIdx=1");
                        } else {
                            url.append("?tabIdx=2");
                        }
                        KugouWebUtils.startWebActivity(v.getContext(), "", url.toString());
                    }
                });
        return v;
    }

    static class QualityViewHolder {
        SongQualityItemView itemView;
    }

}
