package com.zaltatro.android.app.player.domain.avatarpreview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.viper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The grid of the full-screen avatar picker. Position 0 is the add-photo tile; the avatars follow
 * it, each selected or not. A stored avatar (a file in the author's folder) shows selected, a custom
 * photo kept in the hidden folder and a found image that is not stored yet show unselected. A custom
 * photo can be deleted from its tile.
 */
public class AvatarPreviewAdapter extends BaseAdapter {

    /** One avatar: its url (a remote address or a local path), the large portrait and its file hash. */
    public static class AvatarItem {
        public final String url;
        public final String portraitUrl;
        public final String fileHash;

        public AvatarItem(String url, String portraitUrl, String fileHash) {
            this.url = url;
            this.portraitUrl = portraitUrl;
            this.fileHash = fileHash;
        }
    }

    /** Told when the tile at a position went away; path is what it showed. */
    public interface OnAvatarAddedListener {
        void onAvatarAdded(int position, String path);
    }

    private final Context context;
    private final List<AvatarItem> items = new ArrayList<AvatarItem>();
    private final Map<AvatarItem, Boolean> selectionMap = new LinkedHashMap<AvatarItem, Boolean>();
    private OnAvatarAddedListener listener;

    public AvatarPreviewAdapter(Context context) {
        this.context = context;
    }

    public void setOnAvatarAddedListener(OnAvatarAddedListener listener) {
        this.listener = listener;
    }

    /** Starts from the add tile alone. */
    public void load() {
        items.clear();
        selectionMap.clear();
        notifyDataSetChanged();
    }

    /** The author's stored full-screen avatars (selected) and hidden custom photos (unselected). */
    public void addFullAvatars(long authorId) {
        addStored(AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, authorId), true);
        addStored(AvatarPathUtils.getAvatarDir(CommonConstants.HIDDEN_AVATAR_DIR, authorId), false);
        notifyDataSetChanged();
    }

    /** The author's stored avatars when they are not upgraded to 720: the same folders. */
    public void addSmallAvatars(long authorId) {
        addFullAvatars(authorId);
    }

    private void addStored(String dir, boolean selected) {
        if (!FileUtils.isDirectory(dir)) {
            return;
        }
        File[] files = FileUtils.listFiles(dir);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !contains(file.getAbsolutePath())) {
                add(new AvatarItem(file.getAbsolutePath(), null, null), selected);
            }
        }
    }

    /** Found images that are not stored yet. */
    public void addItems(Collection<AvatarItem> newItems) {
        for (AvatarItem item : newItems) {
            if (!contains(item.url)) {
                add(item, false);
            }
        }
        notifyDataSetChanged();
    }

    /** A photo the user just took or picked: it shows first and selected. */
    public void addCustomPath(String path) {
        AvatarItem item = new AvatarItem(path, null, null);
        items.add(0, item);
        selectionMap.put(item, true);
        notifyDataSetChanged();
    }

    private void add(AvatarItem item, boolean selected) {
        items.add(item);
        selectionMap.put(item, selected);
    }

    private boolean contains(String url) {
        for (AvatarItem item : items) {
            if (item.url != null && item.url.equals(url)) {
                return true;
            }
        }
        return false;
    }

    /** No avatar shows and the author's folder holds none. */
    public boolean isAuthorEmpty(long authorId) {
        if (!items.isEmpty()) {
            return false;
        }
        File[] files = FileUtils.listFiles(AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, authorId));
        return files == null || files.length == 0;
    }

    /** index counts the avatars alone, without the add tile. */
    public void toggleItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        AvatarItem item = items.get(index);
        selectionMap.put(item, !Boolean.TRUE.equals(selectionMap.get(item)));
        notifyDataSetChanged();
    }

    public void selectAll() {
        setAll(true);
    }

    public void deselectAll() {
        setAll(false);
    }

    private void setAll(boolean selected) {
        for (AvatarItem item : items) {
            selectionMap.put(item, selected);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        int count = 0;
        for (Boolean selected : selectionMap.values()) {
            if (Boolean.TRUE.equals(selected)) {
                count++;
            }
        }
        return count;
    }

    public Map<AvatarItem, Boolean> getSelectionMap() {
        return selectionMap;
    }

    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.full_avatar_preview_item, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.full_avatar_item_image);
        View addView = view.findViewById(R.id.full_avatar_item_add);
        View checkView = view.findViewById(R.id.full_avatar_item_check);
        View deleteView = view.findViewById(R.id.full_avatar_item_delete);
        if (position == 0) {
            image.setImageDrawable(null);
            addView.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            return view;
        }
        final AvatarItem item = items.get(position - 1);
        addView.setVisibility(View.GONE);
        checkView.setVisibility(Boolean.TRUE.equals(selectionMap.get(item)) ? View.VISIBLE : View.GONE);
        if (item.url != null && item.url.startsWith("http")) {
            Glide.with(context).load(item.url).into(image);
        } else if (item.url != null) {
            Glide.with(context).load(new File(item.url)).into(image);
        }
        boolean custom = item.url != null && item.url.contains(FullAvatarPreviewActivity.CUSTOM_PREFIX);
        deleteView.setVisibility(custom ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(custom ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.remove(item);
                selectionMap.remove(item);
                FileUtils.deleteFile(item.url);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onAvatarAdded(position, item.url);
                }
            }
        } : null);
        return view;
    }
}
