/*
 * Bottom-sheet dialog offering one row that adds a single song to a cloud playlist. The
 * constructor fills a MenuAdapter with that row, inflates a KGRecyclerView content layout, sizes
 * the list from the row count, titles the dialog with the song name, and hands the content to the
 * base dialog through createBodyViews. Tapping a row dismisses the dialog, then passes the song to
 * CloudPlaylistHelper.
 */
package com.zaltatro.android.app.personalfm.add;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.dialog8.sizebottom.SizeBottomDialog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistDialog extends SizeBottomDialog {


    private DelegateFragment fragment;

    private View titleView;
    private TextView titleTextView;
    private View contentView;
    private KGRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private MenuAdapter menuAdapter;
    private List<MenuItem2> menuItems=new ArrayList<>();

    private boolean isDismissed = false;//是否消退
    private KGMusic song;

    private int selectedIndex;


    private LayoutInflater inflater;
    private String tag = "MiddlePageFragment";

    public AddToPlaylistDialog(DelegateFragment fragment, KGMusic song) {

        super(fragment.getContext());

        this.fragment = fragment;

        menuAdapter=new MenuAdapter(getContext());

        menuItems.add(new MenuItem2("添加到歌单", R.drawable.ic_personfm_add_dialog));

        menuAdapter.setItems(menuItems);

        this.song=song;

        this.selectedIndex = selectedIndex;


       // titleView is assigned only in createTitleView, so that method must already have run here,
       // or this lookup hits a null view.
       titleTextView = (TextView) titleView.findViewById(R.id.common_botton_dialog_titleview);
        inflater = LayoutInflater.from(fragment.getContext());

        contentView = inflater.inflate(R.layout.mv_singer_dialog_content, null, false);
        recyclerView = (KGRecyclerView) contentView.findViewById(R.id.mv_singer_dialog_recycle_view);
        /** 初始化 RecyclerView */
        layoutManager = new LinearLayoutManager(fragment.getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(menuAdapter);


        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {

                // The helper takes a list, so the single song is wrapped in a one-element list.
                List<KGMusic> msg=new ArrayList<>();
                msg.add(AddToPlaylistDialog.this.song);

                // The dialog closes before the playlist call instead of waiting on its outcome;
                // every callback method below is empty, so nothing here reacts to the user's
                // choice.
                dismiss();

                CloudPlaylistHelper.getInstance().addMusicToPlaylist(AddToPlaylistDialog.this.fragment.getContext(),msg, 0L, new ButtonDialog.ClickCallback() {
                    @Override
                    public void onBeforeOk() {

                    }

                    @Override
                    public void onAfterOk() {

                    }

                    @Override
                    public void onBeforeCancel() {

                    }

                    @Override
                    public void onAfterCancel() {

                    }
                }   , new CloudMusicModel(true,true,null,"personal_fm",false), true);

            }
        });




        // With five or fewer rows the list fits its height without scrolling, so over-scroll is
        // switched off; the single row added above takes the NEVER branch.
        if(menuItems.size()>5){
            recyclerView.setOverScrollMode( View.OVER_SCROLL_ALWAYS);
        }else{
            recyclerView.setOverScrollMode( View.OVER_SCROLL_NEVER);
        }

        titleTextView.setGravity(Gravity.LEFT|Gravity.CENTER);
        titleTextView.setText("歌曲："+song.getDisplayName());


        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();

        // Past five rows the height is capped at a fixed dimension; otherwise it is the row count
        // times one row height, so one row gives exactly one row height.
        if (menuItems.size() > 5) {
            lp.height = this.getContext().getResources().getDimensionPixelOffset(R.dimen.mv_singer_dialog_height);
        } else {
            lp.height = menuItems.size() * this.getContext().getResources().getDimensionPixelOffset(R.dimen.dialog8_row_height);
        }

        this.setNegativeText("取消");

        // This must come after contentView is inflated above, because createBodyViews returns that
        // field as it stands.
        this.addBodyViews(this.createBodyViews());


    }





    @Override
    protected View createTitleView() {
        // Kept in a field so the constructor can find the title text view inside it.
        this.titleView = this.getLayoutInflater().inflate(R.layout.personfm_dialog_title,null);
        return this.titleView;
    }



    @Override
    protected View[] createBodyViews() {
        return new View[]{this.contentView};
    }
}
