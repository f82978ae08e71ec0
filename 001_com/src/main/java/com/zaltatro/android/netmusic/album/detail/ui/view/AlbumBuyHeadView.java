/*
 * Shows an album's price and purchase buttons above its detail page and starts the purchase flow
 * when one is tapped. initViews inflates the layout into this LinearLayout and wires buyButton and
 * cdBuyButton to onClick. setAlbumBuyContent then fills the prices from a FeeSong, decides which
 * buttons show from its CD info, physical info and fee, and replaces those click listeners with
 * its own. Every buy path ends in onBuyClick, which shows the young-mode dialog when that mode is
 * active and otherwise opens the buy page through KugouWebUtils with the stored FeeSong, using the
 * fragment set through setFragment for context.
 */
package com.zaltatro.android.netmusic.album.detail.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.fanxing.util.NumberUtil;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.viper.R;

public class AlbumBuyHeadView extends LinearLayout
        implements View.OnClickListener, SkinAware {
    private View rootView;
    private FeeSong albumEntity;
    private TextView singlePriceText;
    private TextView singlePriceText2;
    private Button buyButton;
    private Button cdBuyButton;
    private Button digitBuyButton;
    private ImageButton billDetailBuyIcon;
    /**
     * Set true in setAlbumBuyContent only for a CD album without physical info that is free or
     * already bought.
     */
    private boolean purchased;
    /**
     * onBuyClick needs this outside young mode, so setFragment must be called before a buy tap.
     */
    private DelegateFragment fragment;

    public AlbumBuyHeadView(Context context) {
        super(context);
        initViews();
    }

    public AlbumBuyHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AlbumBuyHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    private void initViews() {
        // With attachToRoot true, the layout's children are added to this view and inflate returns
        // this view itself, so rootView is this.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.viper_album_detail_buy_head_layout, this, true);
        singlePriceText = (TextView) findViewById(R.id.tv_album_single_price);
        singlePriceText2 = (TextView) findViewById(R.id.tv_album_single_price2);
        buyButton = (Button) findViewById(R.id.btn_album_buy);
        cdBuyButton = (Button) findViewById(R.id.btn_cd_album_buy);
        digitBuyButton = (Button) findViewById(R.id.btn_digit_album_buy);
        billDetailBuyIcon = (ImageButton) findViewById(R.id.bill_detail_buy_icon);
        // digitBuyButton gets no listener here; it responds only after setAlbumBuyContent handles
        // a CD album.
        buyButton.setOnClickListener(this);
        cdBuyButton.setOnClickListener(this);
    }

    /**
     * Price is in hundredths: 150 becomes 1.5 before NumberUtil formats it into both price
     * strings.
     */
    private void setPriceText(int price) {
        if (singlePriceText != null) {
            singlePriceText.setText(String.format(getResources().getString(R.string.kg_album_single_price), NumberUtil.formatNumber(price / 100.0)));
        }
        if (singlePriceText2 != null) {
            singlePriceText2.setText(String.format(getResources().getString(R.string.kg_album_single_price2), NumberUtil.formatNumber(price / 100.0)));
        }
    }

    public void setAlbumBuyContent(FeeSong entity) {
        // A null entity changes nothing, leaving the previous album, prices and buttons in place.
        if (entity == null) {
            return;
        }
        albumEntity = entity;
        setPriceText(albumEntity.getPrice());
        boolean isPhysics = !TextUtils.isEmpty(entity.getPhysicalInfo());
        boolean isCd = !TextUtils.isEmpty(entity.getCdInfo());
        // CD albums use the CD button and hide the plain buy button and first price line. For
        // example, a FeeSong with CD info, no physical info and fee type 0 counts as purchased:
        // the digital button and second price are hidden, the icon is shown and the CD button is
        // relabelled.
        if (isCd) {
            cdBuyButton.setText("购买实体CD");
            cdBuyButton.setVisibility(VISIBLE);
            singlePriceText.setVisibility(GONE);
            buyButton.setVisibility(GONE);
            if (isPhysics) {
                digitBuyButton.setVisibility(VISIBLE);
                singlePriceText2.setVisibility(VISIBLE);
            } else {
                // Fee type 0, or a purchase recorded by FeeChecker, counts as owned.
                if (entity.getFeeType() == 0 || FeeChecker.isBought(entity)) {
                    purchased = true;
                    singlePriceText2.setVisibility(GONE);
                    digitBuyButton.setVisibility(GONE);
                    billDetailBuyIcon.setVisibility(VISIBLE);
                    cdBuyButton.setText("购买");
                } else {
                    digitBuyButton.setVisibility(VISIBLE);
                    singlePriceText2.setVisibility(VISIBLE);
                }
            }
        } else {
            cdBuyButton.setVisibility(GONE);
            digitBuyButton.setVisibility(GONE);
            singlePriceText2.setVisibility(GONE);
            billDetailBuyIcon.setVisibility(GONE);
            // Both branches show the same two views, so physical info changes nothing when there
            // is no CD info.
            if (isPhysics) {
                buyButton.setVisibility(VISIBLE);
                singlePriceText.setVisibility(VISIBLE);
            } else {
                buyButton.setVisibility(VISIBLE);
                singlePriceText.setVisibility(VISIBLE);
            }
        }
        // These listeners replace the ones set in initViews, so taps no longer reach onClick. The
        // CD and digital buttons go straight to onBuyClick without recording a charge source.
        if (isCd) {
            cdBuyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyClick();
                }
            });
            digitBuyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyClick();
                }
            });
        } else {
            buyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the play source and a charge-source trace before buying, the same
                    // steps onClick performs for this button.
                    UserVipHelper.setPlaySource("专辑");
                    TraceType2 traceType = new TraceType2(ViperChargeSource.getSourceIdByType(3), TraceType2.SOURCE_TAB, TraceType2.CHANNEL_PLAY, "点击");
                    EasyTraceReporter easyTrace = new EasyTraceReporter(traceType);
                    ViperChargeSource.sendSourceRecord(easyTrace);
                    ViperChargeSource.setEasyTraceTask(easyTrace);
                    onBuyClick();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_album_buy:
                // Guards a tap that arrives before setAlbumBuyContent has stored an entity.
                if (albumEntity == null) {
                    return;
                }
                UserVipHelper.setPlaySource("专辑");
                TraceType2 traceType = new TraceType2(ViperChargeSource.getSourceIdByType(3), TraceType2.SOURCE_TAB, TraceType2.CHANNEL_PLAY, "点击");
                EasyTraceReporter easyTrace = new EasyTraceReporter(traceType);
                ViperChargeSource.sendSourceRecord(easyTrace);
                ViperChargeSource.setEasyTraceTask(easyTrace);
                onBuyClick();
                break;
            // cdBuyButton also lands here until setAlbumBuyContent replaces its listener, so its
            // taps do nothing before content is set.
            default:
                break;
        }

    }

    private void onBuyClick() {
        // In young mode the purchase is blocked and only the dialog shows, using the fragment's
        // context when a fragment is set and this view's context otherwise.
        if (YoungModeManager.isYoungModeActive()) {
            YoungModeManager.showYoungModeDialog(fragment == null ? getContext() : fragment.getContext());
            return;
        }
        KugouWebUtils.startBuyTrack(fragment.getContext(), albumEntity);
    }

    @Override
    public void applySkin() {

    }
}
