/*
 * Feeds a grid RecyclerView with skin themes grouped into categories held by the SkinThemeManager
 * singleton, which maps every adapter position to a category and an item. Each hot category
 * collapses into one horizontally scrolling row, and the last position is always a footer.
 * refresh() caches the current skin name from SkinPrefs and recomputes each item's download state
 * from the progress store, the files on disk and version comparisons; binding then reads those
 * states. The custom-skin cell's background is loaded by a single BitmapLoader whose callback
 * posts view updates to the main thread. Clicks from grid cells and inner rows reach thumbListener
 * with the ThemeItem taken from the clicked view's tag.
 */
package com.zaltatro.android.skin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.skin.download.BitmapLoader;
import com.zaltatro.android.skin.download.ProgressStore;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.listener.ThumbClickListener;
import com.zaltatro.android.skin.utils.SkinThemeHelper;
import com.zaltatro.android.skin.utils.ThemeJsonParser;
import com.zaltatro.android.skin.utils.ThemeSizeUtils;
import com.zaltatro.android.skin.widget.SkinColorLayerView;
import com.zaltatro.android.skin.widget.SkinPreviewController;
import com.zaltatro.android.skin.widget.ThemeState;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.debug.TagTimer;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinVersion;
import com.zaltatro.common.skinpro.config.SkinPalette;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.utils.SkinVerChecker;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * View types are 0 for recommended cells, 1 for a hot-category row, 2 for ordinary cells and 3 for
 * the footer; getItemViewType, onCreateViewHolder, onBindViewHolder and the span lookup all rely
 * on these numbers.
 */
