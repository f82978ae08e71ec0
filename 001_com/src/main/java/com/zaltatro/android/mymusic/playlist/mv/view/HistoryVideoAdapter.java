/*
 * Binds music-video history entries into recycler rows and serves as the host that the menu
 * presenter works through. Each row holds its own quick-menu grid. Tapping a row's more button
 * makes the shared MvMenuPresenter toggle that row's menu and posts a HistoryVideoEvent so the
 * fragment can record the selection. Tapping a grid entry asks the presenter to collapse the menu
 * before the delegate handles the action. Positions handed out are data indexes, found by
 * subtracting the recycler view's header count from the layout position, so setRecyclerView must
 * be called before rows are bound or clicked.
 */
package com.zaltatro.android.mymusic.playlist.mv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.common.widget.MenuGridView;
import com.zaltatro.android.mymusic.playlist.mv.entity.HistoryItem;
import com.zaltatro.android.mymusic.playlist.mv.entity.HistoryVideoItem;
import com.zaltatro.android.mymusic.playlist.mv.event.HistoryVideoEvent;
import com.zaltatro.android.mymusic.playlist.mv.presenter.MvMenuPresenter;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class HistoryVideoAdapter extends AbstractRecyclerEditModeAdapter<HistoryItem> implements HistoryVideoHost {
    private Context context;
    private LayoutInflater inflater;
    private KGRecyclerView recyclerView;

    /**
     * One presenter per adapter, shared by all rows, so only one row's menu is tracked as expanded
     * at a time.
     */
    private MvMenuPresenter presenter;

	/**
	 * Receives the chosen menu action once the collapse animation ends; the presenter gets it
	 * through getListAdapter.
	 */
	private MenuItemActionListener delegate;

    public HistoryVideoAdapter(Context context, MenuItemActionListener delegate) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        presenter = new MvMenuPresenter(this);
		this.delegate = delegate;
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // 297 is the only view type given a holder; any other type gets null.
            case 297:
                return new ItemHolder(this, inflater.inflate(
                        R.layout.kg_history_video_item_normal, parent, false));

            default:
                return null;
        }
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            // Every item bound through this case is cast to HistoryVideoItem.
            case 297:
                ((ItemHolder) holder).bind((HistoryVideoItem) getDatas().get(position));
    			break;

            default:
                break;
        }
    }

    @Override
    public int getDataCount() {
        return getDatas() == null ? 0 : getDatas().size();
    }

    @Override
    public int getDataViewType(int position) {
        // The view type comes straight from each item's getType, which is matched against the 297
        // case above.
        return getDatas().get(position).getType();
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void setRecyclerView(KGRecyclerView listView) {
    	this.recyclerView = listView;
    }
    
    @Override
	public int[] getAllPositions() {
		// Lists every data index in order; for example, three items give {0, 1, 2}.
		int[] checks = new int[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			checks[i] = i;
		}
		return checks;
	}
    
    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener listener) {
        // Hands the listener to the presenter's animated hideMenu, which collapses any open menu
        // and redraws the selected row.
        presenter.hideMenu(listener,false);
    }
    
	@Override
	public long[] getSongIds() {
		// Song ids line up with data indexes, and every item is cast to HistoryVideoItem.
		long[] songs = new long[getDatas().size()];
		for (int i = 0; i < getDatas().size(); i++) {
			songs[i] = ((HistoryVideoItem) getDatas().get(i)).getSong().getId();
		}
		return songs;
	}

	@Override
	public KGRecyclerView getRecyclerView() {
		return recyclerView;
	}
    
	@Override
	public MenuItemActionListener getListAdapter() {
		return delegate;
	}

    private static class ItemHolder extends KGRecyclerView.ViewHolder {
        private HistoryVideoAdapter adapter;
        public MenuGridView menuGrid;

        private ImageView portraitView;
        private ImageView tagView;
        private TextView  titleView;
        private TextView  subtitleView;

    	private CheckBox checkBox;
		private View checkBoxLayout;
        private LinearLayout contentLayout;
        private View moreButton;

        private MenuAdapter2 menuAdapter;
        private Menu menu;

        /**
         * Looks up the tapped MenuItem in this row's own menu adapter. The presenter then
         * collapses the menu before the action runs, with the tapped cell as the anchor.
         */
        private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) menuAdapter.getItem(position);
                adapter.presenter.runMenuAction(item, view);
            }
        };

        ItemHolder(HistoryVideoAdapter adapter, View itemView) {
            super(itemView);

            final WeakReference<HistoryVideoAdapter> viewRef =
                    new WeakReference<HistoryVideoAdapter>(adapter);
            this.adapter = viewRef.get();

            // Each holder builds its own like-menu and menu adapter, so the icon change in bind
            // affects only this row's grid.
            menu = QuickMenuHelper.createLikeMenu(this.adapter.getContext());
            menuAdapter = new MenuAdapter2(this.adapter.getContext());

            moreButton = itemView.findViewById(R.id.kg_history_video_item_more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        // Converts the layout position to a data index; for example, with one
                        // header a row at layout position 3 is data index 2. The same index goes
                        // to the presenter and to the event, which the fragment uses to set its
                        // own selectedPosition.
                        adapter.presenter.select(getLayoutPosition()-adapter.recyclerView.getHeaderCount());

                        EventBus.getDefault().post(
                        		new HistoryVideoEvent(297, getLayoutPosition()-adapter.recyclerView.getHeaderCount()));
                    }
                }
            });

            menuGrid = (MenuGridView) itemView.findViewById(R.id.audio_list_menu_gridview);
            menuGrid.setOnItemClickListener(this.itemClickListener);
            menuGrid.setAdapter(menuAdapter);
            menuAdapter.setMenu(menu);

            portraitView = (ImageView)itemView.findViewById(R.id.kg_history_video_item_portrait);
            tagView = (ImageView)itemView.findViewById(R.id.kg_history_video_item_tag);
            titleView = (TextView) itemView.findViewById(R.id.kg_history_video_item_text_one);
            subtitleView = (TextView) itemView.findViewById(R.id.kg_history_video_item_text_two);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            checkBoxLayout = itemView.findViewById(R.id.checkBoxLayout);
            contentLayout = (LinearLayout)itemView.findViewById(R.id.kg_history_video_content_layout);
        }
        
        void bind(final HistoryVideoItem item) {
        	// Asks QuickMenuHelper, by data index, whether this row's menu is the open one, since
        	// holders are recycled between rows.
        	boolean isMenuExpanded = QuickMenuHelper.isPositionExpanded(getLayoutPosition() - adapter.recyclerView.getHeaderCount());
            // An unavailable item hides its menu grid unless the menu is open on this row.
            // Otherwise the grid is made visible and the item is marked as having its menu shown.
            if (!isMenuExpanded && item.isUnavailable()) {
                menuGrid.setVisibility(View.GONE);
            } else {
                menuGrid.setVisibility(View.VISIBLE);
                item.setMenuShown(true);
            }

            String thumbnailURL = item.getThumbnailUrl();
            // Image size from DisplayUtils with arguments 2 and false; it is used as the width in
            // both URL forms below.
            int imgWidth = DisplayUtils.getImageSize(adapter.getContext(), 2, false);
            if(!TextUtils.isEmpty(thumbnailURL)) {
                // Server thumbnail URLs carry a {size} placeholder that receives the width; for
                // example, width 240 turns {size} into 240.
                thumbnailURL = thumbnailURL.replace("{size}", String.valueOf(imgWidth));
            } else {
                // Without a thumbnail, a cover URL is built from the cover hash and a configured
                // template, with the height set to two-thirds of the width; for example, 240 wide
                // gives 160 high.
                String url = ConfigManager2.getInstance().getString(AppConfigKeys.listenMvmoduleUrlThumb);
                thumbnailURL = SongTitleParser.buildCoverUrl(item.getCoverHash(),
                        imgWidth, (int)(imgWidth / 1.5), url);
            }

            if(DebugLog.isDebug) {
                DebugLog.log("cwt_MV", "initDownloadingView,thumbnailURL=" + thumbnailURL);
            }

            // The URL is stored as the view's tag before Glide loads it, and a default icon is
            // shown if the load fails.
            portraitView.setTag(thumbnailURL);
            Glide.with(portraitView.getContext()).load(thumbnailURL).error(R.drawable.local_mv_default_icon).into(portraitView);

            // Media types 1 and 2 select different tag images; any other value leaves tagView as
            // it was.
            if(item.getMediaType() == 1){
                tagView.setImageDrawable(adapter.getContext().getResources().getDrawable(R.drawable.kg_kan_all_tag_short_mv));
            }else if (item.getMediaType()==2){
                tagView.setImageDrawable(adapter.getContext().getResources().getDrawable(R.drawable.kg_kan_all_tag_mv));
            }

            titleView.setText(item.getTitle());

            // The download icon is set or explicitly cleared because the holder may be reused for
            // a row in the other state.
            if (item.isDownloaded()) {
                Drawable downloadDrawable = adapter.getContext().getResources().getDrawable(R.drawable.kg_ico_download_success);

                subtitleView.setCompoundDrawablesWithIntrinsicBounds(downloadDrawable, null, null, null);
                subtitleView.setCompoundDrawablePadding(DisplayUtils.dipToPx(adapter.getContext(), 5.0f));
            } else {
                subtitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            String subtitle = item.getSubtitle();
            // The artist is appended after a separator only when a subtitle exists, with a
            // different label for media type 2 than for the rest. An empty subtitle is shown as
            // is.
            if(!TextUtils.isEmpty(subtitle)){
                if(item.getMediaType() == 2){
                    subtitle += "   |   歌手 " + item.getArtist();
                }else{
                    subtitle += "   |   来自 " + item.getArtist();
                }
            }
            subtitleView.setText(subtitle);

            //checkbox
            if(adapter.isEditMode()){
                checkBoxLayout.setVisibility(View.VISIBLE);
                checkBox.setChecked(LoginManager.isIdSelected(item.getSong().getId()));
                checkBox.setTag(getLayoutPosition() - adapter.recyclerView.getHeaderCount());
                moreButton.setVisibility(View.GONE);
                contentLayout.setPadding(contentLayout.getPaddingLeft(),contentLayout.getPaddingTop(), contentLayout.getContext().getResources().getDimensionPixelSize(R.dimen.kg_group_item_arrow_padding_right),contentLayout.getPaddingBottom()); 
            }else{
                checkBoxLayout.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                contentLayout.setPadding(contentLayout.getPaddingLeft(),contentLayout.getPaddingTop(),0,contentLayout.getPaddingBottom()); 
            }
            
            if (menu != null) {
            	// Item 1 of this row's menu shows the liked or unliked icon, and the grid adapter
            	// is told to redraw.
            	menu.getItem(1).setIcon(item.isLiked() ?R.drawable.kg_kuqun_liked_btn:R.drawable.kg_kuqun_like_btn);
            	menuAdapter.notifyDataSetChanged();
            }
            
            // Runs last so that edit mode hides the grid regardless of the visibility chosen at
            // the top of bind.
            if (adapter.isEditMode()) {
            	menuGrid.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the items; the result is -1 only when there is no data list.
        return getDatas() == null ? -1L : getDatas().get(position).getId();
    }

	@Override
	public HistoryVideoAdapter getAdapter() {
		// The adapter is its own HistoryVideoHost adapter, which is where the presenter reads the
		// data list and calls refreshItem.
		return this;
	}

}
