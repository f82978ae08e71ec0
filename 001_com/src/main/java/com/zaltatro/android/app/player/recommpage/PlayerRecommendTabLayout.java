/*
 * Frame layout that shows the player's recommendation cards and switches among four states: card
 * list, loading bar, failure bar and empty tip. Views are inflated in a runnable posted from
 * bindView, so cardsParent, cardsAdapter and cardPresenter stay null until that runs, and most
 * methods check for this. RightPagePresenter holds per-card load states and the last request time;
 * refreshCards filters the config's cards by those states. CardEvent objects reach
 * RecommPresenter, which calls resetCards or updateCards, and the userVisible flag from
 * setUserVisibleHint decides whether updateCards starts a load.
 */
package com.zaltatro.android.app.player.recommpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.app.player.musicpage.MusicPageView;
import com.zaltatro.android.app.player.musicpage.event.LyricEventBase;
import com.zaltatro.android.app.player.recommpage.adapter.PlayerRecommPageCardAdapter;
import com.zaltatro.android.app.player.recommpage.listener.RightPagePresenter;
import com.zaltatro.common.base.mvp.CreatableByNew;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.MvpPresenter;
import com.zaltatro.common.pagestate.PageStateHelperBuilder;
import com.zaltatro.common.pagestate.PageStateHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Subscription;

public class PlayerRecommendTabLayout extends BaseMvpFrameLayout implements View.OnClickListener, MusicPageView, RecommPageContract.TabView2, CreatableByNew {

    private Subscription subscription;
    private KGRecyclerView cardsParent;
    private PlayerRecommPageCardAdapter cardsAdapter;
    private RightPagePresenter cardPresenter;
    private View loadingBar;
    private KGLoadFailureCommonView1 refreshBar;
    private View emptyView;
    private TextView tipsText;
    private String blurBg;

    /**
     * Created only by startCardLoad when a song is current and the network is ready, so every show
     * or hide call on it checks for null.
     */
    private PageStateHelper cardLoader = null;
    /**
     * Last value passed to setUserVisibleHint; updateCards loads only while it is true.
     */
    private boolean userVisible = false;

    @Override
    protected void afterInit() {

    }

    @Override
    protected View createContentView(Context context) {
        return this;
    }

    /**
     * createPresenter returns this value, and the working presenter is assigned later inside the
     * posted runnable in initViews.
     */
    protected RecommPresenter buildPresenter() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    public static class RecommPresenter extends MvpPresenter<PlayerRecommendTabLayout> {

        public RecommPresenter(PlayerRecommendTabLayout view) {
            super(view);
        }

        /**
         * Does nothing once the view is gone. ACTION_UPDATE needs three non-null Boolean args in
         * the order reset, fromNet, needForceNetRequest, or the cast and unboxing throw; forward
         * is always passed as false.
         */
        public void onEventMainThread(CardEvent event) {
            if (getView() == null) {
                return;
            }
            if (event.getType() == CardEvent.ACTION_REFRESH) {
                getView().resetCards();
            } else if (event.getType() == CardEvent.ACTION_UPDATE) {
                boolean reset = (Boolean) event.getArg(0);
                boolean fromNet = (Boolean) event.getArg(1);
                boolean needForceNetRequest = (Boolean) event.getArg(2);
                getView().updateCards(reset, false, fromNet, needForceNetRequest);
            }
        }

    }

    @Override
    protected MvpPresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Event carrying an action code plus optional args; the varargs constructor sets type and args
     * directly instead of calling the base constructor.
     */
    public static class CardEvent extends LyricEventBase {

        public static short ACTION_REFRESH = 1;
        public static short ACTION_UPDATE = 2;

        public CardEvent(short action) {
            super(action);
        }

        public CardEvent(short action, Object... args) {
            this.type = action;
            this.args = args;
        }
    }

    /**
     * Only this constructor calls reload(); the XML constructors do not.
     */
    public PlayerRecommendTabLayout(@NonNull Context context) {
        super(context);
        reload();
    }

    public PlayerRecommendTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerRecommendTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindView(View contentView) {
        initViews();
    }