public class SkinOnlineGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Fragment fragment;
    /**
     * Footer height in pixels, applied on each footer bind; it stays 0 until setItemHeight is
     * called.
     */
    private int itemHeight;
    private ThumbClickListener thumbListener;
    /**
     * One-shot flag: bindBackground passes its negation to the loader and then resets it to false,
     * so setBgEnabled(true) affects only the next background load.
     */
    private boolean bgEnabled = false;
    private final BitmapLoader bgLoader;
    /**
     * Stored items keyed by theme id, supplied by setData; null until then, and putItem and
     * getItemById both tolerate that.
     */
    private SparseArray<ThemeItem> itemsById;
    /**
     * Index into SkinPalette.RGB_COLORS_BACKUP for the preview bar colour; an index at or past the
     * array length falls back to entry 0.
     */
    private int barColorIndex;
    /**
     * Shared by every grid cell and by the inner hot-row adapter; it casts the view tag to
     * ThemeItem, so every clickable view must be tagged during binding.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (thumbListener != null) {
                thumbListener.onThumbClicked(view, (ThemeItem) view.getTag(), SkinPreviewController.PreviewSource.ONLINE);
            }
        }
    };
    /**
     * Cached by refresh(); while it is null or empty, isItemInUse returns false and no item can
     * reach USING through a file-path match.
     */
    private String currentSkinName;
    private final SkinThemeHelper stringResolver;
    private View.OnTouchListener touchListener;
    private final int largeWidth;
    private final int largeHeight;
    private final int smallWidth;
    private final int smallHeight;
    private final SkinThemeManager itemManager;
    public ProgressStore repository;
    /**
     * The loader callback may run off the main thread, so view changes are posted through this
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SkinOnlineGridAdapter(Fragment fragment, ProgressStore progressRepository,
                                 SkinThemeHelper stringResolver) {
        this.fragment = fragment;
        this.stringResolver = stringResolver;
        // Only one loader exists per adapter; releaseBgLoader shuts it down and the final field is
        // never replaced.
        this.bgLoader = new BitmapLoader(1);
        this.bgLoader.setCallback(new BitmapLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(View targetView, View imageView, Bitmap bitmap, String path) {
                // Results without a target view are dropped, and only SkinColorLayerView targets
                // are handled.
                if (targetView == null) {
                    return;
                } else {
                    if (targetView != null && targetView instanceof SkinColorLayerView) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SkinColorLayerView colorLayer = (SkinColorLayerView) targetView;
                                // Skips a bitmap already set as the base, and skips views that are
                                // no longer visible; every bind hides the colour layer first, so a
                                // recycled cell that no longer shows the custom background ignores
                                // a late result.
                                if (bitmap != null && bitmap != colorLayer.getBaseBitmap() && targetView.getVisibility() == View.VISIBLE) {
                                    colorLayer.setBaseBitmap(bitmap);
                                    colorLayer.applyBitmap(bitmap, CommonSettingPrefs.getInstance().isCustomSkinBlur(), false, true);
                                    colorLayer.invalidate();
                                }
                            }
                        });
                    }

                }
            }
        });
        // Sizes are read once: the large pair sizes ordinary cells, hot rows and the initial
        // colour layer, and the small pair sizes recommended cells.
        int[] largeSize = ThemeSizeUtils.getThemeItemSize();
        this.largeWidth = largeSize[0];
        this.largeHeight = largeSize[1];
        int[] smallSize = ThemeSizeUtils.getPreviewItemSize();
        this.smallWidth = smallSize[0];
        this.smallHeight = smallSize[1];
        itemManager = SkinThemeManager.getInstance();
        repository = progressRepository;
    }

    // 获取item总数
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (itemManager == null) {
            return itemCount;
        }
        for (SkinCategory group : itemManager.getCategories()) {
            if (group.isHotSkin()) {
                itemCount++;
            } else {
                itemCount += group.getThemeCount();
            }
        }
        itemCount++;//加上底部
        return itemCount;
    }

    /**
     * 获取item数据
     */
    private Object getItemAt(int position, boolean isGrid) {
        if (itemManager == null) {
            return null;
        }
        return itemManager.getItemAt(position, isGrid);
    }

    public void setThumbClickListener(ThumbClickListener thumbClickListener) {
        this.thumbListener = thumbClickListener;
    }

    private boolean isBgEnabled() {
        return bgEnabled;
    }

    public void setBgEnabled(boolean bgEnabled) {
        this.bgEnabled = bgEnabled;
    }

    /**
     * 加载背景
     */
    private void bindBackground(SkinColorLayerView colorLayer, KGImageView bgImage) {
        String bgPath;
        String localBg = KGApplication.getContext().getFilesDir() + "/skin/main_bg.jpg";
        ThemeItem localItem = ThemeJsonParser.loadCurrentTheme();
        if (FileUtils.exists(localBg)) {
            bgPath = localBg;
        } else if (localItem != null) {
            bgPath = localItem.getMainBgPath();
        } else {
            bgPath = "";
        }

        if (FileUtils.exists(bgPath)) {
            if (bgLoader != null) {
                // The last argument is the negated one-shot flag, which is cleared immediately
                // afterwards.
                bgLoader.load(colorLayer, bgImage, bgPath, !isBgEnabled());
                setBgEnabled(false);
            }
            // The alpha preference is parsed with Integer.parseInt, which throws
            // NumberFormatException if the stored string is not a decimal integer.
            colorLayer.setOverColorAlpha(Integer.parseInt(SkinPrefs.getCustomSkinAlpha()));
            // Example: with 8 backup colours, index 3 picks entry 3 and index 8 falls back to
            // entry 0.
            colorLayer.setBarColor(barColorIndex >= SkinPalette.RGB_COLORS_BACKUP.length ? SkinPalette.RGB_COLORS_BACKUP[0] : SkinPalette.RGB_COLORS_BACKUP[barColorIndex]);
            colorLayer.invalidate();
            colorLayer.setVisibility(View.VISIBLE);
            bgImage.setVisibility(View.INVISIBLE);
        } else {
            // The resource is set directly so the button appears at once, before Glide delivers
            // its own load.
            bgImage.setImageResource(R.drawable.kg_skin_add_btn);
            Glide.with(fragment).load(Integer.valueOf(R.drawable.kg_skin_add_btn))
                    .error(R.drawable.kg_skin_add_btn).into(bgImage);
            colorLayer.setVisibility(View.INVISIBLE);
            bgImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The name must be read before updateAllStates, because updateItemState compares file paths
     * against it; notifyDataSetChanged then rebinds with the fresh states.
     */
    public void refresh() {
        currentSkinName = SkinPrefs.getSkinName();
        updateAllStates();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {//热门 横向滑动 类别
            return new InnerListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_item_layout, parent, false));
        } else if (viewType == 0 || viewType == 2) {//普通 类别
            return new SkinBgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.skin_grid_item, parent, false));
        } else if (viewType == 3) {//尾部
            return new FootHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.skin_center_list_foot, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // Paired with the end time logged below to report the bind duration per view type.
        long startTime = System.currentTimeMillis();
        int viewType = getItemViewType(position);

        //设置尾部
        if(viewType == 3) {
            FootHolder footHolder = (FootHolder) holder;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footHolder.footView.getLayoutParams();
            // The footer's layout params are changed in place to the height given by
            // setItemHeight.
            params.height = getItemHeight();
        }
        //设置热门类型的 之外的数据
        ThemeItem themeItem = (ThemeItem) getItemAt(position, true);
        SkinCategory group = findGroup(position);

        if (themeItem == null || group == null) {
            return;
        } else {
            if (viewType == 1) {
                InnerListHolder verticalHolder = (InnerListHolder) holder;
                // The filter is set before the items because setItems triggers
                // notifyDataSetChanged on the inner adapter, which then binds with this filter.
                verticalHolder.setFilter(currentSkinName);
                // The row shows the manager's pinned items as a whole, not the single item found
                // for this position.
                verticalHolder.setItems(itemManager.getPinnedItems());
            } else {
                SkinBgHolder holder2 = (SkinBgHolder) holder;
                TagTimer.mark("position@" + position);
                // Visibilities are reset here because a recycled holder may carry state from a
                // different kind of cell.
                holder2.itemView.setVisibility(View.VISIBLE);
                holder2.deleteView.setVisibility(View.GONE);
                holder2.cornerMark.setVisibility(View.GONE);
                // Both clickable views carry the item bound at this point; a later reassignment of
                // themeItem does not change these tags.
                holder2.bgImage.setTag(themeItem);
                holder2.colorLayer.setTag(themeItem);
                // Only bindBackground makes the colour layer visible again, and the loader
                // callback checks that visibility before applying a bitmap.
                holder2.colorLayer.setVisibility(View.INVISIBLE);
                holder2.bgImage.setVisibility(View.VISIBLE);
                // Recommended cells use the small size and split into three cases: an online
                // theme, the local custom skin, and the default or solid-colour cell.
                if (viewType == 0) {//推荐
                    ViewGroup.LayoutParams bgLayoutParams = holder2.bgImage.getLayoutParams();
                    bgLayoutParams.height = smallHeight;
                    bgLayoutParams.width = smallWidth;
                    holder2.bgImage.setLayoutParams(bgLayoutParams);

                    {
                        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder2.mainLayout.getLayoutParams();
                        // The cell height is the image height plus 56 dp.
                        params.height = smallHeight + DisplayUtils.dpToPx(KGCommonApplication.getContext(), 56.0F);
                    }

                    // Only a non-default item in a non-solid-colour category gets an online
                    // thumbnail or the custom background; everything else falls to the
                    // default/current-skin branch.
                    if (!themeItem.isDefaultType() && !group.isSolidColor()) {
                        if (!themeItem.isLocalType()) {
                            Glide.with(fragment).load(themeItem.getThumb())
                                    .error(R.drawable.kg_skin_thumb_default).into(holder2.bgImage);
                            if (isLatest(themeItem)) {
                                holder2.downloadIcon.setVisibility(View.GONE);
                                holder2.downloadCount.setVisibility(View.VISIBLE);
                                holder2.downloadCount.setText(KGCommonApplication.getContext().getString(R.string.skin_description_latest));
                            } else {
                                holder2.downloadIcon.setVisibility(View.VISIBLE);
                                holder2.downloadCount.setVisibility(View.VISIBLE);
                                holder2.downloadCount.setText(NumberFormatUtils.formatCount(themeItem.getDownloadCount()));
                            }
                            holder2.titleView.setText(themeItem.getThemeTitle());
                        } else {
                            // The holder constructor gave the colour layer the large size, so the
                            // custom cell shrinks it to match the small image.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder2.colorLayer.getLayoutParams();
                            params.height = smallHeight;
                            params.width = smallWidth;
                            holder2.colorLayer.setLayoutParams(params);
                            bindBackground(holder2.colorLayer, holder2.bgImage);

                            // Marks the custom item as in use whenever a custom skin is active,
                            // whatever updateItemState computed.
                            if (SkinPrefs.isCustomSkin()) {
                                themeItem.setDownloadState(ThemeState.USING);
                            }
                            holder2.titleView.setText(KGCommonApplication.getContext().getString(R.string.skin_custom_theme));

                            holder2.downloadIcon.setVisibility(View.INVISIBLE);
                            holder2.downloadCount.setVisibility(View.INVISIBLE);
                            holder2.downloadCount.setText(KGCommonApplication.getContext().getString(R.string.skin_description_default));
                        }
                    } else {
                        // Shows the current skin when the manager finds a default item for the
                        // cached name and the default skin is not active; otherwise it shows the
                        // default drawable.
                        ThemeItem skinItem = getCurrentSkinItem();
                        if (skinItem == null || SkinPrefs.isDefaultSkin()) {
                            holder2.bgImage.setImageResource(R.drawable.custom_bg_default);
                            Glide.with(fragment).load(Integer.valueOf(R.drawable.custom_bg_default))
                                    .error(R.drawable.custom_bg_default).into(holder2.bgImage);

                            // The current name is compared with the literal "defalut_skin" exactly
                            // as written.
                            if (!TextUtils.isEmpty(currentSkinName) && currentSkinName.equals("defalut_skin")) {
                                themeItem.setDownloadState(ThemeState.USING);
                            }
                            holder2.downloadCount.setText(KGCommonApplication.getContext().getString(R.string.skin_name_default));
                            holder2.downloadIcon.setVisibility(View.GONE);
                            holder2.downloadCount.setVisibility(View.VISIBLE);
                            holder2.titleView.setText(KGCommonApplication.getContext().getString(R.string.skin_color_theme));
                        } else {
                            Glide.with(fragment).load(skinItem.getThumb()).error(R.drawable.kg_skin_thumb_default).into(holder2.bgImage);
                            holder2.downloadCount.setText(skinItem.getThemeTitle());
                            holder2.downloadIcon.setVisibility(View.GONE);
                            holder2.downloadCount.setVisibility(View.VISIBLE);
                            holder2.titleView.setText(KGCommonApplication.getContext().getString(R.string.skin_color_theme));
                            // Replaced so the privilege badge and selection tip below describe the
                            // current skin item rather than the placeholder.
                            themeItem = skinItem;
                        }
                    }

                } else {
                    // Ordinary cells use the large size and always show an online thumbnail with
                    // either the latest label or a download count.
                    ViewGroup.LayoutParams bgLayoutParams = holder2.bgImage.getLayoutParams();
                    bgLayoutParams.height = largeHeight;
                    bgLayoutParams.width = largeWidth;
                    {
                        ViewGroup.LayoutParams params = holder2.mainLayout.getLayoutParams();
                        params.height = largeHeight + DisplayUtils.dpToPx(KGCommonApplication.getContext(), 56.0F);
                    }
                    holder2.bgImage.setLayoutParams(bgLayoutParams);
                    Glide.with(fragment).load(themeItem.getThumb())
                            .error(R.drawable.kg_skin_thumb_default).into(holder2.bgImage);

                    if (isLatest(themeItem)) {
                        holder2.downloadIcon.setVisibility(View.GONE);
                        holder2.downloadCount.setVisibility(View.VISIBLE);
                        holder2.downloadCount.setText(KGCommonApplication.getContext().getString(R.string.skin_description_latest));
                    } else {
                        holder2.downloadIcon.setVisibility(View.VISIBLE);
                        holder2.downloadCount.setVisibility(View.VISIBLE);
                        holder2.downloadCount.setText(NumberFormatUtils.formatCount(themeItem.getDownloadCount()));
                    }
                    holder2.titleView.setText(themeItem.getThemeTitle());
                }

                // The first matching privilege flag picks the badge, so a cell shows at most one
                // badge.
                if (themeItem.isPrivilegeFree()) {
                    holder2.privilegeTag.setImageResource(R.drawable.skin_privilege_vip);
                    holder2.privilegeTag.setVisibility(View.VISIBLE);
                } else if (themeItem.isPrivilegeVip()) {
                    holder2.privilegeTag.setImageResource(R.drawable.skin_privilege_music_package);
                    holder2.privilegeTag.setVisibility(View.VISIBLE);
                } else if (themeItem.isPrivilegeExtra()) {
                    holder2.privilegeTag.setImageResource(R.drawable.skin_privilege_pay_album);
                    holder2.privilegeTag.setVisibility(View.VISIBLE);
                } else {
                    holder2.privilegeTag.setVisibility(View.GONE);
                }

                // 0 and 8 are the values of View.VISIBLE and View.GONE.
                holder2.selectedTip.setVisibility(isItemInUse(themeItem) ? 0 : 8);
                TagTimer.mark("position@" + position);
            }

            long endTime = System.currentTimeMillis();
            DebugLog.log("xyzLog", "onBindViewHolder coast time :" + (endTime - startTime) + "----- view type :" + viewType);
        }
    }

    /**
     * Looks up the default item by the cached skin name; the name is passed through even when it
     * is null.
     */
    private ThemeItem getCurrentSkinItem() {
        String skinName = currentSkinName;
        return itemManager.findDefaultItemByPath(skinName);
    }

    private SkinCategory findGroup(int position) {
        if (itemManager == null) {
            return null;
        }
        return itemManager.getCategoryAtPosition(position, true);
    }

    /**
     * True only when the new-time string parses with the given pattern, lies in the future, and
     * the download count is below 50000. Example: a new time one day ahead with 1200 downloads
     * gives true, so the cell shows the latest label; an empty or unparsable time gives false.
     */
    private boolean isLatest(ThemeItem item) {
        if(TextUtils.isEmpty(item.getNewTime())) {
            return false;
        }
        Date res = DateFormatUtils.parse(item.getNewTime(), "yyyy-MM-dd HH:mm:ss");
        if(res == null) {
            return false;
        }
        return res.getTime() - (new Date()).getTime() > 0 &&
                item.getDownloadCount() < 50000;
    }

    /**
     * Stops the single background loader.
     */
    public void releaseBgLoader() {
        if (bgLoader != null) {
            bgLoader.shutdown();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (itemManager == null) {
            return 2;
        } else {
            int last = getItemCount() - 1;
            if(position == last) {
                return 3;
            }
            SkinCategory group = itemManager.getCategoryAtPosition(position, true);
            if (group.isRecommended()) {//推荐
                return 0;
            } else if (group.isHotSkin()) {//热门
                return 1;
            } else {//其它
                return 2;
            }
        }
    }

    /**
     * 压入数据
     */
    public void putItem(ThemeItem item) {
        if (itemsById != null) {
            itemsById.append(item.getThemeId(), item);
        }
    }

    public void setBarColorIndex(int barColorIndex) {
        this.barColorIndex = barColorIndex;
    }

    public SkinCategory getGroupAt(int position) {
        return itemManager.getCategoryAtPosition(position, true);
    }

    public SkinCategory getGroupHead(SkinCategory group) {
        return itemManager.getNextCategory(group);
    }

    public SkinCategory resolveGroup(SkinCategory group, int relativePosition) {
        // Looks up the item at the position first, then delegates to the three-argument overload.
        ThemeItem item = itemManager.getItemAt(relativePosition, true);
        return resolveGroup(group, item, relativePosition);
    }

    public SkinCategory resolveGroup(SkinCategory group, ThemeItem item, int relativePosition) {
        return itemManager.getCategoryAfterMove(group, item, relativePosition);
    }

    public ThemeItem getThemeAt(int relativePosition) {
        return itemManager.getItemAt(relativePosition, true);
    }

    public ArrayList<ThemeItem> getGroupItems(SkinCategory group) {
        return itemManager.getCategoryItemsOf(group);
    }

    public void setGroupPosition(SkinCategory group, int position) {
        // Forwards the category and position to the manager's sortCategory.
        itemManager.sortCategory(group, position);
    }

    public int indexOfName(String name) {
        return itemManager.getCategoryOffset(name);
    }

    /**
     * 类别在全部数据的位置
     */
    public int indexOfGroup(SkinCategory group) {
        return itemManager.indexOfCategory(group);
    }

    public int getGroupSize(int position, boolean isGrid) {
        // Returns whatever manager.getItemPositionAt reports for the position and grid flag.
        return itemManager.getItemPositionAt(position, isGrid);
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * 返回所有类别
     */
    public ArrayList<SkinCategory> getGroups() {
        return itemManager.getCategories();
    }

    /**
     * 获取某类别
     */
    public SkinCategory getGroupByIndex(int index) {
        return itemManager.getCategoryByIndex(index);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * 设置数据
     */
    public void setData(HashMap<SkinCategory, ArrayList<ThemeItem>> itemsMap, SparseArray<ThemeItem> itemsArray) {
        itemManager.addCategories(itemsMap);
        itemManager.markItemStyles();//标示位置
        this.itemsById = itemsArray;
    }

    /**
     * 确保自定义类别
     */
    public void ensureCustomGroup() {
        SkinCategory defaultGroup = itemManager.getDefaultCategory();
        if (defaultGroup == null) {
            defaultGroup = SkinCategory.createRecommended();
        }
        itemManager.clear();
        itemManager.addItem(defaultGroup, this.stringResolver.createThemeItem("自定义皮肤"));
        itemManager.addItem(defaultGroup, this.stringResolver.createDefaultItem());
    }

    private ThemeItem getItemById(int themeId) {
        // Returns null both when no array is set and when the id is absent.
        return itemsById != null ? itemsById.get(themeId, null) : null;
    }

    /**
     * 刷新所有的下载状态
     */
    private void updateAllStates() {
        for (ArrayList<ThemeItem> group : itemManager.getCategoryItems().values()) {
            if(group == null || group.isEmpty()) {
                continue;
            }
            for (ThemeItem item : group) {
                updateItemState(item);
            }
        }
        for (ThemeItem item : itemManager.getDefaultItems()) {
            updateItemState(item);
        }
    }

    /**
     * 刷新item状态
     */
    private void updateItemState(ThemeItem item) {
        String filePath = item.getThemeFilePath();
        if (!TextUtils.isEmpty(filePath) && repository.contains(filePath)) {
            item.setDownloadState(ThemeState.DOWNLOADING);
            return;
        }
        ThemeItem storedItem = getItemById(item.getThemeId());
        // An item counts as downloaded only when a stored copy exists under its id and both its
        // theme file and its info file exist on disk.
        boolean isDownloaded = storedItem != null && !TextUtils.isEmpty(filePath)
                && FileUtils.exists(filePath) && FileUtils.exists(item.getInfoFilePath());
        if (item.isDefaultType() || isDownloaded) {
            SkinVersion skinVersion = isDownloaded
                    ? storedItem.getSkinVersion() : item.getSkinVersion();
            switch (SkinVerChecker.getInstance().compareWithCurrent(skinVersion)) {
                case "MAX_LOWER":
                case "MIN_LOWER":
                    item.setDownloadState(ThemeState.UPDATE);
                    break;
                case "MAX_HIGHER":
                case "MIN_HIGHER":
                case "EQUAL":
                    String differenceRes = "";
                    // The item's version is compared with the stored copy's, and a MIN_LOWER
                    // result turns USE into UPDATE.
                    if (storedItem != null) {
                        differenceRes = SkinVerChecker.getInstance().compareVersions(
                                item.getSkinVersion(), storedItem.getSkinVersion());
                    }
                    if (!differenceRes.equals("") && "MIN_LOWER".equals(differenceRes)) {
                        item.setDownloadState(ThemeState.UPDATE);
                    } else {
                        item.setDownloadState(ThemeState.USE);
                    }
                    break;
            }
        } else {
            item.setDownloadState(ThemeState.DOWNLOAD);
            return;
        }

        // A suffix match on the current skin name upgrades the state. Example: a path ending in
        // "blue.skin" with currentSkinName "blue.skin" and state UPDATE becomes UPDATE_USING; with
        // state USE it becomes USING.
        if (!TextUtils.isEmpty(currentSkinName) && !TextUtils.isEmpty(filePath)
                && filePath.endsWith(currentSkinName)) {
            if (item.getState() == ThemeState.UPDATE) {
                item.setDownloadState(ThemeState.UPDATE_USING);
            } else {
                item.setDownloadState(ThemeState.USING);
            }
        }
    }

    /**
     * False when there is no cached name or the manager has no categories. A local item counts as
     * in use whenever a custom skin is active; otherwise the theme file path must end with the
     * cached name.
     */
    private boolean isItemInUse(ThemeItem item) {
        boolean isInUse = false;
        if (!TextUtils.isEmpty(currentSkinName) && itemManager.hasCategories()) {
            if (item == null) {
                return false;
            }
            if (item.isLocalType() && SkinPrefs.isCustomSkin()) {
                return true;
            }

            isInUse = !TextUtils.isEmpty(item.getThemeFilePath()) && item.getThemeFilePath().endsWith(currentSkinName);
        }
        return isInUse;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            // Recommended cells (type 0), hot rows (type 1) and the footer (type 3) span the whole
            // row. Ordinary cells take one span each. This lookup is installed only if a
            // GridLayoutManager is already set when the adapter attaches.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemType = getItemViewType(position);
                    return (itemType == 0 || itemType == 1 || itemType == 3)
                            ? gridManager.getSpanCount() : 1;
                }
            });
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Listeners and drawables are attached once here and reused for every item this holder binds.
     */
    public class SkinBgHolder extends RecyclerView.ViewHolder {
        final View deleteView;
        final ImageView cornerMark;
        final KGImageView privilegeTag;
        final TextView downloadCount;
        final TextView titleView;
        final KGCommonCircularImageView selectedTip;
        final KGImageView bgImage;
        final SkinColorLayerView colorLayer;
        final ImageView downloadIcon;
        final View mainLayout;

        public SkinBgHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.skin_item_main_layout);
            bgImage = itemView.findViewById(R.id.skin_bg);
            bgImage.setDefaultImageResource(R.drawable.kg_skin_thumb_default);
            bgImage.setImageResource(R.drawable.kg_skin_thumb_default);
            privilegeTag = itemView.findViewById(R.id.skin_privilege_tag);
            selectedTip = itemView.findViewById(R.id.selected_bg_tip);
            cornerMark = itemView.findViewById(R.id.corner_mark_bg);
            bgImage.setOnClickListener(clickListener);
            // touchListener is read when the holder is built, so setTouchListener only reaches
            // holders created after that call.
            bgImage.setOnTouchListener(touchListener);
            deleteView = itemView.findViewById(R.id.kg_skin_change_delete);
            titleView = itemView.findViewById(R.id.skin_tx_title);
            colorLayer = itemView.findViewById(R.id.cunstom_skin_iamge);
            colorLayer.setKgMainDrawable(itemView.getContext().getResources().getDrawable(R.drawable.skin_pre_ting_main_bg));
            colorLayer.setmSpecialBarDrawable(itemView.getContext().getResources().getDrawable(R.drawable.skin_pre_special_playing_bar_progress));
            downloadIcon = itemView.findViewById(R.id.skin_download_count_icon);
            downloadCount = itemView.findViewById(R.id.skin_download_count_description);
            ViewGroup.LayoutParams params = colorLayer.getLayoutParams();
            // The colour layer starts at the large size; recommended custom cells resize it during
            // binding.
            params.height = largeHeight;
            params.width = largeWidth;
            colorLayer.setNeedHandleMeasure(false);
            colorLayer.setLayoutParams(params);
            colorLayer.setOnClickListener(clickListener);
            colorLayer.setOnTouchListener(touchListener);
            // The download-count container is made visible once; binding then toggles only its
            // icon and text.
            itemView.findViewById(R.id.skin_download_count_container).setVisibility(  View.VISIBLE);
        }
    }

    final class FootHolder extends RecyclerView.ViewHolder {

        public final View footView;

        public FootHolder(View itemView) {
            super(itemView);
            footView = itemView.findViewById(R.id.foot_view);
        }
    }

    /**
     * Holds a horizontal RecyclerView with its own adapter, which shares this adapter's fragment,
     * click listener and touch listener; the touch listener is again captured at construction.
     */
    final class InnerListHolder extends RecyclerView.ViewHolder {
        public final KGSkinInnerRecycleView recyclerView;
        public final KgSkinRecycleViewInnerAdapter innerAdapter;

        public InnerListHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.skin_center_horizontal_recycle_view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            // The row height is the large image height plus 26 dp.
            params.height = largeHeight + DisplayUtils.dpToPx(KGCommonApplication.getContext(), 26.0F);
            innerAdapter = new KgSkinRecycleViewInnerAdapter(fragment, clickListener, touchListener);
            recyclerView.setAdapter(this.innerAdapter);
            recyclerView.setScrollInterceptor(new KGSkinInnerRecycleView.ScrollInterceptor() {
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        /**
         * Replaces the row's items and rebinds the whole inner list.
         */
        public void setItems(ArrayList<ThemeItem> items) {
            innerAdapter.setThemeItems(items);
            innerAdapter.notifyDataSetChanged();
        }

        /**
         * Stores the filter key only; it takes effect on the inner adapter's next rebind, such as
         * the one that setItems triggers.
         */
        public void setFilter(String filter) {
            innerAdapter.setFilterKey(filter);
        }
    }
}
