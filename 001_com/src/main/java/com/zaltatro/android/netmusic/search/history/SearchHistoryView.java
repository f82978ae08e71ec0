/*
 * Search history panel that shows keywords as items in an ExpandFlowLayout, with a fold/unfold
 * control and an edit mode for deleting entries. A presenter set through setPresenter loads the
 * data, and each showHistory call rebuilds the items; reloadHistory must run first so that a flow
 * layout exists. Keyword taps go to an OnHistoryItemOperateListener, and delete taps remove the
 * item view and tell the presenter. Both clear buttons open a ClearHistoryDialog, and confirming
 * it empties the history, which hides the whole panel.
 */
package com.zaltatro.android.netmusic.search.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.netmusic.search.widget.ExpandFlowLayout;
import com.zaltatro.android.netmusic.search.widget.HistoryItemLayout;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.viper.R;

public class SearchHistoryView extends FrameLayout implements View.OnClickListener, SearchHistoryViewContract{
    private LinearLayout rootLayout; //root容器
    private View tipsView; //标题
    private TextView clearTextView; //`清空`按钮，编辑模式显示
    private TextView okButton; //`完成`按钮，编辑模式显示
    private ImageView clearButton; //'移除`按钮，编辑模式不显示
    /**
     * Null until reloadHistory first runs; each reload replaces it with a freshly inflated
     * instance.
     */
    private ExpandFlowLayout flowLayout;
    /**
     * Created anew by every non-empty updateHistory call, so it always points at the button of the
     * latest render.
     */
    private KGTransImageView foldButton; //展开、收起按钮
    private SearchHistoryPresenter presenter;
    private OnHistoryItemOperateListener operateListener;
    /**
     * Whether delete buttons are showing; setEditMode compares against it to ignore repeated
     * requests.
     */
    private boolean editMode = false;

    public SearchHistoryView(@NonNull Context context) {
        this(context, null);
    }

    public SearchHistoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // Inflates the layout into this FrameLayout itself, so the findViewById lookups below
        // search that content.
        inflate(getContext(), R.layout.viper_layout_search_history, this); //初始化布局
        rootLayout = findViewById(R.id.kg_search_flowlayout_root);
        tipsView = findViewById(R.id.kg_search_flowlayout_tips);
        clearTextView = findViewById(R.id.clear_search_history_tv);
        okButton = findViewById(R.id.ok_search_history_tv);
        clearButton = findViewById(R.id.clear_search_history_btn);
        //注册点击事件
        clearTextView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void showHistory(String[] history) {
        updateHistory(history);
    }

    @Override
    public void setPresenter(SearchHistoryPresenter presenter) {
        // Attaching here lets the presenter push results back through showHistory. reloadHistory
        // and the clear dialog both call presenter, so this must come before them.
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    public void setOnHistoryItemOperateListener(OnHistoryItemOperateListener listener) {
        operateListener = listener;
    }

    /** Folds or unfolds the keyword flow; the fold button's icon follows. */
    public void setExpanded(boolean expanded) {
        // Both checks cover calls made before reloadHistory or before the first non-empty render.
        if (flowLayout != null) {
            flowLayout.setExpand(expanded);
        }
        if (foldButton != null) {
            foldButton.setImageResource(expanded ? R.drawable.viper_ic_fold : R.drawable.viper_ic_unfold);
        }
    }

    /**
     * 重新加载搜索历史
     */
    public void reloadHistory(boolean keepState) {
        // Rebuilds the flow container before loading; the keywords arrive later, asynchronously,
        // through showHistory.
        initExpandLayout();
        presenter.loadHistory();
    }

    private void initExpandLayout() {
        tipsView.setPadding(DisplayUtils.dip2px(15.0F), 0, 0, 0);
        //加载历史搜索容器布局 R.layout.viper_layout_search_history_expand
        if (flowLayout != null) {
            // The old flow layout is taken out first, so repeated reloads never stack two
            // containers in rootLayout.
            rootLayout.removeView(flowLayout);
        }
        // Inflated against rootLayout without attaching, so it gets rootLayout's layout params and
        // is then added exactly once below.
        flowLayout = (ExpandFlowLayout) LayoutInflater.from(getContext()).inflate(R.layout.viper_layout_search_history_expand, rootLayout, false);
        rootLayout.addView(flowLayout);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Item delete buttons arrive here because addHistoryItem registers this view as their
            // click listener.
            case R.id.btn_delete_history://条目的'移除'按钮
                onDeleteItem(v);
                break;
            case R.id.clear_search_history_btn: //非编辑模式下'移除'按钮
            // Both clear entries open the same confirmation dialog; nothing is deleted until the
            // user confirms.
            case R.id.clear_search_history_tv: //'清空'按钮
                showClearDialog();
                break;
            case R.id.ok_search_history_tv: //'完成'按钮
                setEditMode(false);
                break;
        }
    }

