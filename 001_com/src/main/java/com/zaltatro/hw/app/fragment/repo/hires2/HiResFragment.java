/*
 * A fragment that shows the Hi-Res card page in a RecyclerView, driven by a HiResPresenter. When
 * the activity is created it sets up the views and a MultiCardTypeAdapter that maps each card data
 * class to its card adapter. It then listens to the presenter's state and asks for the first load.
 * Each state change switches between the loading, refresh-bar and content views, and a success
 * result replaces the adapter's cards. Scrolling near the end loads more pages one at a time and
 * inserts them into the list. Login and logout broadcasts and several EventBus events rebind only
 * the first card. onDestroy cancels the presenter, the receiver, any pending page load and the
 * EventBus registration.
 */
package com.zaltatro.hw.app.fragment.repo.hires2;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.common.utils.DisplayUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.userCenter.event.ActivityResultEvent;
import com.zaltatro.android.userCenter.event.UpdateUserStarVipEvent;
import com.zaltatro.common.event.MessageEvent;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.fragment.repo.hires2.cardlist.CardList;
import com.zaltatro.hw.app.fragment.repo.hires2.cards.title.TitleCard;
import com.zaltatro.hw.app.fragment.repo.hires2.cards.title.SpacerCard;
import com.zaltatro.hw.app.fragment.repo.hires2.cards.hires.HiResCardAdapter;
import com.zaltatro.hw.app.fragment.repo.hires2.cards.hires.HiResCardModel;
import com.zaltatro.hw.app.fragment.repo.hires2.cards.vipentry.VipEntryCardAdapter;
import com.zaltatro.hw.app.fragment.repo.hires2.cards.vipentry.VipEntryCardModel;
import com.zaltatro.hw.app.fragment.repo.hires2.presenter.HiResPresenter;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album.AlbumCardData;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album.AlbumCardFactory;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.bottom.BottomCardData;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.bottom.BottomCardFactory;
import com.zaltatro.hw.app.support.multitypecard.MultiCardTypeAdapter;
import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.app.support.observable.ChangeListener;
import com.zaltatro.hw.app.support.observable.result.Empty;
import com.zaltatro.hw.app.support.observable.result.Failure;
import com.zaltatro.hw.app.support.observable.result.Result;
import com.zaltatro.hw.app.support.observable.result.Success;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class HiResFragment extends DelegateFragment {
    /**
     * Created along with the fragment. Its stateSubject is the single source of page state for
     * renderState and loadNextPage.
     */
    private final HiResPresenter presenter = new HiResPresenter();
    private View loadingView, refreshBar, successView;
    /**
     * Non-null while a page load is running, which stops a second page load from starting.
     */
    private Subscription loadSubscription;
    private RecyclerView cardList;
    private MultiCardTypeAdapter cardAdapter;
    private BroadcastReceiver loginReceiver;
    /**
     * Makes sure the state listener is added only once even if bindPresenter runs again.
     */
    private boolean stateObserved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cancel();
        unregisterLoginReceiver();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hw_hi_res_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindPresenter();
        // Removing any earlier receiver first means at most one LoginStateReceiver is registered
        // by this fragment.
        unregisterLoginReceiver();
        registerLoginReceiver();
        // The onEventMainThread methods below are EventBus handlers, which EventBus calls on the
        // main thread.
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }

    /**
     * Listens for four actions, but LoginStateReceiver acts only on login success and logout.
     */
    private void registerLoginReceiver() {
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.zaltatro.viper.user_login_success");
        loginFilter.addAction("com.zaltatro.viper.user_logout");
        loginFilter.addAction("com.zaltatro.android.music.queuechanged");
        loginFilter.addAction("com.zaltatro.android.music.listen_part_changed");
        this.loginReceiver = new LoginStateReceiver();
        registerReceiver(loginReceiver, loginFilter);
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver == null) {
            return;
        }
        unregisterReceiver(loginReceiver);
        loginReceiver = null;
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        refreshBar = findViewById(R.id.refresh_bar);
        refreshBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the refresh bar shown after a failure asks the presenter to load again.
                requestCards();
            }
        });
        successView = findViewById(R.id.fl_sucs);
        cardList = (RecyclerView) findViewById(R.id.rv_cards);
        // Keys are card data classes and values are the card adapters or factories that draw them,
        // so the adapter can pick a renderer for each item's class.
        Map delegateMap = new HashMap<>();
        delegateMap.put(VipEntryCardModel.class, new VipEntryCardAdapter(this));
        delegateMap.put(AlbumCardData.class, new AlbumCardFactory(this));
        delegateMap.put(HiResCardModel.class, new HiResCardAdapter(this));
        delegateMap.put(SpacerCard.class, new TitleCard(this));
        delegateMap.put(BottomCardData.class, new BottomCardFactory());

        cardAdapter = new MultiCardTypeAdapter(delegateMap);
        cardList.setAdapter(cardAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        cardList.setLayoutManager(layoutManager);
        cardList.addOnScrollListener(scrollListener);
        // Lets view type 4 keep up to 20 recycled views instead of RecyclerView's default of 5 per
        // type.
        int[] cardTypes = new int[]{4};
        for (int cardType : cardTypes) {
            cardList.getRecycledViewPool().setMaxRecycledViews(cardType, 20);
        }
    }

    /**
     * Page number for the next scroll load; it goes up by one after each non-empty page.
     */
    private int pageIndex = 2;
    final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Every scroll state change checks for paging, and loadNextPage decides whether a load
            // actually starts.
            loadNextPage();
        }
    };

    // Loads the next page once the list is scrolled close to its end
    private void loadNextPage() {
        // Paging runs only once the first load has succeeded, never while loading or after a
        // failure.
        final Result state = (Result) presenter.stateSubject.getValue();
        if (!(state instanceof Success)) {
            return;
        }
        final LinearLayoutManager layoutManager = (LinearLayoutManager) cardList.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        final AbsBaseActivity context = getContext();
        if (context == null) {
            return;
        }
        if (!SystemUtils.isNetworkAvailable(context)) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable()) {
            return;
        }
        // Only one page load may run at a time.
        if (loadSubscription != null) {
            return;
        }
        // Loads only when the last visible item is within five of the end. With 30 items, last
        // position 24 gives 29 < 30 and returns, while position 25 gives 30 < 30 and goes on to
        // load.
        if (layoutManager.findLastVisibleItemPosition() + 5 < layoutManager.getItemCount()) {
            return;
        }

        loadSubscription = presenter.loadBills(context, pageIndex, new Action1() {
            @Override
            public void call(Object o) {
                onBillsLoaded((List<CardData>) o);
            }

            private void onBillsLoaded(List<CardData> cards) {
                // An empty or null page removes the scroll listener. loadSubscription is also left
                // set, so no further page loads start.
                if (cards == null || cards.isEmpty()) {
                    cardList.removeOnScrollListener(scrollListener);
                    return;
                }
                loadSubscription = null;
                // The insert position is one less than the current count. With 10 cards the new
                // ones are given position 9, ahead of the current last card.
                cardAdapter.insertCards(cardAdapter.getItemCount() - 1, cards);
                pageIndex++;
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onLoadError((Throwable) o);
            }

            private void onLoadError(Throwable throwable) {
                // Clearing the field lets the next scroll try the same page again, since pageIndex
                // was not increased.
                loadSubscription = null;
            }
        });
    }

    /**
     * Empty shows the loading view and Failure shows the refresh bar. Any other state is treated
     * as Success: its CardList value replaces the adapter's cards and an exposure trace task is
     * sent.
     */
    private void renderState(Result state) {
        if (state instanceof Empty) {
            loadingView.setVisibility(View.VISIBLE);
            refreshBar.setVisibility(View.GONE);
            successView.setVisibility(View.GONE);
        } else if (state instanceof Failure) {
            presenter.onStop();
            loadingView.setVisibility(View.GONE);
            refreshBar.setVisibility(View.VISIBLE);
            successView.setVisibility(View.GONE);
        } else {
            presenter.onStop();
            loadingView.setVisibility(View.GONE);
            refreshBar.setVisibility(View.GONE);
            successView.setVisibility(View.VISIBLE);
            // Assumes a successful state always holds a CardList.
            CardList cards = (CardList) ((Success) state).getValue();
            cardAdapter.setCards(cards.getCards());
            TraceDispatcher.runTask(new EasyTraceTask(ViperTraceCodes.viperHomeHiresExpose));
        }
    }

    private void bindPresenter() {
        // Adds the listener only the first time, but requestCards runs on every call.
        if (!stateObserved) {
            stateObserved = true;
            presenter.stateSubject.addListener(new ChangeListener<Result>() {
                @Override
                public void onChanged(Result oldValue, Result newValue) {
                    renderState(newValue);
                }
            });
        }
        requestCards();
    }

    private void requestCards() {
        presenter.load(getContext());
    }

    @Override
    public String getPrevious() {
        // Uses the parent's source path when the parent is a DelegateFragment, otherwise a fixed
        // label.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof DelegateFragment) {
            return ((DelegateFragment) parentFragment).getSourcePath();
        }
        return "首页";
    }

    private class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts until the adapter has cards, since the refresh touches the first
            // item.
            if (intent == null || cardAdapter == null || cardAdapter.getItemCount() == 0) {
                return;
            }
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                //  登陆成功
                refreshCards();
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                //  退出登录
                refreshCards();
            }
        }
    }

    /**
     * Rebinds only the first card so it picks up the new user state; the rest of the list is left
     * alone.
     */
    private void refreshCards() {
        if(cardAdapter != null && cardAdapter.getItemCount() > 0){
            cardAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public String getIdentifier() {
        return "HiRes";
    }

    public void onEventMainThread(ActivityResultEvent event) {
        refreshCards();
    }


    public void onEventMainThread(UpdateUserStarVipEvent event) {
        refreshCards();
    }

    public void onEventMainThread(MessageEvent event) {
        // Only MessageEvent's REFRESH_MESSAGE rebinds the first card; other messages are ignored.
        if (MessageEvent.REFRESH_MESSAGE.equals(event.message)) {
            refreshCards();
        }
    }
}
