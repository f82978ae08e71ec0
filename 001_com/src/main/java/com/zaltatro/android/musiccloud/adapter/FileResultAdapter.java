/*
 * Shows the outcome of uploading songs as a list: each SongItem2 row gets a name and a size, and
 * unless its status is -1 also a disabled icon and a message chosen from its status code. setItems
 * swaps the list reference without refreshing, so callers call notifyDataSetChanged afterwards.
 */
package com.zaltatro.android.musiccloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class FileResultAdapter extends BaseAdapter {

    private Context context;
    private List<SongItem2> items = new ArrayList<>();
    private LayoutInflater inflater;

    public FileResultAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getView indexes items directly and relies on being called
        // only for positions below this count.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null, while an index past the end throws from List.get.
        return items == null ? null : items.get(position);
    }

    public void setItems(List<SongItem2> items) {
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileResultViewHolder holder;
        View view;
        // View holder pattern: child views are found once per inflated row and cached in its tag
        // for reuse.
        if (convertView == null) {
            holder = new FileResultViewHolder();
            view = inflater.inflate(R.layout.baidu_disk_file_result_list_item, null);
            holder.nameView = (TextView) view.findViewById(androidx.media.R.id.title);
            holder.sizeView = (TextView) view.findViewById(R.id.size_view);
            holder.iconView = (ImageView) view.findViewById(androidx.media.R.id.icon);
            holder.arrowView = (ImageView) view.findViewById(R.id.disk_arrow);
            holder.statusView = (TextView) view.findViewById(R.id.disk_upload_status_text);
            view.setTag(holder);
        } else {
            holder = (FileResultViewHolder) convertView.getTag();
            view = convertView;
        }
        // This list never shows the arrow.
        holder.arrowView.setVisibility(View.GONE);
        SongItem2 item = items.get(position);
        // The row name comes from getArtist and the size text from getAddTime, formatted as a file
        // size.
        holder.nameView.setText(item.getArtist());
        holder.sizeView.setText(DisplayUtils.formatFileSize(item.getAddTime()));
        // Status -1 draws the row enabled with no status text; any other code greys it out and
        // shows a message.
        if (item.getStatus() == -1) {
            holder.statusView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.disk_music_file_list_icon);
            applyTextState(holder.nameView, holder.statusView, true);
        } else {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.disk_music_file_list_disable_icon);
            applyTextState(holder.nameView, holder.statusView, false);
            String msg;
            // Each listed negative code has its own message; -6 and any unlisted code share the
            // default message.
            switch (item.getStatus()) {
                case -2:
                    msg = "网络异常，请重试";
                    holder.statusView.setText(msg);
                    break;
                case -10:
                    msg = "云盘可存储歌曲数已达上限";
                    holder.statusView.setText(msg);
                    break;
                case -3:
                    msg = "云盘可用容量不足";
                    holder.statusView.setText(msg);
                    break;
                case -4:
                    msg = "超过上传大小限制";
                    holder.statusView.setText(msg);
                    break;
                case -5:
                    msg = "本地文件不存在";
                    holder.statusView.setText(msg);
                    break;
                case -7:
                    msg = "歌曲时长超过上传限制";
                    holder.statusView.setText(msg);
                    break;
                case -8:
                    msg = "文件异常，上传失败";
                    holder.statusView.setText(msg);
                    break;
                case -9:
                    msg = "因版权限制，该歌曲暂不支持上传";
                    holder.statusView.setText(msg);
                    break;
                case -11:
                    msg = "无存储权限上传失败";
                    holder.statusView.setText(msg);
                    break;
                case -6:
                default:
                    msg = "上传失败，请重试";
                    holder.statusView.setText(msg);
                    break;
            }
        }
        return view;
    }

    /**
     * Same colouring rule as the cloud music list: disabled colour for both texts when off,
     * primary and secondary colours when on.
     */
    private void applyTextState(TextView name, TextView status, boolean enabled) {
        if (!enabled) {
            name.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            status.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
        } else {
            name.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            status.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        }
    }

    class FileResultViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageView iconView;
        ImageView arrowView;
        TextView statusView;
    }
}