    /**
     * 点击历史搜索条目 onItemClick4(String text) 函数调用
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps require login: a logged-out user gets the login dialog, and the listener is not
            // called.
            if(!LoginManager.isLoggedIn()){
                DisplayUtils.showLoginDialog(getContext());
                return;
            }
            //条目文字保存在控件的 tag 中
            String text = (String) v.getTag();
            Integer index = null;
            if(v.getTag(R.id.search_history_line_position) instanceof Integer){
                index = (Integer) v.getTag(R.id.search_history_line_position);
            }
            // Items with empty text are ignored, as are all taps when no listener is set.
            if(!TextUtils.isEmpty(text) && operateListener != null){
                operateListener.onItemClick4(text);
            }
        }
    };

    /**
     * 删除历史搜索
     * @param view 条目的移除按钮
     */
    public void onDeleteItem(View view){
        if(presenter != null){
            // The button's tag holds the item view and its keyword. The view is removed here
            // first, because the presenter only re-renders once the list is empty.
            Pair<View, String> deleteTag = (Pair<View, String>) view.getTag();
            if(deleteTag != null){
                String contentText = deleteTag.second;
                flowLayout.removeView(deleteTag.first);
                presenter.removeItem(contentText);
            }
        }
    }

    private void updateHistory(String[] history){
        // A null or empty history hides the whole panel and returns early, leaving the existing
        // items as they are.
        if (history == null || history.length == 0){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if(flowLayout != null){
            // Every render starts from an empty container, so items are not duplicated across
            // calls.
            flowLayout.removeAllViews(); //清除数据
        }
        for (String keyword : history){
            addHistoryItem(keyword);
        }
        //添加收起、展开 按钮
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dip2px(getContext(), 35.0F), DisplayUtils.dip2px(getContext(), 24.0F)));
        layout.setGravity(Gravity.CENTER);
        layout.setBackground(getFoldButtonStateDrawable());

