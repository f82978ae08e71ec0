/*
 * Builds a side popup that lists related MVs and dismisses itself after 5 seconds without touch.
 * Callers fill it through setMvList, setHighlightPosition and setLoading, then call show, which
 * first redraws through updateView and then starts the timer. Touching the list cancels the timer
 * on press and restarts it on release, while any key on the list or a touch handled by the content
 * view closes the popup at once.
 */
package com.zaltatro.android.mv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.adapter.MvRelatedListPopAdapter;
import com.zaltatro.common.widget.LoadingImageView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class MvRelatedPopup {
    private LayoutInflater inflater;
    private ListView listView; // 弹出相关mv菜单列表
    private MvRelatedListPopAdapter adapter;
    /**
     * Supplied by the caller and attached to the list, so item taps are handled outside this
     * class.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private Context context;

    private PopupWindow popupWindow;

    private String playlistName;
    private TextView countView; // 数量view
    private TextView titleView;

    private LoadingImageView loadingView;
    private TextView emptyView;

    /**
     * Read only by updateView; setLoading alone does not change the views until updateView or show
     * runs.
     */
    private boolean loading;

    public MvRelatedPopup(Context context, AdapterView.OnItemClickListener itemClickListener, String playlistName) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        adapter = new MvRelatedListPopAdapter(this.context);
        this.playlistName = playlistName;
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.mv_list_pop_window, null);

        titleView = (TextView) popupView.findViewById(R.id.playlist_title);
        countView = (TextView) popupView.findViewById(R.id.playlist_count);
        emptyView = (TextView) popupView.findViewById(R.id.related_mv_empty_tv);
        loadingView = (LoadingImageView) popupView.findViewById(R.id.loading_progress);

        listView = (ListView) popupView.findViewById(R.id.mv_list_pop);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // Returning false leaves scrolling and item clicks to the list. Press clears every pending
        // message, and release starts a new 5 second timer, so the popup stays open while the
        // finger is down.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {// Touch down code
                    dismissHandler.removeCallbacksAndMessages(null);
                }
                if (action == MotionEvent.ACTION_UP) {// Touch up code
                    dismissHandler.removeMessages(3841);
                    dismissHandler.sendEmptyMessageDelayed(3841, 5000);
                }

                return false;
            }
        });
        // Every key event, press or release, closes the popup and is consumed.
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        // Width comes from a dimension resource and height fills the parent; being focusable lets
        // key events reach the list.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, context.getResources().getDimensionPixelSize(R.dimen.mv_list_pop_width),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.MVPopListAnimation);
            // Returns false, so the touch is not consumed after the popup is closed.
            popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popupWindow.dismiss();
                    return false;
                }
            });
        }
    }

    /**
     * Picks one of three states: loading shows only the spinner; an empty adapter shows the empty
     * text and "(0)"; otherwise the count is shown and the highlighted row is scrolled to sit two
     * item heights below the top, for example 120 px with 60 px items.
     */
    public void updateView() {
        if (adapter != null) {
            titleView.setText(context.getResources().getText(R.string.mv_related_playlist));
            if (loading) {
                loadingView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                if (adapter.getCount() <= 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    countView.setText("(0)");
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    countView.setText("(" + adapter.getCount() + ")");
                    adapter.notifyDataSetChanged();
                    if (listView != null) {
                        listView.setSelectionFromTop(adapter.getHighlightPosition(),
                                context.getResources().getDimensionPixelSize(R.dimen.mv_list_pop_item_heigh) * 2);
                    }
                }
            }
        } else {
            titleView.setText(context.getResources().getText(R.string.mv_related_playlist));
            countView.setText("(" + 0 + ")");
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置mv列表弹出框Mv列表数据
     */
    public void setMvList(ArrayList<MV> list) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    public void setHighlightPosition(int position) {
        if (adapter != null) {
            adapter.setHighlightPosition(position);
            adapter.notifyDataSetChanged();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void dismiss() {
        if(popupWindow!=null&&popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing(){
        return popupWindow!=null&&popupWindow.isShowing();
    }

    /**
     * 显示菜单
     */
    public void show(Context context, View parent, int gravity, int x, int y) {
        // Redrawing before showing makes the popup open with the current list and loading state.
        updateView();
        popupWindow.showAtLocation(parent, gravity, x, y);
        dismissHandler.removeMessages(3841);
        dismissHandler.sendEmptyMessageDelayed(3841, 5000);
    }

    /**
     * Built with the no-argument constructor, so it runs on the constructing thread's looper;
     * message 3841 is the dismiss message shared by show and the list's touch listener.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3841) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }
    };
}