    /**
     * Deferred with post, so inflation and setup run after the current message; calls made before
     * then find the view fields null.
     */
    private void initViews() {
        post(new Runnable() {
            @Override
            public void run() {
                // Attaches the inflated layout directly to this view, which is why
                // createContentView returns this.
                LayoutInflater.from(getContext()).inflate(R.layout.viper_player_recommend_layout, PlayerRecommendTabLayout.this, true);
                cardPresenter = new RightPagePresenter(PlayerRecommendTabLayout.this.getContext(), PlayerRecommendTabLayout.this);
                presenter = new RecommPresenter(PlayerRecommendTabLayout.this);
                setupCardsView();
            }
        });
    }

    /**
     * Gives the adapter the full config list at first, adds 25dp header and 5dp footer spacers,
     * and keeps the list hidden until initParams shows it.
     */
    private void setupCardsView() {
        cardsParent = (KGRecyclerView) findViewById(R.id.ll_cards_parent);
        cardsParent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        cardsAdapter = new PlayerRecommPageCardAdapter(getContext(), this);
        cardsAdapter.setList(PlayerRecommPageConfig.getCards(true));

        Space overTop = new Space(getContext());
        cardsParent.addHeaderView(overTop);
        overTop.getLayoutParams().height = DisplayUtils.dip2px(25.0F);
        Space overBottom = new Space(getContext());
        cardsParent.addFooterView(overBottom);
        overBottom.getLayoutParams().height = DisplayUtils.dip2px(5.0F);

        cardsParent.setAdapter(cardsAdapter);
        cardsParent.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardsParent.getLayoutParams();
        // The 80dp top margin set here can be replaced later through setRvCardsParentMarginTop.
        lp.topMargin = DisplayUtils.dip2px(80.0F);
        cardsParent.setLayoutParams(lp);

        loadingBar = findViewById(R.id.loading_bar);
        refreshBar = findViewById(R.id.refresh_bar);
        emptyView = findViewById(R.id.common_empty);
        progressInfo = findViewById(R.id.progress_info);

        loadingBar.setOnClickListener(this);
        refreshBar.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        tipsText = emptyView.findViewById(R.id.show_tips);
        tipsText.setTextColor(getResources().getColor(R.color.white_60alpha));
        tipsText.setVisibility(VISIBLE);
        // The same all-cards-hidden tip that showEmpty sets; showEmpty overwrites the text
        // according to the cause.
        tipsText.setText("卡片都隐藏了，点击右上角打开吧~");
        refreshBar.setTextColor(getResources().getColor(R.color.white_60alpha));
    }

    @Override
    public void refreshCards() {
        if (cardPresenter == null) {
            return;
        }
        long interval = System.currentTimeMillis() - cardPresenter.getLastRequestTime();
        if (interval < 300) {
            if (DebugLog.isDebug) {
                DebugLog.d("RightPageLayout", "setupCards: return");
            }
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.i("RightPageLayout", "setupCards: ");
        }
        if (cardsAdapter == null) {
            return;
        }
        // Works on a new list from the config. The info card has no load state and is always kept.
        // A card whose title falls outside the four cases is also kept.
        ArrayList<PlayerRecommPageConfig.RecommCard> cards = PlayerRecommPageConfig.getCards(true);
        Iterator<PlayerRecommPageConfig.RecommCard> iterator = cards.iterator();
        // only cards whose state is 3 stay in the list
        while (iterator.hasNext()) {
            PlayerRecommPageConfig.RecommCard card = iterator.next();
            switch (card.title) {
                case PlayerRecommPageConfig.RecommPageCardName.SETTING_MUSIC_INFO_NAME:
                    break;
                case PlayerRecommPageConfig.RecommPageCardName.SETTING_MUSIC_HOT_SONGS_NAME:
                    if (cardPresenter.hotSongsState != 3) {
                        iterator.remove();
                    }
                    break;
                case PlayerRecommPageConfig.RecommPageCardName.SETTING_MUSIC_SIMILAR_NAME:
                    if (cardPresenter.similarSongsState != 3) {
                        iterator.remove();
                    }
                    break;
                case PlayerRecommPageConfig.RecommPageCardName.SETTING_MUSIC_HOT_SPECIAL_NAME:
                    if (cardPresenter.hotSpecialState != 3) {
                        iterator.remove();
                    }
                    break;
            }
        }
        // Replaces the adapter's list with the filtered one and redraws everything.
        cardsAdapter.setList(cards);
        cardsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns without a loader when nothing is playing. When offline, it leaves any earlier
     * cardLoader in place. The loader is bound to the failure bar.
     */
    private void startCardLoad() {
        KGMusicWrapper currWrapper = PlaybackServiceUtil.getCurrentWrapper();
        if (currWrapper == null) {
            return;
        }
        boolean isNetWorkReady = NetworkUtils.isNetworkReady(getContext());
        if (isNetWorkReady) {
            cardLoader = PageStateHelperBuilder.getInstance().bind(refreshBar).build();
        }
    }

    private CommonLoadingView progressInfo;

    /**
     * Cancels any pending subscription before toggling the loading bar.
     */
    private void setLoadingVisible(boolean visible) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (visible) {
            loadingBar.setVisibility(VISIBLE);
        } else {
            loadingBar.setVisibility(GONE);
        }
    }