        foldButton = new KGTransImageView(getContext());
        foldButton.setImageResource(R.drawable.viper_ic_unfold); //收起、展开 按钮
        foldButton.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        foldButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the flow's expand state, then reads that state back to pick the
                // icon.
                flowLayout.setExpand(!flowLayout.isExpand());
                foldButton.setImageResource(flowLayout.isExpand() ? R.drawable.viper_ic_fold : R.drawable.viper_ic_unfold);
            }
        });

        // The icon is 12 dp square, with 12 dp left and right margins and 4 dp top and bottom
        // margins, inside the 35x24 dp container built above.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 12.0F), DisplayUtils.dip2px(getContext(), 12.0F));
        params.rightMargin = DisplayUtils.dip2px(getContext(), 12.0F);
        params.leftMargin = DisplayUtils.dip2px(getContext(), 12.0F);
        params.topMargin = DisplayUtils.dip2px(getContext(), 4.0F);
        params.bottomMargin = DisplayUtils.dip2px(getContext(), 4.0F);
        foldButton.setLayoutParams(params);

        // This overrides the unfold icon set above, so the icon matches the flow's current expand
        // state after every re-render.
        foldButton.setImageResource(flowLayout.isExpand() ? R.drawable.viper_ic_fold : R.drawable.viper_ic_unfold);
        layout.addView(foldButton); //增加按钮控件

        flowLayout.setExpandView(layout); //设置按钮容器

    }

    private Drawable getFoldButtonStateDrawable(){
        GradientDrawable selDrawable = new GradientDrawable();
        selDrawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.common_corner_radius_9_0));
        //透明
        selDrawable.setColor(Color.TRANSPARENT);
        // The fill set last wins, so the control uses the same color resource as history item
        // backgrounds, with the shared corner radius.
        selDrawable.setColor(getResources().getColor(R.color.viper_search_history_item_bg)); //history item 背景
        return selDrawable;
    }

    private void addHistoryItem(String keyword){
        HistoryItemLayout item = new HistoryItemLayout(getContext(), keyword);
        item.getTextView().setOnClickListener(itemClickListener);
        item.getTextView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(operateListener != null){
                    operateListener.onHistoryTouched();
                }
                return false;
            }
        });
        item.getDeleteBtn().setOnClickListener(this);
        flowLayout.addView(item);
    }

    /**
     *
     * @param editMode true 编辑模式 false 非编辑模式
     */
    public void setEditMode(boolean editMode){
        //不是编辑模式，且要进入非编辑模式或者（是编辑模式，但要进入编辑模式
        if((editMode && this.editMode) || (!this.editMode && !editMode)){
            // Asking for the mode already in effect does nothing, so the listener is never
            // notified twice in a row.
            return;
        }
        // The listener is told about entering edit mode even when flowLayout is still null, and in
        // that case the mode itself stays unchanged.
        if(editMode && operateListener != null){
            operateListener.onEditModeEntered();
        }
        if(flowLayout != null){
            this.editMode = editMode;
            flowLayout.setEditMode(editMode);
            //非编辑模式
            if(!editMode && foldButton != null){
                // Leaving edit mode resets the fold icon to the fold arrow.
                foldButton.setImageResource(R.drawable.viper_ic_fold);
            }

            for (int i = 0; i < flowLayout.getChildCount(); i++){
                // Only keyword items are changed; any other child of the flow is left as it is.
                if(flowLayout.getChildAt(i) instanceof HistoryItemLayout){
                    HistoryItemLayout item = (HistoryItemLayout) flowLayout.getChildAt(i);
                    SkinBasicTransText textView = item.getTextView();
                    if(textView != null){
                        //编辑模式下条目不可点击
                        textView.setOnClickListener(editMode ? null : itemClickListener);
                    }
                    View deleteBtn = item.getDeleteBtn();
                    if(deleteBtn != null){
                        //编辑模式下显示移除按钮
                        deleteBtn.setVisibility(editMode ? VISIBLE : GONE);
                    }
                }
            }

            //编辑模式下隐藏'移除'按钮，非编辑模式下显示
            clearButton.setVisibility(editMode ? GONE : VISIBLE);
            //编辑模式下显示'完成'按钮，非编辑模式下隐藏
            okButton.setVisibility(editMode ? VISIBLE : GONE);
            //'清空'按钮
            clearTextView.setVisibility(editMode ? VISIBLE : GONE);
        }
    }

    private void showClearDialog() {
        ClearHistoryDialog dialog = new ClearHistoryDialog(getContext());
        dialog.setMessage("是否清空全部历史搜索");
        // The confirmation shows only the message text, with no title, and a positive button
        // labeled for clearing.
        dialog.setTitleVisible(false);
        dialog.setPositiveText("清空");
        dialog.setButtonMode(2);
        dialog.setDividerBackground(R.color.viper_search_history_dialog_divider_color); //分割线颜色
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Confirming clears through the presenter, which sends back an empty array and so
                // hides this panel; cancelling does nothing.
                presenter.clearHistory();
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });

        dialog.show();

    }

    /**
     * Callbacks to the host: a keyword tapped while logged in, entry into edit mode, and any touch
     * on a keyword's text.
     */
    public interface OnHistoryItemOperateListener{

        void onItemClick4(String content);

        void onEditModeEntered();

        void onHistoryTouched();
    }
}