    /**
     * Only the loading bar stays visible. A loader may then be created for the failure bar.
     */
    @Override
    public void showLoading() {
        cardsParent.setVisibility(GONE);
        setLoadingVisible(true);
        refreshBar.setVisibility(GONE);
        emptyView.setVisibility(GONE);

        startCardLoad();
    }

    /**
     * Only the failure bar stays visible, and the loader, if any, shows its failure state.
     */
    @Override
    public void showRefreshError() {
        cardsParent.setVisibility(GONE);
        setLoadingVisible(false);
        refreshBar.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);

        if (cardLoader != null) {
            cardLoader.showFailure();
        }
    }

    @Override
    public void showEmpty() {
        // Picks the tip by cause. The loader shows its failure when offline, its content when all cards
        // are hidden, and otherwise its content too, including when no song is playing. The first two
        // clear the flag so the loader is told only once.
        boolean resumeAfterLoaded = true;

        cardsParent.setVisibility(GONE);
        setLoadingVisible(false);
        refreshBar.setVisibility(GONE);
        // With no current song, the generic retry tip is shown and the network is not checked.
        KGMusicWrapper currWrapper = PlaybackServiceUtil.getCurrentWrapper();
        if (currWrapper == null) {
            tipsText.setText("暂无数据，请稍后重试");
        } else if (!NetworkUtils.isNetworkReady(getContext())) {
            tipsText.setText(getResources().getString(R.string.no_network));
            resumeAfterLoaded = false;
            if (cardLoader != null) {
                cardLoader.showFailure();
            }
        } else if (PlayerRecommPageConfig.getCards(true).size() == 0) {
            tipsText.setText("卡片都隐藏了，点击右上角打开吧~");
            resumeAfterLoaded = false;
            if (cardLoader != null) {
                cardLoader.showContent();
            }
        } else {
            tipsText.setText("暂无内容");
        }
        emptyView.setVisibility(VISIBLE);
        if (resumeAfterLoaded) {
            if (cardLoader != null) {
                cardLoader.showContent();
            }
        }
    }

    /**
     * Shows the card list and hides the other three views; ensureCardsShown calls this when the
     * list is hidden.
     */
    public void initParams() {
        cardsParent.setVisibility(VISIBLE);
        setLoadingVisible(false);
        refreshBar.setVisibility(GONE);
        emptyView.setVisibility(GONE);

        if (cardLoader != null) {
            cardLoader.showContent();
        }
    }

    /**
     * Counts attached child views, not adapter items. With the list visible, 2 children, 1 header
     * and 1 footer, 2 - 1 - 1 = 0, so the result is true.
     */
    @Override
    public boolean hasNoVisibleCards() {
        boolean isNotHasCardShow = false;
        if (DebugLog.isDebug) {
            DebugLog.d("RightPageLayout", "isNotHasCardShow: rvCardsParent.getVisibility()=" + cardsParent.getVisibility() + " getChildCount()=" + cardsParent.getChildCount() + " headerAreaCount()=" + cardsParent.headerAreaCount() + " footerAreaCount()=" + cardsParent.footerAreaCount());
        }
        isNotHasCardShow = cardsParent.getVisibility() != VISIBLE || (cardsParent.getChildCount() - cardsParent.headerAreaCount() - cardsParent.footerAreaCount() == 0);
        return isNotHasCardShow;
    }

    /**
     * When shown with no song, it calls showEmpty only once the views exist; with a song, it asks
     * the presenter to load. When hidden, it hides the loader's failure. The flag is stored last.
     */
    @Override
    public void setUserVisibleHint(boolean userVisible) {
        if (userVisible) {
            if (PlaybackServiceUtil.getCurrentWrapper() == null) {
                if (cardsParent != null) {
                    showEmpty();
                }
            } else {
                if (cardPresenter != null) {
                    cardPresenter.loadCards();
                }
            }
        } else {
            if (cardLoader != null) {
                cardLoader.hideFailure();
            }
        }
        this.userVisible = userVisible;
    }

    /**
     * Uses the same 300 ms throttle as refreshCards. It only reveals a hidden list while visible
     * and never hides it.
     */
    public void ensureCardsShown(boolean userVisible) {
        if (cardPresenter == null) {
            return;
        }
        long interval = System.currentTimeMillis() - cardPresenter.getLastRequestTime();
        if (interval < 300) {
            return;
        }
        if (userVisible) {
            if (cardsParent != null && cardsParent.getVisibility() != VISIBLE) {
                initParams();
            }
        }
    }


    /**
     * Filters the cards first, then makes sure the list is shown. Within 300 ms of a request, both
     * steps return early.
     */
    @Override
    public void onPageShown(boolean userVisible) {
        refreshCards();
        ensureCardsShown(userVisible);
    }

    /**
     * reset clears the presenter states and the adapter only when both exist. When forward is
     * false and the page is visible, fromNet without a forced request refilters using the current
     * states; every other case asks the presenter to load. For example, reset=true, fromNet=true,
     * force=false clears the states and then filters against those cleared states.
     */
    public void updateCards(boolean reset, boolean forward, boolean fromNet, boolean needForceNetRequest) {
        if (cardPresenter != null) {
            if (reset) {
                if (cardsAdapter != null) {
                    cardPresenter.resetStates();
                    cardsAdapter.clearAll();
                }
            }
            cardPresenter.setLoading(forward);
            if (!forward && userVisible) {
                if (fromNet && !needForceNetRequest) {
                    refreshCards();
                } else {
                    cardPresenter.loadCards();
                }
            }
        }
    }

    @Override
    public PlayerRecommPageCardAdapter getCardsAdapter() {
        return cardsAdapter;
    }

    /**
     * Unlike updateCards with reset, this clears only the adapter and leaves the presenter's card
     * states alone.
     */
    public void resetCards() {
        if (cardPresenter != null) {
            if (cardsAdapter != null) {
                cardsAdapter.clearAll();
            }
            cardPresenter.setLoading(false);
        }
    }

    public void setBlurBg(String blurBg) {
        this.blurBg = blurBg;
    }

    /**
     * Only the failure bar acts: it calls updateCards with all flags false, which loads again if
     * the page is visible.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_empty) {

        } else if (id == R.id.loading_bar) {

        } else if (id == R.id.refresh_bar) {
            updateCards(false, false, false, false);
        }
    }

    public PlayerRecommPageCardAdapter getPlayerRightPageCardAdapter() {
        return cardsAdapter;
    }

    /**
     * Needs cardsParent from the posted setup, otherwise it throws. requestLayout applies the new
     * margin.
     */
    public void setRvCardsParentMarginTop(int rvCardsParentMarginTop) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardsParent.getLayoutParams();
        lp.topMargin = rvCardsParentMarginTop;
        cardsParent.requestLayout();
    }
}
